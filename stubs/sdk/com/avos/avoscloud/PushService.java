// Stand-in for the AVOS Cloud push service (com.avos.avoscloud.PushService): keeps the channels
// and callback activities it is told, connects to nothing.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {
    public static Class<? extends Activity> defaultPushCallback;
    /** channel -> activity opened for a push on it */
    public static final Map<String, Class<? extends Activity>> channels = new LinkedHashMap<>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }
}
