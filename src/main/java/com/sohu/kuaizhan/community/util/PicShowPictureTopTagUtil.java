/*
 * Builds a solid-colour rectangle background for picture tags. Its right corners are rounded by
 * 10dp and its left corners are square, with dp converted to pixels through DensityUtil for the
 * given context.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * 微头条 图片 顶部 tag 文字介绍
 */
public class PicShowPictureTopTagUtil {
    public static GradientDrawable getPicShowTagBackGround(Context context, int color){
        //定义四个不同方向圆角化的弧度
        float roundRadius_LeftTop = DensityUtil.dip2px(context,0);
        float roundRadius_LeftBottom = DensityUtil.dip2px(context,0);
        float roundRadius_RightTop = DensityUtil.dip2px(context,10);
        float roundRadius_RightBottom = DensityUtil.dip2px(context,10);
        // GradientDrawable expects eight values, an x and a y radius for each corner, in the order
        // top-left, top-right, bottom-right, bottom-left. That is why each radius appears twice.
        float []roundRadius_FourDiagonal = {roundRadius_LeftTop,roundRadius_LeftTop,
                roundRadius_RightTop,roundRadius_RightTop,
                roundRadius_RightBottom,roundRadius_RightBottom,
                roundRadius_LeftBottom,roundRadius_LeftBottom};

        //生成自定义圆角矩形的Drawable
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A new drawable is made on each call, so callers can change its colour or bounds without
        // affecting other tags.
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadii(roundRadius_FourDiagonal);
        return gradientDrawable;
    }

}
