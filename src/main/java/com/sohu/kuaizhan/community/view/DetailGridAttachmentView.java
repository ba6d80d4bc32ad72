/*
 * A grid for a topic's image attachments that sizes itself in onMeasure to square cells. The size
 * comes from the adapter's item count and the screen width cached by WindowSizeUtil, which the
 * constructors prime.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

public class DetailGridAttachmentView  extends GridView{
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";
    Context context;
    public DetailGridAttachmentView(Context context) {
        super(context);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    public DetailGridAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    public DetailGridAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        WindowSizeUtil.checkDisplaySize(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DebugLog.d("mAttachment:onMeasure");
        if(getAdapter() == null){
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        }else{
            // Queried again when the cached width is still zero, since every cell size is derived
            // from it.
            if(WindowSizeUtil.displaySize.x == 0){
                WindowSizeUtil.checkDisplaySize(context);
            }

            int width = WindowSizeUtil.displaySize.x;
            int px = DensityUtil.dip2px(context,6);
            int count = getAdapter().getCount();

            // Four items form a 2×2 grid, three or more use 3 columns, and one or two use that
            // many. Rows are the count over 3 rounded up, so 4 or 5 items give 2 rows and 7 give
            // 3.
            int columns = count==4?2:count>=3?3:count;
            int rows = count % 3==0?count/3:count/3+1;
            int height;
            this.setNumColumns(columns);
            switch (count){
                case 1:
                    // A single attachment keeps the parent's measure specs, so the lone cell sizes
                    // freely.
                    super.onMeasure(widthMeasureSpec,heightMeasureSpec);
                    break;
                default:
                    // A cell is one third of the screen width after two dip2px(6) gaps and two
                    // dip2px(15) margins. With width 1080, a gap of 18 and a margin of 45, d =
                    // 318. Five items (3×2) then need 3*318+2*18 = 990 wide and 2*318+18 = 654
                    // high.
                    int d = (width-px*2-DensityUtil.dip2px(context,15)*2)/3;
                    height = (d)*rows+(rows-1)*px;
                    width = d*columns+(columns-1)*px;
                    // With zero items, rows is 0 and height comes out as minus one gap, so both
                    // sides are zeroed.
                    width = (width <= 0 )|  ( height <=0 ) ? 0 :width;
                    height = (width <= 0 )|  ( height <=0 ) ? 0 :height;
                    int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

                    super.onMeasure(widthSpec,heightSpec);
                    break;
            }

        }
    }
}
