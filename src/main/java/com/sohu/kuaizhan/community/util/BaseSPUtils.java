/*
 * Wraps one named SharedPreferences file for string reads and writes. Every write is committed
 * synchronously, and its boolean result tells whether it reached storage.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的基础封装
 */
public class BaseSPUtils {

    protected SharedPreferences sp;

    public BaseSPUtils(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    /**
     * 不存在时返回null
     */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public boolean putString(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    public boolean clear() {
        // Removes every key in this preferences file, not only those written through this class.
        return sp.edit().clear().commit();
    }
}
