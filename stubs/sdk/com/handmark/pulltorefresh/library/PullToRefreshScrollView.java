// Stand-in for the pull-to-refresh library (forked form, com.handmark.pulltorefresh.library).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The refreshable view is a StickyScrollView; the XML children go into it. */
public class PullToRefreshScrollView extends PullToRefreshBase<StickyScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        StickyScrollView scrollView = new StickyScrollView(context, attrs);
        // 不要与外层共用 XML 里的 id
        scrollView.setId(View.NO_ID);
        return scrollView;
    }
}
