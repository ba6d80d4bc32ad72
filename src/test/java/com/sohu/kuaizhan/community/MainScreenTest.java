/*
 * Robolectric tests for the main screen and its five tabs, run against a local test server whose
 * data comes from a JSON seed file. Each test sets up server data with HTTP calls made as
 * registered users, starts the main activity signed in, and then checks what the tabs show. Tabs
 * are switched by clicking, and rows are read through helpers that first let the main looper run,
 * because lists fill in asynchronously. Tests share three kinds of state: MainActivity's static
 * notice-count thread, the seed system property and server reset used by seed(), and Robolectric's
 * queue of started activities, which startedIntent reads one entry at a time in order.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.AVMessageReceiver;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.kuaizhan.community.activity.AboutActivity_;
import com.sohu.kuaizhan.community.activity.CampaignActivity;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.activity.IMActivity_;
import com.sohu.kuaizhan.community.activity.MainActivity;
import com.sohu.kuaizhan.community.activity.PicShowActivity;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserInfoModifyActivity;
import com.sohu.kuaizhan.community.activity.UserTopicListActivity_;
import com.sohu.kuaizhan.community.fragment.AccountFragment_;
import com.sohu.kuaizhan.community.fragment.IMFragment_;
import com.sohu.kuaizhan.community.fragment.MoreFragment_;
import com.sohu.kuaizhan.community.fragment.NotificationFragment_;
import com.sohu.kuaizhan.community.fragment.SiteFragment_;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.AccountNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the main screen and its tabs (forums, notices, messages, me, more). */
public class MainScreenTest extends AppCase {
    @Before
    public void stopOldTimer() throws Exception {
        // The notice-count thread of an earlier test outlives it (it sleeps 30 s between polls);
        // signed out now, woken it ends, and the main screen starts a fresh one that polls at once.
        Thread old = (Thread) field(MainActivity.class, "notificationThread");
        // The field is null when no earlier test in this JVM started the thread.
        if (old != null) {
            old.interrupt();
            // The wait is capped at 5 s, so a thread that ignores the interrupt cannot hang the
            // suite.
            old.join(5000);
        }
    }

