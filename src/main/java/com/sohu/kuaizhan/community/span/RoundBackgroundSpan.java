/*
 * Draws a run of text as a white label on a rounded rectangle filled with the app colour, inside
 * styled text. getSize measures the text and stores its width in a field, and draw reuses that
 * width for the rectangle, so the layout must call getSize before draw.
 */
package com.sohu.kuaizhan.community.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.util.DensityUtil;

public class RoundBackgroundSpan extends ReplacementSpan {

    private int width;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports exactly the measured text width, so the label takes no extra horizontal room in
        // the line.
        width = (int) paint.measureText(text, start, end);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        DebugLog.d("start " + start);
        DebugLog.d("end " + end);
        DebugLog.d("x " + x);
        DebugLog.d("y " + y);
        DebugLog.d("top " + top);
        DebugLog.d("bottom " + bottom);
        paint.setColor(CommunityApplication.context.getResources().getColor(R.color.app_color));
        int radius = DensityUtil.dip2px(CommunityApplication.context, 2);
        // The rectangle is inset 3dp from the line top and bottom and 1px from the left edge, and
        // has 2dp corners.
        canvas.drawRoundRect(new RectF(x + 1, top + DensityUtil.dip2px(CommunityApplication.context, 3),
                        x + width, bottom - DensityUtil.dip2px(CommunityApplication.context, 3)),
                radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The baseline is raised 2dp so the text sits inside the shortened rectangle.
        canvas.drawText(text, start, end, x, y - DensityUtil.dip2px(CommunityApplication.context, 2), paint);
    }
}
