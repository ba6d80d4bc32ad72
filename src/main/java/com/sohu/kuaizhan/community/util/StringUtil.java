/*
 * Null-tolerant string checks.
 */
package com.sohu.kuaizhan.community.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 去掉首尾空白；null返回""，调用方直接拼接结果
     */
    public static String trim(String str) {
        // Whitespace-only input trims to an empty string, so isEmpty(trim(s)) treats null, empty
        // and blank alike.
        return str == null ? "" : str.trim();
    }
}
