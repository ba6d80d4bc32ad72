// Stand-in for the AVOS Cloud SDK analytics (com.avos.avoscloud.AVAnalytics): keeps what it is
// told, sends nothing.
package com.avos.avoscloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVAnalytics {
    static boolean analyticsEnabled = true;
    static long sessionContinueMillis;
    static boolean crashReportEnabled;
    /** Events recorded while analytics is enabled, e.g. "open app". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Page (class name) between onResume and onPause, null otherwise. */
    public static String currentPage;

    public static void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    /**
     * Only stores the flag; no crash handler is installed, whereas the SDK collects crash reports
     * once this is enabled.
     */
    public static void enableCrashReport(Context context, boolean enabled) {
        crashReportEnabled = enabled;
    }

    public static void onEvent(Context context, String eventId) {
        if (analyticsEnabled) {
            events.add(eventId);
        }
    }

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        currentPage = null;
    }
}
