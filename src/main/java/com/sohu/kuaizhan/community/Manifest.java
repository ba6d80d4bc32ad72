/*
 * Declares the custom permission string that the Baidu location SDK requires.
 */
package com.sohu.kuaizhan.community;

public final class Manifest {
    public static final class permission {
        /**
         * 用于接入百度定位SDK
         */
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
