/*
 * Appends a tag's name to a SpannableStringBuilder as a small pill, padded with two spaces on each
 * side. The appended range gets a 10dp size span plus either a rounded border span or a rounded
 * background span.
 */
package com.sohu.kuaizhan.community.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.span.RoundBackgroundSpan;
import com.sohu.kuaizhan.community.span.RoundBorderSpan;

public class TagUtils {
    public static void addBorderTag(SpannableStringBuilder sp, Tag tag) {
        // Read before the append, so the start is the old end. On text of length 5 with tag
        // "news", the padded string "  news  " covers 5 to 13.
        int sourceTextLength = sp.length();
        String string = "  " + tag.name + "  ";
        sp.append(string);
        DebugLog.d("start end " + sourceTextLength + " " + (sourceTextLength + string.length()));
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside both spans.
        sp.setSpan(new RoundBorderSpan(), sourceTextLength, sourceTextLength + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true, 10 means 10 density-independent pixels.
        sp.setSpan(new AbsoluteSizeSpan(10, true), sourceTextLength, sourceTextLength + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void addBackgroundTag(SpannableStringBuilder sp, Tag tag) {
        // Same range calculation as addBorderTag; only the style span differs.
        int sourceTextLength = sp.length();
        String string = "  " + tag.name + "  ";
        sp.append(string);
        DebugLog.d("start end " + sourceTextLength + " " + (sourceTextLength + string.length()));
        sp.setSpan(new RoundBackgroundSpan(), sourceTextLength, sourceTextLength + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(10, true), sourceTextLength, sourceTextLength + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
