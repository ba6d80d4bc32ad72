/*
 * ViewPager that catches IllegalArgumentException from both touch entry points, logs it, and
 * reports the event as not handled. A bad pointer index then drops one event instead of crashing.
 * Other exception types still propagate.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mustafaferhan.debuglog.DebugLog;

/**
 * 图片浏览用的ViewPager：PhotoView缩放时ViewPager会抛IllegalArgumentException（pointerIndex out of range），这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            DebugLog.e("HackyViewPager:" + e.getMessage());
            // Returning false means the pager does not intercept this event, so the child keeps
            // it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            DebugLog.e("HackyViewPager:" + e.getMessage());
            // false reports this event as not consumed by the pager.
            return false;
        }
    }
}
