/*
 * Returns a random version-4 UUID in its 36-character text form.
 */
package com.sohu.kuaizhan.community.util;

import java.util.UUID;

/**
 * 生成唯一ID，用作IMMessage的主键
 */
public class UuidUtils {

    public static String myUUID() {
        return UUID.randomUUID().toString();
    }
}
