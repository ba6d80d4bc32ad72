// Stand-in for the pull-to-refresh library (forked form, com.handmark.pulltorefresh.library),
// which no reachable registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding the refreshable view and a loading row (progress + labels)
 * that is shown while refreshing. There is no pull gesture: setRefreshing() starts a refresh and
 * calls the OnRefreshListener, onRefreshComplete()/onRefreshCompleteImpl() end it.
 * Children declared in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    T mRefreshableView;
    private LoadingLayout mLoadingLayout;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLoadingLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addLoadingLayout(mLoadingLayout);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Builds the view that is refreshed (a ListView, a StickyScrollView...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the loading row; here above the refreshable view. */
    void addLoadingLayout(View loadingLayout) {
        super.addView(loadingLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // XML 中的子 View 放进可刷新的 View（与原库相同）
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the refreshing state and calls the refresh listener: at once, or with doScroll after
     * the header has "scrolled" into view (posted, as the library does after its smooth scroll).
     * Does nothing while a refresh is running.
     */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mLoadingLayout.setVisibility(View.VISIBLE);
        if (doScroll) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            });
        } else {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (mRefreshing && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        onRefreshCompleteImpl(true);
    }

    /** Ends the refresh; success tells whether the load worked (the row is hidden either way). */
    public void onRefreshCompleteImpl(boolean success) {
        mRefreshing = false;
        mLoadingLayout.setVisibility(View.GONE);
    }

    /** 刷新时显示的一行：进度圈 + 文字 + 上次更新时间 */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView mLastUpdated;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView label = new TextView(context);
            label.setText("正在刷新…");
            texts.addView(label);
            mLastUpdated = new TextView(context);
            mLastUpdated.setVisibility(View.GONE);
            texts.addView(mLastUpdated);
            addView(texts);
            // Kept GONE while idle so it takes no room; the library instead keeps its header
            // scrolled out of sight.
            setVisibility(View.GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            // Only null hides the line here; the library hides it for an empty label as well.
            mLastUpdated.setVisibility(label == null ? View.GONE : View.VISIBLE);
        }
    }
}