    @After
    public void defaultSeed() {
        // seed() points this property at a temporary copy of the seed. Clearing it keeps later
        // tests from reading that copy.
        System.clearProperty("standin.seed");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void forumsTabListsJoinedForumsFirstAndOpensAForum() throws Exception {
        // The value returned by register is used as the token for every later http call made as
        // this user.
        String me = register("13900000001", "pw123456");
        join(me, forumId("闲聊灌水"));
        Activity main = startSignedIn(me);
        assertEquals(SiteFragment_.class, shownTab(main).getClass());
        ListView list = list(main, R.id.ptr_forum_list);
        // Forums load asynchronously, so the test waits until all three seeded forums are in the
        // adapter.
        waitFor(() -> items(list) == 3);

        View chat = row(list, 0);
        assertEquals("闲聊灌水", text(chat, R.id.tv_forum_title));
        assertEquals("随便聊聊，欢迎大家灌水交流", text(chat, R.id.tv_forum_introduce));
        assertEquals("3", text(chat, R.id.tv_topic_count));
        assertEquals("0", text(chat, R.id.tv_visit_count));
        // The joined header appears only on the first joined row. The next row starts the section
        // of forums not yet joined.
        assertTrue(shown(chat, R.id.ll_forum_classify_joined_header));
        View club = row(list, 1);
        assertEquals("会员俱乐部", text(club, R.id.tv_forum_title));
        assertTrue(shown(club, R.id.ll_forum_classify_command_header));
        assertFalse(shown(club, R.id.ll_forum_classify_joined_header));
        assertEquals("管理组", text(row(list, 2), R.id.tv_forum_title));
        // Members-only forums are marked: by application (vip), private.
        assertFalse(shown(chat, R.id.iv_forum_permission));
        assertTrue(shown(club, R.id.iv_forum_permission));
        assertTrue(shown(row(list, 2), R.id.iv_forum_permission));
        assertFalse(shown(main, R.id.iv_no_forums));

        // The click goes to the row's content child view, not to the list item itself.
        assertTrue(club.findViewById(R.id.content).performClick());
        Intent forum = startedIntent(ForumActivity_.class);
        // The forum travels as a Parceler-wrapped extra, so the test unwraps it to read the title.
        assertEquals("会员俱乐部", ((Forum) Parcels.unwrap(forum.getParcelableExtra("forum"))).title);
    }

    @Test
    public void noticesTabShowsWhatOthersDidNewestFirstWithTheUnreadCount() throws Exception {
        String me = register("13900000001", "pw123456");
        String other = register("13900000002", "pw123456");
        nick(me, "我");
        nick(other, "路人");
        String topic = postTopic(me, "我的第一帖");
        join(other, forumId("闲聊灌水"));
        comment(other, topic, null, "沙发");
        http("PUT", API + "/topics/" + topic + "/upvotes", null, other);
        // The user's comment on their own topic makes no notice for them. The three notices are
        // the other user's comment, upvote and reply, which matches the count of 3 below.
        String mine = comment(me, topic, null, "谢谢");
        comment(other, topic, mine, "不客气");

        Activity main = startSignedIn(me);
        TextView count = main.findViewById(R.id.tv_tab_notification_count);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());

        click(main, R.id.tv_tab_notification);
        assertEquals(NotificationFragment_.class, shownTab(main).getClass());
        ListView list = list(main, R.id.notification_list);
        waitFor(() -> items(list) == 3);
        assertFalse(shown(main, R.id.no_notification_back));
        // Newest first: the reply to my comment, then the upvote, then the first comment.
        View reply = row(list, 0);
        assertEquals("路人", text(reply, R.id.reply_nick));
        assertEquals("回复了你的评论", text(reply, R.id.reply_form));
        assertEquals("我", text(reply, R.id.topic_owner_nick));
        assertEquals("谢谢", text(reply, R.id.content));
        assertEquals("路人", text(row(list, 1), R.id.reply_nick));
        assertEquals("赞了你发表的主题", text(row(list, 1), R.id.reply_form));
        assertEquals("我的第一帖", text(row(list, 1), R.id.content));
        assertEquals("你发表的主题收到一条新评论", text(row(list, 2), R.id.reply_form));
        assertEquals("我的第一帖", text(row(list, 2), R.id.content));
        // Opening the tab has marked every notice read on the server.
        assertEquals(0, unread(me));

        assertTrue(row(list, 2).performClick());
        assertEquals(topic, startedIntent(TopicActivity_.class).getStringExtra("topic_id"));
        // Coming back from the topic activity resumes the main screen. The list keeps its three
        // items and the empty image stays hidden.
        returnTo(main);
        assertEquals(3, items(list));
        assertFalse(shown(main, R.id.no_notification_back));
    }

    @Test
    public void messagesTabHostsTheChatListAndItsDotFollowsUnreadMessages() throws Exception {
        String me = register("13900000001", "pw123456");
        String other = register("13900000002", "pw123456");
        Activity main = startSignedIn(me);
        View dot = main.findViewById(R.id.iv_tab_im_new);
        assertFalse(dot.isShown());

        // The message is sent from the other user's own chat session, as if from another phone.
        say(userId(other), userId(me), "你好");
        waitFor(dot::isShown);

        click(main, R.id.tv_tab_im);
        ListView conversations = main.findViewById(R.id.conversation_list);
        assertEquals(IMFragment_.class, shownTab(main).getClass());
        waitFor(() -> items(conversations) == 1);
        assertTrue(row(conversations, 0).isShown());
        // The position passed is the header count, which is the first data item.
        conversations.performItemClick(row(conversations, 0), conversations.getHeaderViewsCount(), 0);
        idle();
        assertFalse(dot.isShown());
        // Opening a conversation both hides the dot and starts the chat activity.
        assertEquals(IMActivity_.class, next(main).getClass());

        // A new message after the chat was opened makes the dot appear again.
        say(userId(other), userId(me), "还在吗");
        waitFor(dot::isShown);
    }

