/*
 * Provides a TextView subclass with the three standard view constructors, plus a nested listener
 * interface with a single no-argument callback. The class itself adds no drawing or measuring
 * behavior.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 末尾省略的TextView
 */
public class EllipsizeEndTextView extends TextView {

    /**
     * 文字被省略时的回调
     */
    public interface OnEllipsizeListener {
        void onEllipsize();
    }

    public EllipsizeEndTextView(Context context) {
        super(context);
    }

    public EllipsizeEndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeEndTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
