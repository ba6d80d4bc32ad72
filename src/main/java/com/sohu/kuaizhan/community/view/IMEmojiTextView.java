package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.util.EmotionUtil;

/**
 * <p>
 * 描述: 即时聊天专用的表情TextView
 * </p>
 */
public class IMEmojiTextView extends TextView {

    public IMEmojiTextView(Context context) {
        super(context);
    }

    public IMEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取滤镜颜色
        setFilterColor(context, attrs);
    }

    public IMEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取滤镜颜色
        setFilterColor(context, attrs);
    }

    /**
     * Tints the background with the filterColor attribute, white by default. SRC_ATOP keeps the
     * background's shape and alpha but replaces its colour. Only the constructors that take
     * attributes apply it.
     */
    private void setFilterColor(Context context, AttributeSet attrs) {
        // 获取滤镜颜色
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IMEmojiTextView);
        int filterColor = a.getColor(R.styleable.IMEmojiTextView_filterColor,
                getResources().getColor(R.color.white));
        a.recycle();

        // 设置滤镜颜色
        getBackground().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Turns emotion codes into images sized to the current text size. toString drops any spans
        // already on the text. Null or empty text passes through unchanged.
        if (!TextUtils.isEmpty(text)) {
            CharSequence spannableString = EmotionUtil.replace(getContext(), text.toString(),
                    (int) getTextSize());
            super.setText(spannableString, type);
        } else {
            super.setText(text, type);
        }

    }


}
