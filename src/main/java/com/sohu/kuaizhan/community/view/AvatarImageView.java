/*
 * Declares an ImageView subclass with the three standard view constructors so layouts can name it.
 * It adds no behavior of its own, and all drawing is ImageView's.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像ImageView
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
