// Stand-in for the DebugLog library (com.mustafaferhan.debuglog), which no reachable registry serves.
package com.mustafaferhan.debuglog;

import android.util.Log;

/**
 * d/i/e write to android.util.Log; the tag is the calling class, the message starts with
 * [method:line] of the caller.
 */
public class DebugLog {

    public static void d(String message) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(tag(caller), text(caller, message));
    }

    public static void i(String message) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.i(tag(caller), text(caller, message));
    }

    public static void e(String message) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(tag(caller), text(caller, message));
    }

    private static String tag(StackTraceElement caller) {
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String text(StackTraceElement caller, String message) {
        return "[" + caller.getMethodName() + ":" + caller.getLineNumber() + "]" + message;
    }
}
