/*
 * Deletes image cache folders under the app's cache directory, or the whole directory, by walking
 * them recursively. Each public method builds its path from the application context and calls
 * deleteFolder only when that path exists.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;

import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;

public class Cacheutils {

    private static final String PICASSO_CACHE = "picasso-cache";
    private static final String ION_CACHE = "ion";

    /**
     * 清除Picasso和Ion缓存
     */
    public static void clearCache(Context context) {
        clearPicassoCache(context);
        clearIonCache(context);
    }

    /**
     * 清除Picasso缓存
     */
    public static void clearPicassoCache(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (cache.exists()) {
            deleteFolder(cache);
        }
    }

    /**
     * 删除整个应用缓存目录
     */
    public static void clearAllCache(Context context) {
        // Unlike the two targeted clears, this removes the cache directory itself along with
        // everything under it.
        File cache = context.getApplicationContext().getCacheDir();
        if (cache.exists()) {
            deleteFolder(cache);
        }
    }

    /**
     * 清除Ion缓存
     */
    public static void clearIonCache(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), ION_CACHE);
        if (cache.exists()) {
            deleteFolder(cache);
        }
    }

    /**
     * 删除文件夹，或者文件
     */
    private static void deleteFolder(File fileOrDirectory) {
        DebugLog.d(fileOrDirectory.getPath());
        // Children are deleted first because File.delete fails on a directory that is not empty; a
        // plain file skips the loop and is deleted directly.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteFolder(child);
            }
        }
        fileOrDirectory.delete();
    }
}
