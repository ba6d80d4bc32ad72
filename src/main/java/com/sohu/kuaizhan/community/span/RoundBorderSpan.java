/*
 * Draws a run of text in the app colour inside a rounded outline of the same colour, inside styled
 * text. The layout is the same as the filled label: getSize stores the measured width and draw
 * reuses it for the outline, so getSize must run first. The paint is switched to a 1dp stroke for
 * the border and back to fill for the text.
 */
package com.sohu.kuaizhan.community.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.util.DensityUtil;

public class RoundBorderSpan extends ReplacementSpan {

    private int width;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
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
        //画矩形边框
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide, as converted by parseDP.
        int border = DensityUtil.parseDP(1);
        paint.setStrokeWidth(border);

        int radius = DensityUtil.dip2px(CommunityApplication.context, 2);
        canvas.drawRoundRect(new RectF(x + 1, top + DensityUtil.dip2px(CommunityApplication.context, 3),
                        x + width, bottom - DensityUtil.dip2px(CommunityApplication.context, 3)),
                radius, radius, paint);
        paint.setColor(CommunityApplication.context.getResources().getColor(R.color.app_color));
        // The paint keeps whatever style was set last, so it goes back to FILL here; otherwise the
        // glyphs would be drawn as outlines.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, start, end, x, y - DensityUtil.dip2px(CommunityApplication.context, 2), paint);

    }
}
