/*
 * Makes a touch outside a text field dismiss the soft keyboard. It walks a view tree once and
 * attaches a touch listener to every view that is not an EditText.
 */
package com.sohu.kuaizhan.community.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 点击输入框以外的区域时收起软键盘
 */
public class KeyboardUtils {

    /**
     * 给view树中所有非EditText的view设置触摸监听，触摸时收起软键盘
     *
     * @param view 根view，为null时取activity的内容view
     */
    public static void setupUI(View view, final Activity activity) {
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
            if (view == null) {
                return;
            }
        }
        // EditText is skipped so that touching a field keeps its keyboard open.
        if (!(view instanceof EditText)) {
            // Replaces any touch listener the view already had. Views added to the tree after this
            // call get none, so the walk must be repeated after layout changes.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // 不消费事件，view自己的点击照常处理
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion covers the whole subtree, so stack depth grows with view nesting.
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is nothing to hide; the focused view's window token
        // identifies the window whose input is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
