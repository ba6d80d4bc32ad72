/*
 * Turns push broadcasts into a single system notification. onReceive accepts only pushes whose
 * channel matches the siteId or masterPushChannel from the app's manifest meta-data. It then picks
 * a helper by intent action. Each helper reads the push's JSON data as needed, sets text on the
 * shared NotificationCompat builder and returns the Intent of the screen to open. That Intent is
 * wrapped in a PendingIntent and posted under a fixed notification id, and any exception thrown
 * while building or posting is logged and the push dropped.
 */
package com.sohu.kuaizhan.community.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avospush.notification.NotificationCompat;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.WebActivity_;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    static {
        DebugLog.d("push receiver static");
    }

    public PushReceiver() {

    }

    //接受推送信息
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.d("got action " + action);
        //获取本次推送绑定的频道，只处理本站点或主推送频道的推送
        String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Both meta-data keys must exist. Numeric manifest values are stored as numbers, so
        // toString() turns an integer siteId 123 into "123" for the string comparison.
        String siteId = appInfo.metaData.get("siteId").toString();
        String masterPushChannel = appInfo.metaData.get("masterPushChannel").toString();
        DebugLog.d("siteid " + siteId);
        DebugLog.d("channel " + channel);
        // Case is ignored: a channel "ABC" matches a siteId "abc".
        if (channel != null && (channel.equalsIgnoreCase(siteId) || channel.equalsIgnoreCase(masterPushChannel))) {
            // Sound and lights only; the app name is the title, and tapping clears the
            // notification.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(AVOSCloud.applicationContext)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                            .setSmallIcon(R.drawable.icon)
                            .setAutoCancel(true)
                            .setContentTitle(getAppLable(AVOSCloud.applicationContext));
            Intent resultIntent;

            try {
                // Any unlisted action returns before anything is posted, so no notification
                // appears.
                if ("com.kuaizhan.notification.topic.action".equals(action)) {
                    resultIntent = TopicAction(intent, mBuilder);
                } else if ("com.kuaizhan.notification.forum.action".equals(action)) {
                    resultIntent = ForumAction(intent, mBuilder);
                } else if ("com.kuaizhan.notification.web.action".equals(action)) {
                    resultIntent = WebAction(intent, mBuilder);
                } else if ("com.kuaizhan.notification.update.action".equals(action)) {
                    resultIntent = UpdateAction(intent, mBuilder);
                } else if ("com.kuaizhan.notification.default.action".equals(action)) {
                    resultIntent = DefaultAction(intent, mBuilder);
                } else
                    return;
                DebugLog.d("to notify");

                // Request code 0 is used for every push. PendingIntents whose intents differ only
                // in extras match, so FLAG_UPDATE_CURRENT swaps in the new extras. For example, a
                // second topic push retargets the earlier topic PendingIntent to the new topic_id.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                AVOSCloud.applicationContext,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mBuilder.setContentIntent(resultPendingIntent);


                // With one fixed id, each new push replaces the notification still shown instead
                // of stacking.
                int mNotificationId = 100119;
                NotificationManager mNotifyMgr =
                        (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            } catch (Exception e) {
                // Also catches missing keys in the push data, since the helpers' getString calls
                // throw JSONException.
                DebugLog.e(e.getMessage());
            }
        }
    }

    /**
     * Opens the forum screen on the forum_id of the Data JSON and sets no content text.
     */
    private Intent ForumAction(Intent intent, NotificationCompat.Builder mBuilder) throws JSONException {
        JSONObject reader = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        Intent resultIntent = new Intent(AVOSCloud.applicationContext, ForumActivity_.class);
        resultIntent.putExtra("forum_id", reader.getString("forum_id"));
        return resultIntent;
    }

    /**
     * Opens TopicActivity_ on the data's topic_id and tags the launch with from=notification. The
     * content text and ticker are fixed, not taken from the push.
     */
    private Intent TopicAction(Intent intent, NotificationCompat.Builder mBuilder) throws JSONException {
        JSONObject reader = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        String topicId = reader.getString("topic_id");
        DebugLog.d("topicid " + topicId);
        Intent resultIntent = new Intent(AVOSCloud.applicationContext, TopicActivity_.class);
        resultIntent.putExtra("topic_id", topicId);
        resultIntent.putExtra("from", "notification");
        mBuilder.setContentText("新话题内容XXXX");
        mBuilder.setTicker("新话题内容XXXX");
        return resultIntent;
    }

    private Intent WebAction(Intent intent, NotificationCompat.Builder mBuilder) throws JSONException {
        Intent resultIntent = new Intent(AVOSCloud.applicationContext, WebActivity_.class);
        JSONObject data = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        // Both message and url must be present in the data, otherwise getString throws and
        // onReceive drops the push.
        String contentText = data.getString("message");
        String url = data.getString("url");
        resultIntent.putExtra("INTENT_KEY_TARGET_URL", url);

        mBuilder.setContentText(contentText);
        mBuilder.setTicker(contentText);
        return resultIntent;
    }

    //直接进入app主页，并且不进行任何操作
    private Intent DefaultAction(Intent intent, NotificationCompat.Builder mBuilder) throws JSONException {
        // Adds the extra notification=notification for MainActivity_; the data's message becomes
        // the text and ticker.
        Intent resultIntent = new Intent(AVOSCloud.applicationContext, MainActivity_.class).putExtra("notification", "notification");
        JSONObject reader = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        String contentText = reader.getString("message");
        mBuilder.setContentText(contentText);
        mBuilder.setTicker(contentText);
        return resultIntent;
    }


    /**
     * Opens WebActivity_ on the app's download page and sets no content text.
     */
    private Intent UpdateAction(Intent intent, NotificationCompat.Builder mBuilder) {
        // Reads no push data, so an update push needs no Data extra.
        Intent resultIntent = new Intent(AVOSCloud.applicationContext, WebActivity_.class);
        resultIntent.putExtra("INTENT_KEY_TARGET_URL", Constants.APP_DOWNLOAD_URL);
        return resultIntent;
    }

    /**
     * Returns the application label used as the notification title, or "Unknown" when the package
     * lookup fails.
     */
    private String getAppLable(Context pContext) {
        PackageManager lPackageManager = pContext.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(
                    pContext.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) (lApplicationInfo != null ? lPackageManager
                .getApplicationLabel(lApplicationInfo) : "Unknown");
    }
}
