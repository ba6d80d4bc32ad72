/*
 * Converts between dp and pixels with the display density, rounding by adding 0.5 before
 * truncating to int.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;

import com.sohu.kuaizhan.community.CommunityApplication;

/**
 * dp与px换算
 */
public class DensityUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px. Negative values round
        // toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp，四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp转px，使用应用的屏幕密度（无需Context）
     */
    public static int parseDP(int dpValue) {
        // Needs CommunityApplication.context to be set, or it throws.
        return dip2px(CommunityApplication.context, dpValue);
    }
}
