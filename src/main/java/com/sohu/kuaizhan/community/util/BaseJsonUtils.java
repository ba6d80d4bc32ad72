/*
 * Static helpers that use fastjson to parse JSON text into one object of a given class, or into a
 * list of that class.
 */
package com.sohu.kuaizhan.community.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public abstract class BaseJsonUtils {

    // 解析 String -> Object
    public static <T> T parseObject(String jsonString, Class<T> classType) {
        if (jsonString == null || classType == null) {
            new IllegalArgumentException("Argument jsonString or classType is null!");
        }
        return JSON.parseObject(jsonString, classType);
    }

    // 解析 String -> List<Object>
    public static  <T> List<T> parseArray(String jsonString, Class<T> classType) {
        if (jsonString == null || classType == null) {
            new IllegalArgumentException("Argument jsonString or classType is null!");
        }
        // The text must hold a JSON array at its top level, and each element is mapped onto
        // classType.
        return JSON.parseArray(jsonString, classType);
    }
}
