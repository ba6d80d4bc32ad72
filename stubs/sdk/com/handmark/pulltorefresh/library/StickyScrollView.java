// Stand-in for the pull-to-refresh library's fork class StickyScrollView
// (com.handmark.pulltorefresh.library).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** A ScrollView that calls onBottom() on its registered listeners when scrolled to the bottom. */
public class StickyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onBottom();
    }

    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        if (child == null || t == oldt) {
            return;
        }
        int range = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        if (t >= range) {
            for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
                listener.onBottom();
            }
        }
    }
}
