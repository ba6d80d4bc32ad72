/*
 * Shows a system notification each time a message-received event is posted on the default
 * EventBus. The constructor subscribes the new instance at priority 1, below IMService's, so on
 * the same posting thread the message is stored before the notification appears. Other
 * MessageEvent types are only logged.
 */
package com.sohu.kuaizhan.community.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avospush.notification.NotificationCompat;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * 消息推送服务
 *
 */
public class MessagePushService {
    private EventBus eventBus;

    public MessagePushService() {
        eventBus = EventBus.getDefault();
        eventBus.register(this, 1);
    }

    public void onEvent(MessageEvent event) {

        DebugLog.d("MessagePushService Got New Message Event");
        if (event.getMsgEventType() == MessageEvent.EVENT_MESSAGE_RECEIVED) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CommunityApplication.getContext())
                    .setContentTitle(Constants.APP_NAME)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentText("你收到了一条新消息");

// Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent();
            resultIntent.setClass(AVOSCloud.applicationContext, MainActivity_.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on
            // each call rather than creating new ones; tapping the notification opens
            // MainActivity_.
            PendingIntent pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            // A fixed id makes each new notification replace the previous one instead of stacking,
            // so the user sees one entry however many messages arrive.
            int mNotificationId = 1111111;
// Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) AVOSCloud.applicationContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
// Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }
}
