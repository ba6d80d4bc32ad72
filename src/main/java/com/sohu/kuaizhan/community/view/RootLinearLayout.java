/*
 * A LinearLayout that reports an estimated soft-keyboard height to a delegate on every layout
 * pass. It measures the root view, subtracts the status bar and stable insets, and compares the
 * result with the window's visible frame. Nothing is computed unless a delegate has been set.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

public class RootLinearLayout extends LinearLayout {

    private Rect mRect = new Rect();
    private Context mContext;
    private SizeNotifierRelativeLayoutDelegate mDelegate;

    /**
     * Receives the computed height after each layout, which may be zero or negative when no
     * keyboard covers the window.
     */
    public interface SizeNotifierRelativeLayoutDelegate {
        public abstract void onSizeChanged(int keyboardHeight);
    }

    public RootLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public RootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RootLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        DebugLog.d("onLayout--->changed::" + String.valueOf(changed));
        super.onLayout(changed, l, t, r, b);
        // The super call runs first, so children are laid out before the delegate hears the new
        // height.
        if (null != mDelegate) {
            View view = getRootView();
            WindowSizeUtil.getStatusBarHeight(mContext);
            WindowSizeUtil.getViewStableInsets(view);
            WindowSizeUtil.getContentInsets(view);
            WindowSizeUtil.getOverscanInsets(view);
            WindowSizeUtil.getViewVisibleInsets(view);

            // Usable height is the root view's height minus the status bar height and the stable
            // inset value that WindowSizeUtil returns.
            int usableViewHeight = view.getHeight() - WindowSizeUtil.getStatusBarHeight(mContext) - WindowSizeUtil.getViewStableInsets(view);

            getWindowVisibleDisplayFrame(mRect);
            // Example: root 1920, status bar 72, stable inset 0 give 1848 usable; a visible frame
            // 1128 tall leaves 720 as the keyboard height.
            int keyboardHeight = usableViewHeight - (mRect.bottom - mRect.top);
            mDelegate.onSizeChanged(keyboardHeight);
        }
    }

    public void setSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayoutDelegate delegate) {
        mDelegate = delegate;
    }
}
