/*
 * Gathers window metrics in pixels. The screen size is cached in a shared static Point, and the
 * status bar height comes from the platform dimension resource. Bottom window insets are read from
 * a view's root insets. A remembered soft-keyboard height is kept in its own SharedPreferences
 * file. All inset readers go through getRootInsets, which yields null before API 23 or while the
 * view is detached, and each then reports 0. saveKeyboardHeight and getKeyboardHeight share one
 * preferences key.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;

/**
 * 屏幕尺寸、状态栏、窗口insets与软键盘高度
 */
public class WindowSizeUtil {

    private static final String SP_NAME = "window_size";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    // 软键盘从未弹出过时使用的默认高度(dp)
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;

    /**
     * 屏幕尺寸（px）。有的调用方不先调用checkDisplaySize就读x，所以不为null，并在应用已启动时先填好
     */
    public static Point displaySize = new Point();

    static {
        // Runs once when the class loads. If the application context is not set yet, displaySize
        // stays 0x0 until checkDisplaySize is called.
        if (CommunityApplication.context != null) {
            checkDisplaySize(CommunityApplication.context);
        }
    }

    /**
     * 读取屏幕尺寸到displaySize
     */
    public static void checkDisplaySize(Context context) {
        // displaySize is public and can be reassigned to null from outside, so it is recreated
        // before getSize writes into it.
        if (displaySize == null) {
            displaySize = new Point();
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            // getSize fills the existing Point in place, so anyone holding the same Point sees the
            // new size.
            manager.getDefaultDisplay().getSize(displaySize);
        }
        DebugLog.d("WindowSizeUtil:displaySize " + displaySize.x + "x" + displaySize.y);
    }

    /**
     * 状态栏高度（px），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, and that is the case that yields 0
        // here.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 底部的stable inset（导航栏），取不到时为0
     */
    public static int getViewStableInsets(View view) {
        WindowInsets insets = getRootInsets(view);
        int bottom = insets == null ? 0 : insets.getStableInsetBottom();
        DebugLog.d("WindowSizeUtil:stableInsets " + bottom);
        return bottom;
    }

    /**
     * 底部的content inset（系统窗口），取不到时为0
     */
    public static int getContentInsets(View view) {
        WindowInsets insets = getRootInsets(view);
        int bottom = insets == null ? 0 : insets.getSystemWindowInsetBottom();
        DebugLog.d("WindowSizeUtil:contentInsets " + bottom);
        return bottom;
    }

    /**
     * overscan inset：没有公开API，返回0
     */
    public static int getOverscanInsets(View view) {
        DebugLog.d("WindowSizeUtil:overscanInsets 0");
        return 0;
    }

    /**
     * 底部的visible inset（系统栏与软键盘），取不到时为0
     */
    public static int getViewVisibleInsets(View view) {
        WindowInsets insets = getRootInsets(view);
        int bottom = 0;
        if (insets != null) {
            // Android R is API 30, where the typed getInsets is available. Below that, the system
            // window inset is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bottom = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime()).bottom;
            } else {
                bottom = insets.getSystemWindowInsetBottom();
            }
        }
        DebugLog.d("WindowSizeUtil:visibleInsets " + bottom);
        return bottom;
    }

    // getRootWindowInsets从API 23起才有，未attach时为null
    private static WindowInsets getRootInsets(View view) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? view.getRootWindowInsets() : null;
    }

    /**
     * 上次保存的软键盘高度（px），从未保存过时为250dp
     */
    public static int getKeyboardHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The default is converted at read time, so with nothing saved the result depends on
        // density: 250 dp at density 2.0 gives 500 px.
        return sp.getInt(KEY_KEYBOARD_HEIGHT, DensityUtil.dip2px(context, DEFAULT_KEYBOARD_HEIGHT_DP));
    }

    public static void saveKeyboardHeight(Context context, int height) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        sp.edit().putInt(KEY_KEYBOARD_HEIGHT, height).commit();
    }
}
