/*
 * Drives UserTopicListActivity_ under Robolectric through its three lists: the signed-in user's
 * topics, the topics that user replied to, and another user's topics opened from a profile. Each
 * test first creates accounts, topics and comments over the server API with http. It then opens a
 * list by clicking through the account tab, or by building the activity from an intent, and reads
 * rows from the ListView inside the PullToRefreshListView. Row checks wait with waitFor, and
 * rebuild detaches and reattaches the list fragment to check that the rows come back with no
 * loading dialog. Two tests switch ForumTest to offline or slow, so the @After hook calls
 * ForumTest.online before the next test.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.kuaizhan.community.activity.CampaignActivity;
import com.sohu.kuaizhan.community.activity.PicShowActivity;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.activity.UserTopicListActivity_;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;

import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic lists of UserTopicListActivity: my topics, the topics I replied to, another user's topics. */
public class UserTopicListTest extends AppCase {

    /** Joins the forum and posts a topic there; returns its id. */
    static String post(String token, String forum, String content) throws Exception {
        http("PUT", API + "/forums/" + forum + "/users", null, token);
        return http("POST", API + "/forums/" + forum + "/topics", "content=" + enc(content), token)
                .getAsJsonObject().get("_id").getAsString();
    }

    /**
     * Comments on the topic as the token's user; the answer is thrown away, so a failed request
     * only shows up in later assertions.
     */
    static void comment(String token, String topic, String content) throws Exception {
        http("POST", API + "/topics/" + topic + "/comments", "content=" + enc(content), token);
    }