    @Test
    public void meTabShowsTheProfileEditsTheSignatureAndOpensMyLists() throws Exception {
        String me = register("13900000001", "pw123456");
        http("POST", "https://passport.community.example/main/api/app/users/me",
                "nick=" + enc("小明") + "&sex=" + enc("女") + "&birthday=1990-04-01&signature=" + enc("你好"), me);
        Activity main = startSignedIn(me);
        click(main, R.id.tv_tab_account);
        assertEquals(AccountFragment_.class, shownTab(main).getClass());
        assertEquals("小明", text(main, R.id.nick_name));
        assertEquals("你好", text(main, R.id.signature));
        assertEquals("1990年04月01日", text(main, R.id.birthday));
        // The expected age is the current calendar year minus 1990.
        assertEquals((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990) + "岁", text(main, R.id.age));
        assertEquals("白羊座", text(main, R.id.constellation));
        assertTrue(shown(main, R.id.sex));

        click(main, R.id.signature);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText("今天天气不错");
        assertTrue(dialog.findViewById(R.id.confirm).performClick());
        // The test waits first for the server and then for the locally cached account, because the
        // UI is checked against both.
        waitFor(() -> "今天天气不错".equals(account(me).get("signature").getAsString()));
        waitFor(() -> "今天天气不错".equals(AccountNetwork.getAccount().signature));
        assertEquals("今天天气不错", text(main, R.id.signature));
        // Changing the signature leaves the other profile fields as they were. The sex given as
        // "女" is stored as "F".
        assertEquals("小明", account(me).get("nick").getAsString());
        assertEquals("F", account(me).get("sex").getAsString());

        click(main, R.id.my_topic_layout);
        // Both entries open the same activity. They differ only in the list_type extra.
        assertEquals(1114, startedIntent(UserTopicListActivity_.class).getIntExtra("list_type", 0));
        click(main, R.id.my_reply_topic_layout);
        assertEquals(1115, startedIntent(UserTopicListActivity_.class).getIntExtra("list_type", 0));
        click(main, R.id.modify_nick);
        assertEquals(UserInfoModifyActivity.class, next(main).getClass());
    }

    @Test
    public void moreTabAboutShowsTheAppNameAndTheSiteStatement() throws Exception {
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        click(main, R.id.tv_tab_more);
        assertEquals(MoreFragment_.class, shownTab(main).getClass());
        click(main, R.id.tv_about);
        Activity about = next(main);
        assertEquals(AboutActivity_.class, about.getClass());
        assertEquals("社区", text(about, R.id.tv_app_name));
        waitFor(() -> text(about, R.id.tv_statement).startsWith("本应用为本站论坛的移动客户端。"));
    }

