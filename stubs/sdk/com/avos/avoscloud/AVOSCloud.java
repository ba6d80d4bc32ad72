// Stand-in for the AVOS Cloud SDK (com.avos.avoscloud), which no reachable registry serves.
package com.avos.avoscloud;

import android.content.Context;

/** Keeps the application context and the app keys it is initialised with. */
public class AVOSCloud {
    public static Context applicationContext;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.applicationContext = context;
        AVOSCloud.applicationId = applicationId;
        AVOSCloud.clientKey = clientKey;
    }
}
