/*
 * An image view whose background drawable is tinted with the app_color resource using SRC_ATOP.
 * Each constructor applies the tint, closeFilter removes it and openFilter puts it back.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sohu.kuaizhan.community.R;

public class BackgroundColorImageView extends ImageView {
    public BackgroundColorImageView(Context context) {
        super(context);
        init();
    }

    public BackgroundColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int newColor = this.getResources().getColor(R.color.app_color);

        // A background must already be set, for example from layout attributes, or getBackground
        // returns null here.
        getBackground().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void openFilter() {
        init();
    }

    public void closeFilter() {
        getBackground().clearColorFilter();
    }
}
