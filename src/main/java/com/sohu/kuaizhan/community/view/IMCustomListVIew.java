/*
 * Behaves as a plain ListView, except that each touch ending in ACTION_UP posts a new
 * ChatListTouchedEvent on the default EventBus, so subscribers elsewhere learn the list was
 * touched. The touch is then dispatched normally.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sohu.kuaizhan.community.event.ChatListTouchedEvent;

import de.greenrobot.event.EventBus;

public class IMCustomListVIew extends ListView {

    private EventBus eventBus;

    public IMCustomListVIew(Context context) {
        super(context);
    }

    public IMCustomListVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMCustomListVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                eventBus = EventBus.getDefault();
                eventBus.post(new ChatListTouchedEvent());
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
