/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling the bitmap afterwards.
 */
package com.sohu.kuaizhan.community.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享用的工具
 */
public class WXUtil {

    /**
     * Bitmap压缩为PNG字节数组（质量100），needRecycle为true时回收bitmap
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress, because a recycled bitmap can no longer be
            // compressed; the bytes already in the stream are unaffected.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