    @Test
    public void moreTabCheckForUpdateOffersTheNewReleaseInTheBrowser() throws Exception {
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        click(main, R.id.tv_tab_more);
        // The dialog shown before the click is kept so that a newly shown dialog can be told apart
        // from it.
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.tv_check_update);
        assertEquals("检查更新...", toast());
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick());
        // Confirming hands the download address to the browser as an ACTION_VIEW intent.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.community.example/download/4385922491", browser.getDataString());
    }

    @Test
    public void anUpdateAnswerAfterTheUserLeftIsDropped() throws Exception {
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        click(main, R.id.tv_tab_more);
        Dialog before = ShadowDialog.getLatestDialog();
        // performClick is used instead of click so that no waiting or idling happens before the
        // activity is torn down.
        assertTrue(main.findViewById(R.id.tv_check_update).performClick());
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The activity is destroyed while the update request is still in flight.
        c.pause().stop().destroy();
        // This gives the update answer time to arrive. No new dialog may then appear for the
        // destroyed screen.
        runFor(2000);
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void aSignatureEditLeavesAnUnsetSexUnset() throws Exception {
        String me = register("13900000001", "pw123456");
        Activity main = startSignedIn(me);
        click(main, R.id.tv_tab_account);
        click(main, R.id.signature);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText("只改签名");
        assertTrue(dialog.findViewById(R.id.confirm).performClick());
        waitFor(() -> "只改签名".equals(AccountNetwork.getAccount().signature));
        assertEquals("只改签名", account(me).get("signature").getAsString());
        // The new user never set a sex, and the signature edit must not add one on the server.
        assertNull(account(me).get("sex"));
    }

    @Test
    public void moreTabClearsTheImageCacheAndSharesTheApp() throws Exception {
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        // A subdirectory is created under the ion cache so there is something for the clear action
        // to remove.
        File ion = new File(main.getCacheDir(), "ion");
        assertTrue(new File(ion, "x").mkdirs());
        click(main, R.id.tv_tab_more);
        click(main, R.id.tv_clear_cache);
        assertEquals("缓存已删除", toast());
        assertFalse(ion.exists());

        click(main, R.id.tv_share_app);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals("分享应用", text(share.findViewById(R.id.tv_share_dialog_title)));
        assertTrue(share.findViewById(R.id.iv_share_dialog_qq).performClick());
        waitFor(() -> "分享成功".equals(toast()));
        // The share stub records the parameters of the last share. The shared link must point at
        // the app download path.
        assertTrue(CommunityApplication.getTencent().lastShareParams.getString("targetUrl").endsWith("/download/4385922491"));
        // The dialog is dismissed once sharing succeeds.
        assertFalse(share.isShowing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void joinedForumsComeFirstAndARefreshResortsThem() throws Exception {
        // The site lists the joinable forum last.
        seed(s -> {
            JsonArray forums = s.getAsJsonArray("forums");
            // remove(0) returns the removed element and add appends it, so the order A,B,C becomes
            // B,C,A. The chat forum then ends up last.
            forums.add(forums.remove(0));
        });
        String me = register("13900000001", "pw123456");
        Activity main = startSignedIn(me);
        ListView list = list(main, R.id.ptr_forum_list);
        waitFor(() -> items(list) == 3);
        assertEquals("闲聊灌水", text(row(list, 2), R.id.tv_forum_title));
        // With nothing joined, the first row shows the prompt to join a forum.
        assertTrue(shown(row(list, 0), R.id.tv_forum_list_classify_joined_notify));

        join(me, forumId("闲聊灌水"));
        ((PullToRefreshListView) main.findViewById(R.id.ptr_forum_list)).setRefreshing();
        waitFor(() -> "闲聊灌水".equals(text(row(list, 0), R.id.tv_forum_title)));
        assertEquals(3, items(list));
        assertFalse(shown(row(list, 0), R.id.tv_forum_list_classify_joined_notify));
        assertEquals("会员俱乐部", text(row(list, 1), R.id.tv_forum_title));
        assertTrue(shown(row(list, 1), R.id.ll_forum_classify_command_header));
        assertEquals("管理组", text(row(list, 2), R.id.tv_forum_title));
    }

    @Test
    public void forumsPageOnScroll() throws Exception {
        seed(s -> {
            // 127 forums are added to the 3 seeded ones, giving 130. The first page holds 100, and
            // scrolling to the end fetches the other 30.
            for (int i = 4; i <= 130; i++) {
                JsonObject f = new JsonObject();
                f.addProperty("key", "f" + i);
                f.addProperty("title", "版块" + i);
                f.addProperty("openness", 100);
                f.addProperty("howto_join", 100);
                s.getAsJsonArray("forums").add(f);
            }
        });
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        ListView list = list(main, R.id.ptr_forum_list);
        waitFor(() -> items(list) == 100);
        scrollToEnd(list);
        waitFor(() -> items(list) == 130);
        // Item 129 is the last of the 130 items and must be the last forum added.
        assertEquals("版块130", text(row(list, 129), R.id.tv_forum_title));
        assertFalse(shown(main, R.id.iv_no_forums));
    }

    @Test
    public void aSiteWithoutForumsShowsTheEmptyImage() throws Exception {
        seed(s -> {
            // The forum list is emptied, and the members and topics entries are removed along with
            // it.
            s.add("forums", new JsonArray());
            s.remove("members");
            s.remove("topics");
        });
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        waitFor(() -> shown(main, R.id.iv_no_forums));
        // When the empty image shows, the adapter holds no items.
        assertEquals(0, items(list(main, R.id.ptr_forum_list)));
    }

    @Test
    public void noticesPageOnAFullPageAndStopAfterAShortOne() throws Exception {
        String me = register("13900000001", "pw123456");
        String other = register("13900000002", "pw123456");
        String topic = postTopic(me, "盖楼");
        join(other, forumId("闲聊灌水"));
        // The 31 comments make 31 notices. The first page holds 30, and the second page holds the
        // remaining 1.
        for (int i = 1; i <= 31; i++) comment(other, topic, null, "第" + i + "楼");

        Activity main = startSignedIn(me);
        click(main, R.id.tv_tab_notification);
        ListView list = list(main, R.id.notification_list);
        // The first page is full at 30, so scrolling to the end asks for more.
        waitFor(() -> items(list) == 30);
        scrollToEnd(list);
        waitFor(() -> items(list) == 31);

        // A short page ends paging: a newer notice does not make the next scroll fetch again.
        comment(other, topic, null, "第32楼");
        scrollToEnd(list);
        // The sleep and idle give any mistaken fetch time to land before the count is checked.
        Thread.sleep(500);
        idle();
        assertEquals(31, items(list));
    }

    @Test
    public void noticesOfEachKindOpenTheirTopicCampaignOrPictureShow() throws Exception {
        String me = register("13900000001", "pw123456");
        nick(me, "我");
        String[] others = {register("13900000002", "pw123456"), register("13900000003", "pw123456"),
                register("13900000004", "pw123456")};
        String chat = forumId("闲聊灌水");
        for (String o : others) join(o, chat);
        nick(others[2], "第三人");
        String gone = postTopic(me, "将被删除");
        // The comment on the later-deleted topic becomes the oldest notice. Opening it must only
        // show a toast.
        comment(others[0], gone, null, "来了");
        http("DELETE", API + "/topics/" + gone, null, me);
        String topic = postTopic(me, "求赞");
        // The three upvotes on one topic merge into a single notice. It names the last upvoter and
        // counts the rest.
        for (String o : others) http("PUT", API + "/topics/" + topic + "/upvotes", null, o);
        String campaign = topicId("周末线下聚会"), picShow = topicId("晒晒你的宠物");
        // My own comment's id becomes the parent, so the other user's comment is a reply to it.
        // The same is done on the picture-show topic.
        comment(others[0], campaign, comment(me, campaign, null, "报名"), "同去");
        comment(others[0], picShow, comment(me, picShow, null, "我家猫"), "好可爱");

        Activity main = startSignedIn(me);
        click(main, R.id.tv_tab_notification);
        ListView list = list(main, R.id.notification_list);
        // Newest first: the picture-show reply, the campaign reply, the merged upvotes, then the
        // deleted topic's comment.
        waitFor(() -> items(list) == 4);

        assertEquals("回复了你的评论", text(row(list, 0), R.id.reply_form));
        assertEquals("我家猫", text(row(list, 0), R.id.content));
        assertTrue(row(list, 0).performClick());
        Intent pic = startedIntent(PicShowActivity.class);
        assertEquals(picShow, pic.getStringExtra("topic_id"));

        assertTrue(row(list, 1).performClick());
        Intent camp = startedIntent(CampaignActivity.class);
        // A campaign notice passes the whole topic as a Parceler extra, not just its id.
        assertEquals(campaign, ((Topic) Parcels.unwrap(camp.getParcelableExtra("topic"))).id);

        View upvotes = row(list, 2);
        assertEquals("赞了你发表的主题", text(upvotes, R.id.reply_form));
        assertEquals("第三人", text(upvotes, R.id.reply_nick));
        assertEquals("等3人", text(upvotes, R.id.reply_nick_ticks));
        assertTrue(upvotes.findViewById(R.id.reply_nick_ticks).isShown());
        assertTrue(upvotes.performClick());
        assertEquals(topic, startedIntent(TopicActivity_.class).getStringExtra("topic_id"));

        assertTrue(row(list, 3).performClick());
        assertEquals("话题已删除", toast());
        // A deleted topic starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreadCountFollowsTheServer() throws Exception {
        String me = register("13900000001", "pw123456");
        String other = register("13900000002", "pw123456");
        String topic = postTopic(me, "新帖");
        join(other, forumId("闲聊灌水"));
        comment(other, topic, null, "一楼");
        comment(other, topic, null, "二楼");

        Activity main = startSignedIn(me);
        TextView count = main.findViewById(R.id.tv_tab_notification_count);
        // The count shows the server's unread total, here the two comments.
        waitFor(() -> "2".equals(count.getText().toString()) && count.isShown());
        click(main, R.id.tv_tab_notification);
        waitFor(() -> unread(me) == 0);
        // Once the tab has marked everything read, an early poll hides the badge without waiting
        // 30 s.
        pollNow();
        waitFor(() -> !count.isShown());

        http("PUT", API + "/topics/" + topic + "/upvotes", null, other);
        // The upvote adds one unread notice, and the next poll shows it.
        pollNow();
        waitFor(() -> "1".equals(count.getText().toString()) && count.isShown());
    }

    @Test
    public void checkForUpdateSaysUpToDateWhenNoNewerRelease() throws Exception {
        // The site's latest release is the one this app is.
        seed(s -> s.getAsJsonObject("release").addProperty("release", 1426765989051L));
        // With no newer release, a toast appears and no dialog is shown.
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        click(main, R.id.tv_tab_more);
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.tv_check_update);
        waitFor(() -> "已经是最新版本".equals(toast()));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void ageAndStarSignShowOnceABirthdayIsSet() throws Exception {
        Activity main = startSignedIn(register("13900000001", "pw123456"));
        click(main, R.id.tv_tab_account);
        // The age stays hidden while no birthday is set.
        assertFalse(shown(main, R.id.age));

        click(main, R.id.modify_nick);
        Activity editor = next(main);
        click(editor, R.id.birth_container);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> AccountNetwork.getAccount().birthday != null);
        editor.finish();
        // Resuming the main screen is what makes it show the new birthday.
        returnTo(main);

        assertEquals("1990年01月31日", text(main, R.id.birthday));
        assertTrue(shown(main, R.id.age));
        assertTrue(shown(main, R.id.constellation));
        assertEquals("水瓶座", text(main, R.id.constellation));
    }

    // ---------------------------------------------------------------- steps

    /** Makes the notice-count thread poll now instead of after its 30 s wait. */
    private static void pollNow() throws Exception {
        ((Thread) field(MainActivity.class, "notificationThread")).interrupt();
    }

    private static Object field(Class<?> c, String name) throws Exception {
        // getDeclaredField reaches private fields. f.get(null) works only for static fields.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Restarts the server on a copy of the seed changed as given. */
    private void seed(Consumer<JsonObject> change) throws Exception {
        // The seed path is relative to the working directory the tests run in.
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(s);
        File f = File.createTempFile("seed", ".json");
        // The temporary copy is removed only when the JVM exits, not at the end of each test.
        f.deleteOnExit();
        Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.seed", f.getPath());
        // The property must be set before the reset, because the reset server takes its seed from
        // it.
        server.reset();
    }

    /** The user comes back to this screen from the one it opened. */
    private static void returnTo(Activity a) {
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
        // This runs the full lifecycle an activity goes through when the user returns from another
        // screen. idle() then runs the work that resuming posted.
        c.pause().stop().restart().start().resume();
        idle();
    }

    private static void join(String token, String forumId) throws Exception {
        // This makes the user whose token is given a member of the forum.
        http("PUT", API + "/forums/" + forumId + "/users", null, token);
    }

    private String postTopic(String token, String content) throws Exception {
        // Topics are always posted in the chat forum, after joining it. The new topic's _id is
        // returned.
        String chat = forumId("闲聊灌水");
        join(token, chat);
        return http("POST", API + "/forums/" + chat + "/topics", "content=" + enc(content), token)
                .getAsJsonObject().get("_id").getAsString();
    }

    private static String comment(String token, String topic, String parent, String content) throws Exception {
        // A null parent makes a top-level comment. Otherwise parent_id is added and the comment
        // becomes a reply. The new comment's _id is returned.
        return http("POST", API + "/topics/" + topic + "/comments",
                "content=" + enc(content) + (parent == null ? "" : "&parent_id=" + parent), token)
                .getAsJsonObject().get("_id").getAsString();
    }

    private static void nick(String token, String nick) throws Exception {
        // Only the nick is sent. The other profile fields are not part of the form.
        http("POST", "https://passport.community.example/main/api/app/users/me", "nick=" + enc(nick), token);
    }

    private static JsonObject account(String token) {
        try {
            // Any failure is turned into an AssertionError, so callers, including lambdas passed
            // to waitFor, need no throws clause.
            return http("GET", API + "/me", null, token).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String userId(String token) {
        return account(token).get("_id").getAsString();
    }

    private static long unread(String token) {
        try {
            // The response body is a bare number, read with getAsLong.
            return http("GET", API + "/me/notices-count", null, token).getAsLong();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another user, on another phone, sends a chat message. */
    private static void say(String from, String to, String content) {
        // The session is keyed by the sender's peer id, separate from the app's own session.
        SessionManager session = SessionManager.getInstance(from);
        // A receiver that does nothing keeps the sender's callbacks away from the app under test.
        session.setMessageReceiver(new OtherPhone());
        // another phone: not this app's signature factory, which an earlier test may have set
        session.setSignatureFactory(null);
        // The session opens with no peers to watch.
        session.open(Collections.emptyList());
        long end = System.currentTimeMillis() + 5000;
        while (!session.isOpen() && System.currentTimeMillis() < end) Thread.yield();
        AVMessage m = new AVMessage();
        // The recipient list is passed as a mutable ArrayList copy, not as the immutable
        // singleton.
        m.setToPeerIds(new ArrayList<>(Collections.singletonList(to)));
        // The content is placed into the JSON text as it is, so callers pass text without quotes
        // or backslashes.
        m.setMessage("{\"type\":0,\"content\":\"" + content + "\"}");
        session.sendMessage(m);
    }

    /** The other user's phone: its own session callbacks don't concern this app. */
    static class OtherPhone extends AVMessageReceiver {
        public void onSessionOpen(Context c, Session s) {}
        public void onSessionPaused(Context c, Session s) {}
        public void onSessionResumed(Context c, Session s) {}
        public void onPeersWatched(Context c, Session s, List<String> p) {}
        public void onPeersUnwatched(Context c, Session s, List<String> p) {}
        public void onMessage(Context c, Session s, AVMessage m) {}
        public void onMessageSent(Context c, Session s, AVMessage m) {}
        public void onMessageDelivered(Context c, Session s, AVMessage m) {}
        public void onMessageFailure(Context c, Session s, AVMessage m) {}
        public void onStatusOnline(Context c, Session s, List<String> p) {}
        public void onStatusOffline(Context c, Session s, List<String> p) {}
        public void onError(Context c, Session s, Throwable t) {}
    }

    private static Intent startedIntent(Class<?> cls) {
        // This takes the next intent from Robolectric's queue of started activities, so calls must
        // follow the order of the clicks. With nothing queued, it returns null and the next line
        // throws.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Fragment shownTab(Activity main) {
        Fragment shown = null;
        // At most one fragment may be visible. A second one fails the assertion. With none
        // visible, null is returned.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static ListView list(Activity a, int ptrId) {
        // The pull-to-refresh wrapper holds the real ListView, which carries the adapter and the
        // rows.
        return ((PullToRefreshListView) a.findViewById(ptrId)).getRefreshableView();
    }

    private static int items(ListView list) {
        // Idling first applies adapter updates that are still pending. Headers and footers are
        // then subtracted, so an adapter count of 32 with one header and one footer gives 30
        // items.
        idle();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Item i as laid out on screen (the list is scrolled to it first). */
    private static View row(ListView list, int i) {
        // Adapter positions include headers, so item i sits at i plus the header count.
        int position = i + list.getHeaderViewsCount();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        frame();
        // getChildAt indexes only the laid-out children, so the first visible position is
        // subtracted. For example, position 40 with the first visible at 35 gives child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void scrollToEnd(ListView list) {
        // The last adapter position, footers included, is selected and a frame is drawn, so the
        // list reaches its end as it would after a user's scroll.
        list.setSelection(list.getAdapter().getCount() - 1);
        frame();
    }

    /** Lets the screen draw a frame (layout runs on the next frame). */
    private static void frame() {
        // The paused main looper is advanced by 100 ms of its clock, running due messages such as
        // layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static boolean shown(View parent, int id) {
        // This checks only the view's own visibility, not whether its parents are visible.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Activity a, int id) {
        // isShown also requires every ancestor to be visible, so a view inside a hidden tab counts
        // as not shown.
        return a.findViewById(id).isShown();
    }
}
