/*
 * Acts as the touch handler for an action-bar TextView: on press it switches the text to the
 * pressed color, and on release it restores the normal color and runs the hosting Activity's back
 * action. The context, color resources and textView fields are inherited from
 * TextTouchEffectListener.
 */
package com.sohu.kuaizhan.community.listener;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * ActionBar上的TextView的touchListener
 * 按下时切换为按下状态的颜色，松开时恢复正常颜色并调用{@link Activity#onBackPressed()} 方法
 */
public class ActionBarTouchListener extends TextTouchEffectListener {

    Activity activity;

    /**
     * 构造方法
     * @param context context实例
     * @param colorResNormal 点击前状态的字体颜色
     * @param colorResPress 点击时状态的字体颜色
     */
    public ActionBarTouchListener(Context context, int colorResNormal, int colorResPress) {
        super(context, colorResNormal, colorResPress);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException when the listener is built.
        this.activity = (Activity)context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view this listener is attached to must be a TextView, or the cast throws on the
        // first touch.
        this.textView = (TextView)v;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                textView.setTextColor(context.getResources().getColor(colorResPress));
                break;

            case MotionEvent.ACTION_UP:
                textView.setTextColor(context.getResources().getColor(colorResNormal));
                // Back navigation fires on every ACTION_UP, including when the finger is lifted
                // outside the view's bounds.
                activity.onBackPressed();
                break;

            default:
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps this view receiving the
        // rest of the gesture; without it, the ACTION_UP that triggers back would not arrive.
        return true;
    }
}
