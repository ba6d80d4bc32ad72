/*
 * Overrides setText so that every non-empty text set on this view, from code or XML, is first
 * passed through EmotionUtil.replace. The current text size is passed along, so emoticon images
 * scale with the font.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.kuaizhan.community.util.EmotionUtil;

/**
 * <p>
 * 描述: 显示表情的TextView，文字中的[..]表情代码显示为图片
 * </p>
 */
public class EmotionTextView extends TextView {

    public EmotionTextView(Context context) {
        super(context);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // 表情代码替换为与字号相当的图片
        if (!TextUtils.isEmpty(text)) {
            // text.toString() drops any styling spans already on the incoming text. getTextSize is
            // in pixels and is truncated to int.
            super.setText(EmotionUtil.replace(getContext(), text.toString(), (int) getTextSize()), type);
        } else {
            // Null or empty text skips the replacement.
            super.setText(text, type);
        }
    }
}
