// Stand-in for the Baidu map SDK initializer (com.baidu.mapapi.SDKInitializer), whose native
// engine cannot load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }
}
