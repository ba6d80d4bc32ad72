/*
 * Converts between px, dp and sp using display metrics, and sizes a four-column grid of square
 * cells from the current screen width. The grid helpers call getWindowWidth, which also caches the
 * width in a static field. Item width uses a gap that divides the row evenly, and the horizontal
 * spacing is then worked back from that item width.
 */
package com.sohu.kuaizhan.community.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * It is only stored and returned here; no other code shown reads it.
     */
    private static int orientation = 0;
    private static int windowWidth;

    public static float px2sp(Context context, int pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) ((sp * context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 5dp at density 3 gives
        // 15.5, so 15px.
        return (int) ((dip * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static float px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale + 0.5f);
    }

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(int orientation) {
        DisplayUtil.orientation = orientation;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getWindowWidth(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        //Screen Width
        windowWidth = dm.widthPixels;
        return windowWidth;
    }

    public static class LocalImageFragment {
        private static int ITEM_WIDTH = 0;
        private static int ITEM_HEIGHT = 0;
        private static final int COLUMNS = 4;
        private static final float WIDTH_HEIGHT_SCALE = 1.0f;
        private static final float HORIZONTAL_SPACING_DIP = 5f;
        private static int HORIZONTAL_SPACING = 0;
        private static int VERTICAL_SPACING = 0;
        /**
         * 根据屏幕宽度计算每个Item的patch宽度
         */
        public static int getItemWidth(Context context) {

            if (!(context instanceof Activity)) {
                new IllegalArgumentException("Context not instanceof Activity");
            }
            int realSpace = dip2px(context, HORIZONTAL_SPACING_DIP);
            // i 防止死循环
            int i = 0;
            // Widens the gap one pixel at a time, at most five times, until the width left after
            // three gaps splits evenly into four columns. Example: a 1080px screen at density 3
            // starts with a 15px gap, which leaves 1035 with a remainder of 3, so a 16px gap
            // leaves 1032 and items 258px wide. If no fit is found in five steps, the division
            // below truncates.
            while ((getWindowWidth((Activity) context) - (COLUMNS - 1) * realSpace) % COLUMNS != 0 && i < 5  ) {
                realSpace++;
                i++;
            }

            ITEM_WIDTH = (getWindowWidth((Activity) context) - (COLUMNS - 1) * realSpace) / COLUMNS;
            return ITEM_WIDTH;
        }

        /**
         * 根据宽度设置高度
         */
        public static int getItemHeight(Context context) {
            // A width-to-height scale of 1.0 makes the cells square.
            ITEM_HEIGHT = (int) (getItemWidth(context) / WIDTH_HEIGHT_SCALE);
            return ITEM_HEIGHT;
        }

        /**
         * 获取每个Item之间的间距
         */
        public static int getHorizontalSpacing(Context context) {
            if (!(context instanceof Activity)) {
                new IllegalArgumentException("Context not instanceof Activity");
            }
            // Recomputes the item width and returns the gap that matches it, (1080 − 4×258)/3 = 16
            // in the example above.
            HORIZONTAL_SPACING = (getWindowWidth((Activity) context) - COLUMNS * getItemWidth(context)) / (COLUMNS - 1);
            return HORIZONTAL_SPACING;
        }
        public static int getVerticalSpacing(Context context) {
            // Rows use the same gap as columns.
            VERTICAL_SPACING = getHorizontalSpacing(context);
            return VERTICAL_SPACING;
        }
    }
}
