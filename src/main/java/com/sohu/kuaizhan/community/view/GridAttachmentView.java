/*
 * Sizes a GridView to fit its images: the item count picks the column and row counts, and cells
 * are fixed squares with a 5dp gap. The grid is measured no larger than those cells need. A tap
 * that ends on empty grid space is reported to a registered listener, while every touch still goes
 * on to normal GridView handling.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

/**
 * <des>自定义GridView，按图片数量计算网格宽高</des>
 */

public class GridAttachmentView extends GridView
{
	Context context;
	public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
	public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";
	public OnBlankItemClicked mListener;

	public static interface OnBlankItemClicked
	{
		public void onBlankItemClicked();
	}

	public void registerBlankItemClickListener(OnBlankItemClicked l)
	{mListener = l;}

	/**
	 * pointToPosition gives INVALID_POSITION when no item lies under the point, such as the space
	 * after the last item; the listener fires once per tap, on ACTION_UP.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		int touchPosition = pointToPosition(x, y);


		//专门用于点击空白Item
		if (touchPosition == INVALID_POSITION)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (mListener != null)
				{mListener.onBlankItemClicked();}
			}
		}


		return super.dispatchTouchEvent(event);
	}

	public GridAttachmentView(Context context)
	{
		super(context);
		this.context = context;
	}

	public GridAttachmentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public GridAttachmentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	//对GridView高度进行初始化
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With no adapter both sizes are capped at 0, so the grid takes no space.
		if (getAdapter() == null)
		{
			//生成一个高度为0、模式为AT_MOST的测量规格
			int expandSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST);
			//生成一个宽度为0、模式为AT_MOST的测量规格
			int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST);
			super.onMeasure(measureSpec, expandSpec);
		}
		else
		{


			//判断当前的屏幕尺寸，如果没有初始化，要先对屏幕尺寸进行初始化
			if (WindowSizeUtil.displaySize.x == 0)
			{
				WindowSizeUtil.checkDisplaySize(context);
			}

			int spacing = DensityUtil.dip2px(context, 5f);


			//根据展示图片数量的不同，设定不同列数
			int imageNum = getAdapter().getCount();
			// Columns by count: 4 gives 2 for a 2×2 square, 3 or more gives 3, and 0 to 2 use the
			// count itself.
			int columnNum = 0;
			//4张图片
			if (imageNum == 4)
			{
				columnNum = 2;
			}
			//大于等于3张图片
			else if (imageNum >= 3)
			{
				columnNum = 3;
			}

			else
			{
				columnNum = imageNum;
			}

			//设定行数
			int rowNum = 0;
			//imageNum根据图片数量，判断等于3的整数倍，或者不是
			if (imageNum % 3 == 0)
			{
				// Rows are ceil(count / 3), which also fits the 4-image case: 4 / 3 + 1 = 2 rows
				// of 2.
				rowNum = imageNum / 3;
			}
			else
			{
				rowNum = imageNum / 3 + 1;
			}


			//根据传入的图片数目动态计算宽高
			setNumColumns(columnNum);

			//图片条目宽高
			int itemWidth = 0;
			int itemHeight = 0;
			//存在单图
			if (imageNum == 1)
			{
				// A single image gets a larger 157dp square; every other count uses 76dp cells.
				itemWidth = DensityUtil.dip2px(context, 157f);
				itemHeight = itemWidth;


			}
			else
			{
				itemWidth = DensityUtil.dip2px(context, 76f);
				itemHeight = itemWidth;
			}

			// Example with 5 images: 3 columns and 2 rows, so width 3×76 + 2×5 = 238dp and height
			// 2×76 + 5 = 157dp, in pixels after dip2px.
			int gridHeight = itemHeight * rowNum + spacing * (rowNum - 1);
			int gridWidth = itemWidth * columnNum + spacing * (columnNum - 1);

			// With 0 images the gap term is negative (−5dp), so both sizes are forced to 0.
			if (gridWidth <= 0 | gridHeight <= 0)
			{
				gridHeight = 0;
				gridWidth = 0;
			}

			// AT_MOST lets GridView choose a size up to these bounds; the specs from the parent
			// are not used in this branch.
			int gridWidthSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.AT_MOST);
			int gridHeightSpec = MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.AT_MOST);
			super.onMeasure(gridWidthSpec, gridHeightSpec);

		}


	}
}
