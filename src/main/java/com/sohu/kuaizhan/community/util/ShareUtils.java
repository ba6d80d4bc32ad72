/*
 * Sends plain text to specific apps through explicit ACTION_SEND intents. Each target method first
 * uses check to see whether a known activity class answers a generic send intent. If it does, the
 * method builds an intent aimed at that package and class and starts it; if not, it shows a
 * not-found toast. showShare lists and logs every send target, then always hands off to one fixed
 * target.
 */
package com.sohu.kuaizhan.community.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * 弹出分享菜单
     */
    public static void showShare(Context context, String content) {
        List<ActivityInfo> shareActivityList = new ArrayList<ActivityInfo>();//包名+类名
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mailActivityList = packageManager.queryIntentActivities(intent, 0);
        // The results are only logged and have no effect on where the text is sent.
        for (ResolveInfo resolveInfo : mailActivityList) {
            DebugLog.d(resolveInfo.activityInfo.toString());
            DebugLog.d(resolveInfo.activityInfo.name);
        }
        shareToWeibo(context, content);
    }

    /**
     * 创建分享
     */
    public static Intent createIntent(String pkgName, String className, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setClassName, setPackage and setComponent all name the same target, which makes the
        // intent explicit, so no chooser appears.
        intent.setClassName(pkgName, className);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setPackage(pkgName);
        intent.setComponent(new ComponentName(pkgName, className));
        return intent;
    }

    /**
     * 微博分享
     */
    public static void shareToWeibo(Context context, String content) {
        String className = "com.sina.weibo.ComposerDispatchActivity";
        if (check(context, className)) {
            Intent intent = createIntent("com.sina.weibo", className, content);
            // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // createIntent does not set, so callers should pass an Activity.
            context.startActivity(intent);
        }else {
            ToastUtils.showMessage(context, "未找到应用");
        }
    }

    /**
     * 微信分享
     */
    public static void shareToWeixin(Context context, String content) {
        String className = "com.tencent.mm.ui.tools.ShareImgUI";
        if (check(context, className)) {
            Intent intent = createIntent("com.tencent.mm", className, content);
            context.startActivity(intent);
        }else {
            ToastUtils.showMessage(context, "未找到应用");
        }
    }

    /**
     * 检查分享是否存在
     */
    public static boolean check(Context context, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mailActivityList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : mailActivityList) {
            if (className.equals(resolveInfo.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
