/*
 * Robolectric tests for push messages: a push is delivered as a broadcast, the test reads the
 * notification the app posts, takes the intent its tap would send, and builds the screen that
 * intent names to check where it leads. push builds the broadcast action from the push kind,
 * restricts it to this app's package and passes channel and JSON data as extras, then idles so the
 * receiver has run before shown() reads the notification. The kinds covered are topic, forum, web,
 * update and default, and only this site's channel and MASTER produce a notification. The last
 * test checks that SoundPlay releases every MediaPlayer it creates, whether the sound plays or the
 * phone is silent.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.activity.LoginActivity_;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.WebActivity_;
import com.sohu.kuaizhan.community.asynctask.SoundPlay;
import com.sohu.kuaizhan.community.network.AccountNetwork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppCase {

    /**
     * "s" followed by the site number used in the URLs below; pushes on this channel are meant for
     * this site.
     */
    static final String SITE_CHANNEL = "s4385922491";

    /** The seeded forum 闲聊灌水 (the site's first), as the server lists it. */
    static JsonObject firstForum() throws Exception {
        // The site's forum list from the server; element 0 is used.
        return http("GET", API + "/sites/4385922491/forums", null, null).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Its first topic (the announcement, stuck on top). */
    static JsonObject firstTopic() throws Exception {
        return http("GET", API + "/forums/" + firstForum().get("_id").getAsString() + "/topics", null, null)
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Delivers a push as the push service does: a broadcast with its action, channel and data. */
    static void push(String action, String channel, String data) {
        Context app = RuntimeEnvironment.getApplication();
        // The action reads like "com.kuaizhan.notification.topic.action"; setPackage sends the
        // broadcast only to this app.
        app.sendBroadcast(new Intent("com.kuaizhan.notification." + action + ".action").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Channel", channel)
                .putExtra("com.avos.avoscloud.Data", data));
        // Lets the receiver run and post its notification before the caller checks.
        idle();
    }

    /** The push notification showing, or null. */
    static Notification shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification by the id the app posts under; null when nothing was posted.
        return shadowOf(nm).getNotification(100119);
    }

    /** The intent a tap on the notification opens. */
    static Intent tap(Notification n) {
        // Reads back the intent stored in the PendingIntent without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String text(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return s == null ? null : s.toString();
    }

    /** The title the screen shows in its action bar. */
    static String title(Activity a) {
        View bar = a.getActionBar().getCustomView();
        // Null when the action bar has no custom view or the view has no title field.
        TextView t = bar == null ? null : (TextView) bar.findViewById(R.id.tv_forum_activity_actionbar_title);
        return t == null ? null : t.getText().toString();
    }

    /** Whether the screen shows this text. */
    static boolean showsText(Activity a, String text) {
        return ShareTest.find(a.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void topicPushOpensTheTopicThenItsForum() throws Exception {
        // Sets the token directly, signing in without opening the main screen.
        AccountNetwork.setAccessToken(register("13900000001", "secret1"));
        JsonObject topic = firstTopic();
        push("topic", SITE_CHANNEL, "{\"topic_id\":\"" + topic.get("_id").getAsString() + "\"}");

        Notification n = shown();
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("社区", n.extras.getString(Notification.EXTRA_TITLE));
        Activity shown = Robolectric.buildActivity(TopicActivity_.class, tap(n)).setup().get();
        waitFor(() -> "闲聊灌水".equals(title(shown)));
        waitFor(() -> showsText(shown, topic.get("content").getAsString()));

        // Leaving a topic opened from a push starts its forum.
        shown.onBackPressed();
        Activity forum = next(shown);
        assertEquals(ForumActivity_.class, forum.getClass());
        waitFor(() -> "闲聊灌水".equals(title(forum)));
    }

    @Test
    public void webPushShowsTheMessageAndOpensThePage() throws Exception {
        // Web pushes carry their own message and URL.
        push("web", SITE_CHANNEL, "{\"message\":\"本周活动开始报名\",\"url\":\"http://site.example/events\"}");

        Notification n = shown();
        assertEquals("本周活动开始报名", text(n));
        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, tap(n)).setup().get();
        assertEquals("http://site.example/events", shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
    }

    @Test
    public void onlyTheSiteAndMasterChannelsShowAPush() throws Exception {
        startSignedIn(register("13900000001", "secret1"));
        // A push on another site's channel is ignored and no notification is posted.
        push("default", "s1234567890", "{\"message\":\"别的站点\"}");
        assertNull(shown());

        push("default", "MASTER", "{\"message\":\"新版本上线\"}");
        Notification n = shown();
        assertEquals("新版本上线", text(n));
        Intent opens = tap(n);
        assertEquals(MainActivity_.class.getName(), opens.getComponent().getClassName());
        // The extra marks the main screen as opened from a notification.
        assertEquals("notification", opens.getStringExtra("notification"));
        Activity main = Robolectric.buildActivity(MainActivity_.class, opens).setup().get();
        waitFor(() -> showsText(main, "闲聊灌水"));
    }

    @Test
    public void aPushOpenedAfterSigningOutGoesToSignIn() throws Exception {
        // No account is signed in here, so the main screen closes at once and forwards to sign-in.
        push("default", SITE_CHANNEL, "{\"message\":\"新版本上线\"}");
        Activity main = Robolectric.buildActivity(MainActivity_.class, tap(shown())).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity_.class, follow(main).getClass());
    }

    @Test
    public void forumPushOpensThatForum() throws Exception {
        AccountNetwork.setAccessToken(register("13900000001", "secret1"));
        JsonObject forum = firstForum();
        push("forum", SITE_CHANNEL, "{\"forum_id\":\"" + forum.get("_id").getAsString() + "\"}");

        Activity shown = Robolectric.buildActivity(ForumActivity_.class, tap(shown())).setup().get();
        waitFor(() -> "闲聊灌水".equals(title(shown)));
        waitFor(() -> showsText(shown, "新人请先看版规"));
    }

    @Test
    public void updatePushOpensTheDownloadPage() throws Exception {
        // The update push needs no data; the download page URL is built from the site number.
        push("update", SITE_CHANNEL, "{}");

        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, tap(shown())).setup().get();
        assertEquals("http://app.forum.example/download/4385922491",
                shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
    }

    @Test
    public void theNotificationSoundLetsGoOfItsPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the test can check each one's final state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The notification sound is declared to last 100 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(100, 0));

        new SoundPlay(app).run();                                                  // plays to its end
        // 200 ms passes the sound's 100 ms length, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        new SoundPlay(app).run();                                                  // the phone is silent
        // A player is created even when the phone is silent, and it must be released as well.
        assertEquals(2, players.size());
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }
}
