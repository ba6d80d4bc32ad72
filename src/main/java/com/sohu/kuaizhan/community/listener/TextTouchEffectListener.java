/*
 * Gives a TextView a pressed-state text color. It swaps between two color resources on touch down
 * and on up or cancel, and never consumes the touch.
 */
package com.sohu.kuaizhan.community.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView的按下效果：按下时切换为按下颜色，松开或取消时恢复正常颜色
 */
public class TextTouchEffectListener implements View.OnTouchListener {

    protected Context context;
    protected int colorResNormal;
    protected int colorResPress;
    protected TextView textView;

    /**
     * @param context        context实例
     * @param colorResNormal 正常状态的字体颜色
     * @param colorResPress  按下状态的字体颜色
     */
    public TextTouchEffectListener(Context context, int colorResNormal, int colorResPress) {
        this.context = context;
        this.colorResNormal = colorResNormal;
        this.colorResPress = colorResPress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast is unchecked, so the listener must only be attached to TextViews; the field
        // keeps the last touched view.
        textView = (TextView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                textView.setTextColor(context.getResources().getColor(colorResPress));
                break;
            // CANCEL is handled with UP so the color is restored when a parent takes over the
            // gesture. MOVE is ignored, so the pressed color stays while the finger slides off.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                textView.setTextColor(context.getResources().getColor(colorResNormal));
                break;
            default:
                break;
        }
        // 不消费事件，点击照常处理
        return false;
    }
}
