/*
 * Drives the app's share flows end to end: it opens a forum topic, a picture-show entry or the
 * main screen's more tab, opens the share dialog, taps one target and checks what leaves the app.
 * Targets that hand text to another app are checked through the started Intent, and they only
 * resolve once install has registered that package with Robolectric's package manager. The QQ
 * target is checked through the Bundle kept as lastShareParams by the object
 * CommunityApplication.getTencent returns. Expected ids come from the server's own JSON through
 * http. The helpers row, shareDialog and tap assume their screen or dialog is already showing.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.activity.TopicActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppCase {

    /**
     * The same class names are used by install and by the component assertions, so they must match
     * exactly for getComponent to compare equal.
     */
    static final String WEIXIN = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String WEIBO = "com.sina.weibo.ComposerDispatchActivity";

    /** Installs a share app: its package and its ACTION_SEND activity, as the phone would list them. */
    static void install(String pkg, String activity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        pm.installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = activity;
        // The activity's applicationInfo is the package's own object, so both describe one app.
        r.activityInfo.applicationInfo = p.applicationInfo;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), r);
    }

    /** The text view under v showing this text, or null. */
    static View find(View v, String text) {
        // Depth-first, children in index order, so the first shown match wins; contains matches
        // substrings, so a longer text holding the search text also counts, and isShown skips
        // views whose ancestors are hidden.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list row showing this text, once it shows. */
    static View row(Activity a, String text) throws Exception {
        waitFor(() -> find(a.getWindow().getDecorView(), text) != null);
        // The view is found again because waitFor only gets a boolean; the loop below then climbs
        // parents until the direct child of a ListView, so the result is the whole row and
        // findViewById on it searches that row only.
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /** The share dialog showing. */
    static Dialog shareDialog() {
        // Whatever dialog Robolectric recorded last is taken as the share dialog; the assert fails
        // if it has already been dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps a target in the share dialog. */
    static void tap(int target) {
        // performClick returns true only when a click listener is set, so the assert also proves
        // the target is wired; idle follows so the click's posted work runs before intents or
        // toasts are read.
        assertTrue(shareDialog().findViewById(target).performClick());
        idle();
    }

    /** The forum 闲聊灌水 opened from the main screen's forum list. */
    Activity openForum(String token) throws Exception {
        // The forum row is picked by its visible name and its R.id.content child is clicked; the
        // class check guards against next returning some other screen.
        Activity main = startSignedIn(token);
        assertTrue(row(main, "闲聊灌水").findViewById(R.id.content).performClick());
        Activity forum = next(main);
        assertEquals(ForumActivity_.class, forum.getClass());
        return forum;
    }

    /** Opens the screen's action-bar popup (once it is built) and taps its first row, "分享". */
    static void shareFromPopup(Activity a) throws Exception {
        // The click sits inside the polled condition because the action-bar item may not exist
        // yet; it is repeated on each poll until a popup window has been recorded.
        waitFor(() -> {
            View extend = a.getWindow().getDecorView().findViewById(R.id.topic_detail_extend);
            if (extend != null) extend.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.lv_menu);
        // The menu's first adapter item must be 分享 before position 0 is clicked; performItemClick
        // with a null view and id 0 still reaches the list's item click listener.
        assertEquals("分享", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        idle();
    }

    /** The seeded forum's topics as the server lists them: the announcement first. */
    static JsonArray topics() throws Exception {
        // Read without a token; the tests take index 0 as the topic whose row shows 新人请先看版规.
        return http("GET", API + "/forums/" + forumId() + "/topics", null, null).getAsJsonArray();
    }

    static String forumId() throws Exception {
        // Takes the first forum the site lists and keeps only its _id; the topics and users calls
        // are built on it.
        return http("GET", API + "/sites/4385922491/forums", null, null)
                .getAsJsonArray().get(0).getAsJsonObject().get("_id").getAsString();
    }

    /** What the QQ stand-in was handed last. */
    static Bundle qq() {
        // Read right after the QQ tap under test, so the Bundle reflects that share.
        return CommunityApplication.getTencent().lastShareParams;
    }

    @Test
    public void shareATopicFromItsRowToWeixin() throws Exception {
        // The package is installed before the tap; without it the dialog toasts 未找到应用 instead of
        // starting an activity, as aMissingAppOrTheMomentsSaySo checks.
        install("com.tencent.mm", WEIXIN);
        Activity forum = openForum(register("13900000001", "secret1"));
        // The id is read from the same first topic whose row is tapped, so the expected link ends
        // with it.
        String id = topics().get(0).getAsJsonObject().get("_id").getAsString();

        assertTrue(row(forum, "新人请先看版规").findViewById(R.id.iv_share).performClick());
        tap(R.id.iv_share_dialog_weixin);

        Intent sent = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.tencent.mm", WEIXIN), sent.getComponent());
        assertEquals("http://club.site.example/topic/" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
        // A successful hand-off also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareATopicFromItsPopupToQQ() throws Exception {
        // No install is needed here: the QQ target is checked through the Bundle, not through a
        // resolved activity.
        Activity forum = openForum(register("13900000001", "secret1"));
        JsonObject topic = topics().get(0).getAsJsonObject();
        assertTrue(row(forum, "新人请先看版规").findViewById(R.id.tv_topic_list_item_content).performClick());
        Activity shown = next(forum);
        assertEquals(TopicActivity_.class, shown.getClass());

        shareFromPopup(shown);
        tap(R.id.iv_share_dialog_qq);

        assertEquals("http://club.site.example/topic/" + topic.get("_id").getAsString(), qq().getString("targetUrl"));
        assertEquals("来自社区的分享！", qq().getString("title"));
        assertEquals(topic.get("content").getAsString(), qq().getString("summary"));
        // A topic without pictures shows the site's QR code.
        assertTrue(qq().getString("imageUrl").startsWith("http://app.sitebuilder.example/qrcode/4385922491?t="));
        // The success toast can follow the tap later, so it is waited for instead of compared at
        // once.
        waitFor(() -> "分享成功".equals(toast()));
    }

    @Test
    public void shareAPictureShowEntryToQQWithItsPicture() throws Exception {
        String token = register("13900000001", "secret1");
        http("PUT", API + "/forums/" + forumId() + "/users", "", token);
        String show = null;
        // Every topic is scanned and the id of the last one whose form_id is PIC_SHOW is kept.
        for (JsonElement t : topics()) {
            if ("PIC_SHOW".equals(t.getAsJsonObject().get("form_id").getAsString())) show = t.getAsJsonObject().get("_id").getAsString();
        }
        // The entry is posted as a comment on that topic, with its content and one attachment URL
        // form-encoded through enc; its _id is what the shared link must end with.
        String entry = http("POST", API + "/topics/" + show + "/comments",
                "content=" + enc("我家的猫") + "&attachment_urls=" + enc("http://club.site.example/files/cat.jpg"), token)
                .getAsJsonObject().get("_id").getAsString();

        Activity forum = openForum(token);
        assertTrue(row(forum, "晒晒你的宠物").findViewById(R.id.pic_show_item_container).performClick());
        Activity picShow = next(forum);
        // Entries appear after the picture-show screen starts, so the first entry root is waited
        // for before it is clicked.
        waitFor(() -> picShow.findViewById(R.id.pic_show_item_root) != null);
        assertTrue(picShow.findViewById(R.id.pic_show_item_root).performClick());
        Activity detail = next(picShow);

        shareFromPopup(detail);
        tap(R.id.iv_share_dialog_qq);

        // An entry shares as a comment link with its own text as summary and its own picture,
        // where a topic without pictures falls back to the QR code.
        assertEquals("http://club.site.example/comment/" + entry, qq().getString("targetUrl"));
        assertEquals("我家的猫", qq().getString("summary"));
        assertEquals("http://club.site.example/files/cat.jpg", qq().getString("imageUrl"));
    }

    /** The "more" tab's share, from the main screen signed in as a new user. */
    Activity shareTheApp() throws Exception {
        Activity main = startSignedIn(register("13900000001", "secret1"));
        click(main, R.id.tv_tab_more);
        click(main, R.id.tv_share_app);
        // The title tells the app share apart from a topic share, which uses the same dialog.
        assertEquals("分享应用", ((TextView) shareDialog().findViewById(R.id.tv_share_dialog_title)).getText().toString());
        return main;
    }

    @Test
    public void shareTheAppFromMoreToWeiboAndQQ() throws Exception {
        install("com.sina.weibo", WEIBO);
        Activity main = shareTheApp();
        // Only Weibo is installed here, so this tap starts an activity while the QQ tap below
        // needs no install.
        tap(R.id.iv_share_dialog_weibo);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.sina.weibo", WEIBO), sent.getComponent());
        assertEquals("社区http://app.forum.example/download/4385922491", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The dialog closed after the first target, so the more tab's share is clicked again to
        // reopen it before the QQ tap.
        click(main, R.id.tv_share_app);
        tap(R.id.iv_share_dialog_qq);
        assertEquals("http://app.forum.example/download/4385922491", qq().getString("targetUrl"));
        assertEquals("社区APP下载！", qq().getString("title"));
    }

    @Test
    public void aMissingAppOrTheMomentsSaySo() throws Exception {
        // Nothing is installed in this test, so both app targets must fail.
        Activity main = shareTheApp();
        tap(R.id.iv_share_dialog_weixin);
        assertEquals("未找到应用", toast());
        click(main, R.id.tv_share_app);
        tap(R.id.iv_share_dialog_weibo);
        assertEquals("未找到应用", toast());
        // Neither missing app started anything, so the activity queue is empty.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.tv_share_app);
        tap(R.id.iv_share_dialog_pengyouquan);
        assertEquals("该功能暂不支持", toast());
        // The unsupported target still closes the dialog after its toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
