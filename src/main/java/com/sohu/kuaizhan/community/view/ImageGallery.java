/*
 * Fills a GridLayout with views built from a BaseAdapter and measures and places them itself.
 * setAdapter registers a data observer and rebuilds every child, choosing the column count from
 * the item count. onMeasure splits the width between columns and adds child heights and vertical
 * gaps. onLayout then repositions each child in row-major order using the horizontal and vertical
 * gaps. In full-width mode the view takes the offered width and, with STRETCH_SPACING, recomputes
 * the horizontal gap to spread items across it; otherwise the width shrinks to fit the items.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.util.DensityUtil;

public class ImageGallery extends GridLayout {

    /**
     * Null until setAdapter; while null, onMeasure falls back to plain GridLayout measuring and
     * getRowCount returns 0.
     */
    private BaseAdapter mAdapter;

    /**
     * Created once in init and moved from adapter to adapter by setAdapter.
     */
    MyDataSetObserver mDataSetObserver;
    //是否要铺满版面
    boolean mMatchScreen;
    //items 大小
    float mItemWidth;
    float mItemHeight;
    //间隔大小
    float mHorizontalSpace;
    float mVerticalSpace;

    //拉伸模式
    int mStretchMode;

    //默认列数
    int mDefaultColumnCount;

    /**
     * Used when the XML columnCount attribute is absent.
     */
    private static final int DEFAULT_COLUMN_COUNT = 3;

    public ImageGallery(Context context) {
        super(context);
        // No attributes, so every value read in init takes its default.
        init(context, null);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * <p>
     * 描述: 初始化
     * </p>
     *
     * @param context context
     * @param attrs   attrs
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableGridLayout);

        // Defaults: full-width mode true, item size 34dp, horizontal and vertical spacing 0,
        // stretch mode 0 and column count 3.
        mMatchScreen = typedArray.getBoolean(R.styleable.ExpandableGridLayout_matchScreen, true);

        mItemWidth = typedArray.getDimension(R.styleable.ExpandableGridLayout_itemWidth,
                DensityUtil.dip2px(context, 34));
        mItemHeight = typedArray.getDimension(R.styleable.ExpandableGridLayout_itemHeight,
                DensityUtil.dip2px(context, 34));
        mHorizontalSpace = typedArray.getDimension(R.styleable.ExpandableGridLayout_horizontalSpace, 0);
        mVerticalSpace = typedArray.getDimension(R.styleable.ExpandableGridLayout_verticalSpace, 0);

        mStretchMode = typedArray.getInteger(R.styleable.ExpandableGridLayout_stretchMode, 0);
        mDefaultColumnCount = typedArray.getInteger(R.styleable.ExpandableGridLayout_columnCount,
                DEFAULT_COLUMN_COUNT);


        // Starting column count before any adapter; layoutChildren replaces it based on the item
        // count.
        setColumnCount(mDefaultColumnCount);
        mDataSetObserver = new MyDataSetObserver();

    }

    public void setMatchScreen(boolean matchScreen) {
        this.mMatchScreen = matchScreen;
    }

    public boolean getMatchScreen() {
        return mMatchScreen;
    }


    /**
     * super.onLayout runs first, then each child is moved again to positions computed here from
     * measured sizes, overriding the GridLayout placement.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int pivotX = 0;
        int pivotY = 0;
        int numChild = getChildCount();
        for (int i = 0; i < numChild; i++) {
            View childView = this.getChildAt(i);
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            // Column 0 starts a new row: x resets and y moves down by the measured height of that
            // row's first child plus the vertical gap. Example with 3 columns, 100px children, gap
            // 10 across and 8 down: child 3 goes to (0, 108) and child 4 to (110, 108).
            if (getCol(i) == 0) {
                pivotX = 0;
                if (i != 0)
                    pivotY += measuredHeight + getVerticalSpace();
            }

            childView.layout(pivotX, pivotY, pivotX + measuredWidth, pivotY + measuredHeight);
            pivotX += measuredWidth + getHorizontalSpace();
        }

    }

    /**
     * <p>
     * 描述: 获取指定position的对应的行数
     * 实际上 row = position / columnCount
     * </p>
     *
     * @param position item的位置
     * @return int 行数
     */
    private int getRow(int position) {
        return position / getColumnCount();
    }

    /**
     * <p>
     * 描述: 获取列
     * 实际上 col = postition % columnCount
     * </p>
     *
     * @param position item的位置
     * @return int
     */
    private int getCol(int position) {
        return position % getColumnCount();

    }


    /**
     * Needs mAdapter set, as setAdapter does first. In full-width mode with the default of 3
     * columns, 0 items give 1 column, 2 give 2, 4 give 2 and 5 or more give 3. The under-default
     * test comes first, so with a default of 5, 4 items get 4 columns. Outside full-width mode
     * only 4 items change the count, to 2.
     */
    private void layoutChildren() {

        int numberItems = getAdapter().getCount();
        if (mMatchScreen) {
            //满屏的情况下，不足默认列数的，就用排列个数
            if (numberItems < mDefaultColumnCount) {
                setColumnCount(numberItems > 0 ? numberItems : 1);
            }
            //特殊情况，4个的话，用2列
            else if (numberItems == 4) {
                setColumnCount(2);
            }
            //其他情况，就用默认列数
            else {
                setColumnCount(mDefaultColumnCount);
            }

        }
        //不满屏的情况下
        else
        {
            if (numberItems == 4)
            {
                setColumnCount(2);
            }
            else {
                setColumnCount(mDefaultColumnCount);
            }
        }

        // Children are rebuilt from scratch on each call; getView gets no convertView to reuse.
        removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            int col = getCol(i);
            int row = getRow(i);

            // Each child occupies exactly one cell, at the row and column given by its index in
            // row-major order.
            LayoutParams layoutparams = new LayoutParams();
            layoutparams.columnSpec = spec(col, 1);
            layoutparams.rowSpec = spec(row, 1);
            child.setLayoutParams(layoutparams);
            addView(child);
        }
    }

    /**
     * <p>
     * 描述: 测量子View后，宽度取可用宽度，高度取各行高度与行间距之和
     * </p>
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childHeight = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);


        DebugLog.d("ExpandableGridLaout-->width:" + String.valueOf(sizeWidth));
        DebugLog.d("ExpandableGridLaout-->height:" + String.valueOf(sizeHeight));

        // Without an adapter, GridLayout measures normally.
        if (getAdapter() == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {

            //当前行的宽度
            int currentWidth = 0;
            //获取列数
            int columnCount = (getColumnCount() > 0 ? getColumnCount() : 0);


            if (mMatchScreen) {
                //拉伸模式
                if (mStretchMode == GridView.STRETCH_SPACING) {
                    // Spreads the leftover width over the gaps between columns, dividing by 1 when
                    // there is one column. Example: width 1080, 3 columns, item width 102px gives
                    // (1080 − 306) / 2 = 387px, stored as the horizontal gap that onLayout uses.
                    float spacingToUse = (sizeWidth - (columnCount * mItemWidth)) / (
                            (columnCount - 1) > 0 ? (columnCount - 1) : 1);
                    setHorizontalSpace(spacingToUse);
                }
            }
            else
            {
                //当前行的宽度,由GirdLayout的总宽度决定
                currentWidth = (int)((getColumnCount() * mItemWidth) + (getColumnCount() - 1) * getHorizontalSpace());
                // The row width is items plus gaps, never wider than offered: 3 columns of 102px
                // with 10px gaps give 326px.
                sizeWidth = Math.min(sizeWidth,currentWidth);
            }

            //决定properties此时的时候，就测量各个子项了.
            int measureChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    sizeWidth - (((getColumnCount() > 0) ? getColumnCount() - 1 : 0)
                                 * getHorizontalSpace()), MeasureSpec.AT_MOST);
            // Width left after the gaps, capped with AT_MOST; measureChild below then divides it
            // by the column count.
            measureChildren(measureChildWidthSpec, heightMeasureSpec);

            //此时自身的测量
            for (int k = 0; k < getRowCount(); k++) {
                // Adds the heights of the first getRowCount() children in index order; with equal
                // heights this equals rows × item height.
                View childView = getChildAt(k);
                childHeight += childView.getMeasuredHeight();
            }

            //开始再加分割条的height
            //计算多个分割条的长度
            int dividerHeight = 0;
            if (getRowCount() > 0) {
                dividerHeight = (int) ((getRowCount() - 1) * getVerticalSpace());
            }

            //累加
            childHeight += dividerHeight;


            // Specs are rebuilt with the possibly reduced width so resolveSizeAndState clamps
            // against it: an EXACTLY spec yields its own size, AT_MOST the smaller of the two, and
            // UNSPECIFIED the computed size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight);


            setMeasuredDimension(resolveSizeAndState(sizeWidth, widthMeasureSpec,
                                                     MeasureSpec.EXACTLY),
                                 resolveSizeAndState(childHeight, heightMeasureSpec,
                                                     MeasureSpec.EXACTLY));


        }
    }

    /**
     * <p>
     * 描述: 按列数平分宽度来测量ChildView
     * </p>
     *
     * @param child             子View
     * @param widthMeasureSpec  传递下来的
     * @param heightMeasureSpec 传递下来的
     */

    @Override
    protected void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec) {
        //获取传递下来的widthMeasureSpec的大小
        int childWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        //先平分为多列
        childWidthSize /= getColumnCount();

        int expectW= 0;

        DebugLog.d("ExpandableGridLayout-->ChildWidth1:" + String.valueOf(childWidthSize));

        // In full-width mode each child may fill its whole column share; otherwise it is capped at
        // the XML item width. Example: a 306px spec over 3 columns gives 102px, and with itemWidth
        // 90px the other mode uses 90px.
        if (mMatchScreen)
        {
            //如果是平分屏幕的模式，就用屏幕大小/
            expectW = MeasureSpec.getSize(widthMeasureSpec)/getColumnCount();
        }
        else
        {
            expectW = Math.min(childWidthSize, (int)mItemWidth);
        }

        DebugLog.d("ExpandableGridLayout-->ChildWidth2:" + String.valueOf(expectW));

        // Keeps the mode of the spec passed in, which is AT_MOST when called from onMeasure, with
        // the new width.
        super.measureChild(child,
                           MeasureSpec.makeMeasureSpec(expectW, MeasureSpec.getMode(widthMeasureSpec)),
                           heightMeasureSpec);

    }



    @Override
    public int getRowCount() {
        //实际的行数

        //getCount()>getColumnCount()
        //如果是一行排不下的情况，就继续排列
        //getCount() <= getColumnCount()--> getRowCount()=1
        //getCount() = 2 * getColumnCount() --> getRowCount()=2;
        int currentRowCount = 0;
        if (getAdapter() == null) {
            currentRowCount = 0;
        } else {
            int numberItems = getAdapter().getCount();
            DebugLog.d("ExpandableGridLayout--->" + String.valueOf(getColumnCount()));
            // Ceiling of items over columns: 7 items in 3 columns give 3 rows, 6 give 2, and 0
            // give 0.
            currentRowCount = ((numberItems % getColumnCount() == 0) ?
                    (numberItems / getColumnCount()) : (numberItems / getColumnCount() + 1));
        }

        return currentRowCount;
    }

    public int getHorizontalSpace() {
        // Truncated to whole pixels: a stretched gap of 387.5 becomes 387.
        return (int) mHorizontalSpace;
    }

    public float getVerticalSpace() {
        return mVerticalSpace;
    }

    /**
     * The space setters only store the value; no layout is requested.
     */
    public void setHorizontalSpace(float mHorizontalSpace) {
        this.mHorizontalSpace = mHorizontalSpace;
    }

    public void setVerticalSpace(float mVerticalSpace) {
        this.mVerticalSpace = mVerticalSpace;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is detached first so its changes no longer rebuild this view. The new
        // adapter must be non-null because it is registered directly, and the children are rebuilt
        // at once.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        layoutChildren();
    }

    class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Data changes rebuild the children and ask for a new measure and layout.
            layoutChildren();
            requestLayout();

        }

        @Override
        public void onInvalidated() {
            // Invalidation rebuilds the children and asks only for a redraw.
            layoutChildren();
            invalidate();
        }
    }


}
