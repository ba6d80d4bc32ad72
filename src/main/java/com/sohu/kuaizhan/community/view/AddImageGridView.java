/*
 * A grid that sizes itself to its content. onMeasure takes the column count and the bounding box
 * from the adapter's item count, using fixed square cells, and the constructors prime
 * WindowSizeUtil's cached screen size.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

public class AddImageGridView extends GridView {

    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";
    Context context;
    public AddImageGridView(Context context) {
        super(context);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    public AddImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    public AddImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter, both dimensions are capped at zero, so the grid takes no space until an
        // adapter is set.
        if(getAdapter() == null){
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        }else{
            // The shared size can still be zero after the constructor's check, so it is queried
            // again here.
            if(WindowSizeUtil.displaySize.x == 0){
                WindowSizeUtil.checkDisplaySize(context);
            }

            int width = WindowSizeUtil.displaySize.x;
            int count = getAdapter().getCount();
            // Up to four columns, with rows rounded up. 6 items give 4 columns and 2 rows, so the
            // box is 4 cells of dip2px(80) wide and 2 cells high. With no items, columns and rows
            // are both 0, which gives a zero box.
            int columns = count>=4?4:count;
            int rows = count % 4==0?count/4:count/4+1;
            this.setNumColumns(columns);
            int d = DensityUtil.dip2px(context,80);
            int height = (d)*rows;
            width = d*columns;
            // Both values are zeroed together whenever either one is non-positive, so the grid
            // never gets a box with only one empty side.
            width = (width <= 0 )|  ( height <=0 ) ? 0 :width;
            height = (width <= 0 )|  ( height <=0 ) ? 0 :height;
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            super.onMeasure(widthSpec,heightSpec);
        }
    }
}