    /**
     * The layouts hold PullToRefreshListView wrappers; rows, counts and selection all work on the
     * inner ListView returned here.
     */
    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The number of topics in the list (without the loading header and footer rows). */
    static int count(ListView list) {
        // With one header row, one footer row and 30 topics, getCount is 32 and this gives 30.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of the topic rows showing, in order. */
    static List<String> rows(ListView list) {
        // Reads only the children the ListView has laid out, so rows scrolled off screen are left
        // out; myTopicsLoadByPagesAndRefresh scrolls to the end before reading the last row for
        // this reason.
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_topic_list_item_content);
            // Header and footer rows have no content TextView, and this null check skips them.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The view of the list's i-th topic row. */
    static View row(ListView list, int i) {
        idle();
        // Children are numbered from the first visible position, so the adapter position (headers
        // plus i) is shifted back by getFirstVisiblePosition. With one header, i = 0 and first
        // visible 0 this is child 1. A row that is off screen gives null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    static String title(Activity a) {
        // The activity must use a custom action bar view that holds this title TextView; otherwise
        // a null is dereferenced here and the call throws.
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.tv_forum_activity_actionbar_title)).getText().toString();
    }

    /** Opens "me" and one of its two lists. */
    Activity openFromMe(String token, int entry) throws Exception {
        Activity main = startSignedIn(token);
        click(main, R.id.tv_tab_account);
        // entry is R.id.my_topic_layout or R.id.my_reply_topic_layout in these tests.
        click(main, entry);
        return next(main);
    }

    /** She posts two topics in the chat forum and I reply to the second; returns my token. */
    String iRepliedToHer(String topicText) throws Exception {
        String her = register("13900000002", "secret2");
        // Her other topic is posted first, so topicText is her newest; listKindFollowsListType
        // expects her list as [topicText, 她的另一帖].
        post(her, forumId("闲聊灌水"), "她的另一帖");
        String topic = post(her, forumId("闲聊灌水"), topicText);
        String token = register("13900000001", "secret1");
        http("PUT", API + "/forums/" + forumId("闲聊灌水") + "/users", null, token);
        comment(token, topic, "路过");
        return token;
    }

    /** The system rebuilds the list's views (as it does for a fragment in the back stack or a pager). */
    static void rebuild(Activity a) {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        android.support.v4.app.Fragment list = fm.findFragmentById(R.id.rl_user_topic_list);
        // Detach tears down the fragment's views and attach recreates them, while the fragment
        // object stays. commitNow applies each transaction at once, so the attach runs after the
        // detach has finished.
        fm.beginTransaction().detach(list).commitNow();
        fm.beginTransaction().attach(list).commitNow();
        idle();
    }

    static boolean loading() {
        // True only while the most recent dialog is still showing; an older dialog left open
        // behind a newer, dismissed one is not seen.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @After
    public void realServices() throws Exception {
        ForumTest.online();
    }

    static PopupWindow popup() {
        // The latest PopupWindow Robolectric recorded for the application, which is the menu the
        // last row click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void choose(PopupWindow menu, int item) {
        ListView items = menu.getContentView().findViewById(R.id.lv_menu);
        // The item is clicked on the menu's ListView directly, with position and id both set to
        // item. In these tests item 0 shields a topic and item 1 deletes it, as the toasts they
        // wait for show.
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    @Test
    public void listKindFollowsListType() throws Exception {
        String token = iRepliedToHer("她的话题");
        post(token, forumId("闲聊灌水"), "我的话题");

        Activity main = startSignedIn(token);
        click(main, R.id.tv_tab_account);
        click(main, R.id.my_topic_layout);
        Activity mine = next(main);
        assertEquals(UserTopicListActivity_.class, mine.getClass());
        assertEquals("我发表的话题", title(mine));
        waitFor(() -> rows(list(mine, R.id.ptr_my_topic_list)).equals(List.of("我的话题")));
        // Once the views are rebuilt, the same rows must show at once, with no loading dialog
        // open.
        rebuild(mine);
        assertEquals(List.of("我的话题"), rows(list(mine, R.id.ptr_my_topic_list)));
        assertFalse(loading());
        mine.finish();

        click(main, R.id.my_reply_topic_layout);
        Activity replied = next(main);
        assertEquals("我回复过的话题", title(replied));
        ListView repliedList = list(replied, R.id.ptr_reply_list);
        waitFor(() -> rows(repliedList).equals(List.of("她的话题")));
        rebuild(replied);
        assertEquals(List.of("她的话题"), rows(list(replied, R.id.ptr_reply_list)));
        assertFalse(loading());
        // The ListView is looked up again after rebuild rather than reusing repliedList, since the
        // rebuilt fragment may have made new views.
        ListView rebuilt = list(replied, R.id.ptr_reply_list);

        // Tapping the author name on her topic opens her profile; that profile's my_topic_layout
        // then opens her topic list.
        row(rebuilt, 0).findViewById(R.id.tv_topic_list_item_username).performClick();
        Activity profile = next(replied);
        click(profile, R.id.my_topic_layout);
        Activity theirs = next(profile);
        // The list started from a profile carries list_type 1116, the same value
        // aFailedRefreshEndsAndTheNextPullLoads uses to open another user's list directly.
        assertEquals(1116, theirs.getIntent().getIntExtra("list_type", 0));
        assertEquals("用户0002 发表的话题", title(theirs));
        // Newest first: 她的话题 was posted after 她的另一帖 in iRepliedToHer.
        waitFor(() -> rows(list(theirs, R.id.ptr_other_topic_list)).equals(List.of("她的话题", "她的另一帖")));
        rebuild(theirs);
        assertEquals(List.of("她的话题", "她的另一帖"), rows(list(theirs, R.id.ptr_other_topic_list)));
        assertFalse(loading());
    }

    /** A refresh that fails stops turning, and the next pull loads the list again. */
    @Test
    public void aFailedRefreshEndsAndTheNextPullLoads() throws Exception {
        String her = register("13900000002", "secret2");
        post(her, forumId("闲聊灌水"), "她的话题");
        String token = register("13900000001", "secret1");
        post(token, forumId("闲聊灌水"), "我的话题");
        Activity mine = openFromMe(token, R.id.my_topic_layout);
        waitFor(() -> rows(list(mine, R.id.ptr_my_topic_list)).equals(List.of("我的话题")));
        pullFailsThenLoads(mine, R.id.ptr_my_topic_list, List.of("我的话题"));

        User she = new User();
        // Another user's list is built as the profile builds it: list_type 1116 plus a parceled
        // User with her id, read from /me with her token, and her nick.
        she.id = http("GET", API + "/me", null, her).getAsJsonObject().get("_id").getAsString();
        she.nick = "用户0002";
        Intent theirs = new Intent(mine, UserTopicListActivity_.class).putExtra("list_type", 1116).putExtra("user", Parcels.wrap(she));
        // The activity is built directly from the intent rather than through a click, so the same
        // pull check also runs on the other-user list.
        Activity other = org.robolectric.Robolectric.buildActivity(UserTopicListActivity_.class, theirs).setup().get();
        waitFor(() -> rows(list(other, R.id.ptr_other_topic_list)).equals(List.of("她的话题")));
        pullFailsThenLoads(other, R.id.ptr_other_topic_list, List.of("她的话题"));
    }

    static void pullFailsThenLoads(Activity a, int id, List<String> rows) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
        ForumTest.offline();
        // Toasts are cleared so that the wait only matches the no-network toast of this pull, not
        // an earlier one.
        ShadowToast.reset();
        // With false the library starts the refresh at once, with no scroll animation first.
        ptr.setRefreshing(false);
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.toast_no_network_error)));
        // The refresh must have ended even though the load failed; the second setRefreshing below
        // can only load the rows once this one is over.
        assertFalse(ForumTest.refreshing(ptr));
        ForumTest.online();
        ptr.setRefreshing(false);
        waitFor(() -> rows(list(a, id)).equals(rows));
    }

    @Test
    public void myTopicsLoadByPagesAndRefresh() throws Exception {
        String token = register("13900000001", "secret1");
        String chat = forumId("闲聊灌水");
        // 31 topics is one more than the 30 rows the first load shows, so exactly one topic is
        // left for the second page.
        for (int i = 1; i <= 31; i++) post(token, chat, "话题" + i);
        Activity a = openFromMe(token, R.id.my_topic_layout);
        ListView lv = list(a, R.id.ptr_my_topic_list);
        waitFor(() -> count(lv) == 30);
        // The first page is newest first, so 话题31 leads.
        assertEquals("话题31", rows(lv).get(0));

        // Selecting the last row scrolls to the end, which is what makes the list load the next
        // page, as the wait for 31 rows shows.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> count(lv) == 31);
        // The list is scrolled again so the newly added row is laid out; rows reads only visible
        // children.
        lv.setSelection(lv.getCount() - 1);
        List<String> shown = rows(lv);
        assertEquals("话题1", shown.get(shown.size() - 1));

        post(token, chat, "新话题");
        lv.setSelection(0);
        ((PullToRefreshListView) a.findViewById(R.id.ptr_my_topic_list)).setRefreshing(false);
        // A pull refresh replaces the list with the first page. There are 32 topics now, so the 31
        // rows become 30: 新话题, then 话题31 down to 话题3.
        waitFor(() -> count(lv) == 30 && rows(lv).get(0).equals("新话题"));

        // A pull while the next page is still on its way: that page's answer is not added.
        ForumTest.slow(com.sohu.kuaizhan.community.network.TopicNetwork.class);
        // The end of the list is reached, so a next-page request starts under the slowed
        // TopicNetwork. 100 ms of looper time pass so that it is under way before the pull.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        lv.setSelection(0);
        ((PullToRefreshListView) a.findViewById(R.id.ptr_my_topic_list)).setRefreshing(false);
        waitFor(() -> count(lv) > 0);
        // Both real time and looper time are let pass, so the slowed page answer has come in. The
        // list must still hold only the refreshed first page.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals(30, count(lv));
        assertEquals("新话题", rows(lv).get(0));
    }

    @Test
    public void noTopicsShowsTheEmptyImage() throws Exception {
        Activity a = openFromMe(register("13900000001", "secret1"), R.id.my_topic_layout);
        // A new account has no topics, so the empty image must show and the list must hold no
        // topic rows.
        waitFor(() -> a.findViewById(R.id.iv_user_no_topics).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list(a, R.id.ptr_my_topic_list)));
    }

    @Test
    public void myTopicRowActions() throws Exception {
        String token = register("13900000001", "secret1");
        String chat = forumId("闲聊灌水");
        String first = post(token, chat, "第一帖");
        // second is posted last, so it is row 0 (newest first) and 第一帖 is row 1.
        String second = post(token, chat, "第二帖");
        Activity a = openFromMe(token, R.id.my_topic_layout);
        ListView lv = list(a, R.id.ptr_my_topic_list);
        waitFor(() -> rows(lv).size() == 2);

        row(lv, 0).findViewById(R.id.tv_topic_list_item_content).performClick();
        // Robolectric only records the started intent here; the next screen is not actually
        // created.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, opened.getStringExtra("topic_id"));

        row(lv, 0).findViewById(R.id.iv_topic_list_item_user_logo).performClick();
        opened = shadowOf(a).getNextStartedActivity();
        assertEquals(UserActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals("用户0001", ((User) Parcels.unwrap(opened.getParcelableExtra("user"))).nick);

        row(lv, 0).findViewById(R.id.ll_topic_list_item_upvote).performClick();
        waitFor(() -> ((TextView) row(lv, 0).findViewById(R.id.tv_topic_list_item_upvote_count)).getText().toString().equals("1"));
        // The server's upvote count must also be 1, not only the number shown in the row.
        assertEquals(1, http("GET", API + "/topics/" + second, null, token).getAsJsonObject()
                .getAsJsonObject("counts").get("upvotes").getAsInt());

        row(lv, 0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share dialog is dismissed so it does not stay open as the latest dialog for later
        // steps.
        ShadowDialog.getLatestDialog().dismiss();

        row(lv, 1).findViewById(R.id.iv_topic_list_item_more).performClick();
        choose(popup(), 1);
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(List.of("第二帖"), rows(lv));
        // After the delete, a GET of the topic answers with code 20500 instead of the topic.
        assertEquals(20500, http("GET", API + "/topics/" + first, null, token).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void quickCommentFromTheRepliedList() throws Exception {
        Activity a = openFromMe(iRepliedToHer("她的话题"), R.id.my_reply_topic_layout);
        ListView lv = list(a, R.id.ptr_reply_list);
        waitFor(() -> rows(lv).size() == 1);
        // The comment icon opens the input area on this same activity, where the text is typed and
        // sent.
        row(lv, 0).findViewById(R.id.iv_comment).performClick();
        idle();
        type(a, R.id.et_input_area, "再来一句");
        a.findViewById(R.id.bt_send).performClick();
        waitFor(() -> "发送成功".equals(toast()));
        idle();
        // With 路过 from iRepliedToHer, the topic now has two comments; the row shows the new one in
        // its second comment slot.
        assertEquals("再来一句", ((TextView) row(lv, 0).findViewById(R.id.tv_comment_two_content)).getText().toString());
        // The Topic is read from the adapter at the first position after the headers, to get its
        // id for the server check.
        Topic topic = (Topic) lv.getItemAtPosition(lv.getHeaderViewsCount());
        assertEquals(2, http("GET", API + "/topics/" + topic.id + "/comments", null, null).getAsJsonArray().size());
    }

    @Test
    public void shieldFromTheRepliedList() throws Exception {
        String token = iRepliedToHer("她的话题");
        Activity a = openFromMe(token, R.id.my_reply_topic_layout);
        ListView lv = list(a, R.id.ptr_reply_list);
        waitFor(() -> rows(lv).size() == 1);
        row(lv, 0).findViewById(R.id.iv_topic_list_item_more).performClick();
        choose(popup(), 0);
        waitFor(() -> "屏蔽成功".equals(toast()));
        assertEquals(List.of(), rows(lv));
        // The server agrees: for me, the /me/topics query with relation=140 now returns no topic.
        assertEquals(0, http("GET", API + "/me/topics?relation=140", null, token).getAsJsonArray().size());
    }

    /** Signs in as a seeded member (imported without a password) by setting one; returns the token. */
    String seededMember(String mobile) throws Exception {
        // Asks for an SMS code, then resets the password with the code server.smsCode gives for
        // that mobile, so a seeded member who has no password can sign in. The token is read from
        // data.access_token of the reset answer.
        http("POST", "https://passport.community.example/main/api/sms", "mobile=" + mobile, null);
        return http("POST", "https://passport.community.example/main/api/app/pwd_reset", "mobile=" + mobile
                + "&password=secret&veri_code=" + server.smsCode(mobile), null)
                .getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
    }

    /**
     * A null title skips the title check; the picture-show row passes null, so only the screen it
     * opens is checked.
     */
    static void assertOpens(Activity list, View row, int id, Class<?> screen, String title) {
        row.findViewById(id).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The tapped topic travels parceled under the topic extra.
        if (title != null) assertEquals(title, ((Topic) Parcels.unwrap(opened.getParcelableExtra("topic"))).title);
    }

    @Test
    public void campaignAndPicShowRowsOpen() throws Exception {
        String token = seededMember("13800000001"); // 站长: a campaign and a picture show in the seed
        // Each of my topics whose form_id is ACTIVITY gets a comment, so the campaign also appears
        // in my replied list, where exactly one row is expected.
        for (JsonElement t : http("GET", API + "/me/topics", null, token).getAsJsonArray()) {
            if (t.getAsJsonObject().get("form_id").getAsString().equals("ACTIVITY")) comment(token, t.getAsJsonObject().get("_id").getAsString(), "报名从速");
        }
        Activity main = startSignedIn(token);
        click(main, R.id.tv_tab_account);
        click(main, R.id.my_topic_layout);
        Activity mine = next(main);
        ListView lv = list(mine, R.id.ptr_my_topic_list);
        // This seeded member has three topics; row 0 is the picture show and row 1 the campaign,
        // by their order in the list.
        waitFor(() -> count(lv) == 3);
        assertOpens(mine, row(lv, 0), R.id.pic_show_item_container, PicShowActivity.class, null);
        assertOpens(mine, row(lv, 1), R.id.campaign_item_container, CampaignActivity.class, "周末线下聚会");
        mine.finish();

        click(main, R.id.my_reply_topic_layout);
        Activity replied = next(main);
        ListView rl = list(replied, R.id.ptr_reply_list);
        waitFor(() -> count(rl) == 1);
        assertOpens(replied, row(rl, 0), R.id.campaign_item_container, CampaignActivity.class, "周末线下聚会");
    }
}
