/*
 * Drives the topic screen, the topic rows of the forum list and the image browser under
 * Robolectric, against the server at ForumTest.API. Each test first builds its data over HTTP: it
 * registers users, joins 闲聊灌水, and posts topics, comments or uploaded pictures. It then walks the
 * screens the way a user would: forum, then topic, then user or chat. It asserts on joined row
 * texts, toasts, dialogs and popups, and cross-checks what the server now holds. The static
 * helpers wait for background loads before reading rows, because list contents arrive
 * asynchronously. ForumTest and PublishTest hold static switches that some tests change, so every
 * test is followed by realServices.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.LoginActivity_;
import com.sohu.kuaizhan.community.activity.TopicActivity;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.adapter.CommentListAdapter;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.sohu.kuaizhan.community.ForumTest.API;
import static com.sohu.kuaizhan.community.ForumTest.action;
import static com.sohu.kuaizhan.community.ForumTest.forumId;
import static com.sohu.kuaizhan.community.ForumTest.list;
import static com.sohu.kuaizhan.community.ForumTest.openForum;
import static com.sohu.kuaizhan.community.ForumTest.postAsOther;
import static com.sohu.kuaizhan.community.ForumTest.rows;
import static com.sohu.kuaizhan.community.ForumTest.shows;
import static com.sohu.kuaizhan.community.ForumTest.tap;
import static com.sohu.kuaizhan.community.ForumTest.texts;
import static com.sohu.kuaizhan.community.ForumTest.topics;
import static com.sohu.kuaizhan.community.ForumTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 5 to 7: a topic and its comments, the actions of a topic row, the image browser. */
@Config(qualifiers = "w360dp-h1200dp")
public class TopicTest extends AppCase {

    /**
     * Runs after every test because ForumTest.slow and PublishTest.storage change static state
     * that would otherwise carry into the next test.
     */
    @After
    public void realServices() throws Exception {
        ForumTest.online();
        PublishTest.forgetCard();
    }

    /**
     * Posts a form-encoded comment and returns the server's JSON object, whose "_id" the tests
     * keep. A null parentId sends no parent_id field, which makes a top-level comment. A comment
     * id turns the post into a reply to that comment.
     */
    static JsonObject comment(String token, String topicId, String content, String parentId) throws Exception {
        return http("POST", API + "/topics/" + topicId + "/comments",
                "content=" + enc(content) + (parentId == null ? "" : "&parent_id=" + parentId), token).getAsJsonObject();
    }

    /**
     * Fetches one topic as the given user, so that per-user fields such as is_upvoted are filled.
     * Tests read counts.upvotes, counts.replies, is_upvoted, or the error code returned after a
     * deletion.
     */
    static JsonObject topic(String id, String token) throws Exception {
        return http("GET", API + "/topics/" + id, null, token).getAsJsonObject();
    }

    /** Opens the topic whose row shows this text, from the forum screen. */
    static Activity openTopic(Activity forum, String text) throws Exception {
        tap(forum, text);
        // next returns the activity started by the tap, which must be the generated
        // TopicActivity_.
        Activity topic = next(forum);
        assertEquals(TopicActivity_.class, topic.getClass());
        return topic;
    }

    /** The comment rows of a topic screen, once at least n are shown. */
    static List<String> comments(Activity topic, int n) throws Exception {
        // The adapter holds the topic itself before the comments, so n comments need n + 1 items
        // beyond the header views. For example, n = 2 waits for 3 items. Contents are also
        // required because the texts are filled in later than the rows appear.
        ListView list = list(topic, R.id.ptr_comment_list);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() >= n + 1 && contentsShown(list));
        List<String> rows = rows(list);
        return rows.subList(1, rows.size()); // the topic header comes first
    }

    /** Whether the comment texts (set in the background) are on the rows. */
    static boolean contentsShown(ListView list) {
        // Pending main-looper work runs first, so that rows bound just now are counted. Only
        // children currently on screen are checked, and any shown content view with empty text
        // means loading is not finished.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (View v : byId(list.getChildAt(i), R.id.tv_topic_comment_content)) {
                if (((TextView) v).getText().length() == 0) return false;
            }
        }
        return true;
    }

    /**
     * Searches depth-first and includes the root itself. Views that are not shown are left out, so
     * an empty result means the id is either absent or hidden.
     */
    static List<View> byId(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(byId(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }


    /** The row of a list on screen that shows this text. */
    static View row(ListView list, String text) {
        // Only rows laid out on screen are searched, so the list may need scrolling first. It
        // never returns null: a missing row fails with an AssertionError.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!withText(list.getChildAt(i), text).isEmpty()) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view with this id in the row showing the text. */
    static void tapIn(ListView list, String text, int id) {
        // Only the first matching view is tapped. performClick returns true only when a click
        // listener ran, so the assertion also proves that the view is wired.
        List<View> views = byId(row(list, text), id);
        assertFalse("no view " + id + " in the row of " + text, views.isEmpty());
        assertTrue(views.get(0).performClick());
        idle();
    }

    /** Opens the emotion keyboard of the input bar and picks its first emotion; returns its code. */
    static String pickEmotion(Activity a) throws Exception {
        // The first emotion on the keyboard is assumed to be the first entry of
        // EmotionUtil.emojiDefaultList, and that entry's code is what the input should receive.
        click(a, R.id.iv_input_emotion);
        waitFor(() -> !byId(a.getWindow().getDecorView(), R.id.emotion_item).isEmpty());
        assertTrue(byId(a.getWindow().getDecorView(), R.id.emotion_item).get(0).performClick());
        idle();
        return com.sohu.kuaizhan.community.util.EmotionUtil.emojiDefaultList.get(0);
    }

    String joinedUser(String mobile) throws Exception {
        // The password suffix is the mobile number from index 10 on, so "13900000003" gives
        // "secret3". The PUT with an empty body then joins the user to 闲聊灌水.
        String token = register(mobile, "secret" + mobile.substring(10));
        http("PUT", API + "/forums/" + forumId("闲聊灌水") + "/users", "", token);
        return token;
    }


    /** A small real PNG picture. */
    static byte[] png(int w, int h) throws Exception {
        // An RGB image of the requested size, encoded by ImageIO, so the bytes form a PNG that
        // image loaders can decode.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Uploads a picture as another phone would (POST /me/upload); returns its URL. */
    static String upload(String token, byte[] picture) throws Exception {
        // Builds the multipart body by hand with the boundary "xyz" and sends the token as the
        // access_token cookie. The body has one part named file, and the closing "--xyz--" line
        // ends it. The uploaded URL is read from the "data" field of the JSON reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(API + "/me/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "access_token=" + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes("UTF-8"));
            o.write(picture);
            o.write("\r\n--xyz--\r\n".getBytes("UTF-8"));
        }
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8"))
                .getAsJsonObject().get("data").getAsString();
    }

    /** Another user posts a topic with these pictures in 闲聊灌水. */
    static void postPictures(String token, String content, String... urls) throws Exception {
        String forum = forumId("闲聊灌水");
        // The user joins the forum first so that the post is accepted. Each URL is then added as a
        // repeated attachment_urls field, in the order given.
        http("PUT", API + "/forums/" + forum + "/users", "", token);
        StringBuilder form = new StringBuilder("content=" + enc(content));
        for (String url : urls) form.append("&attachment_urls=").append(enc(url));
        http("POST", API + "/forums/" + forum + "/topics", form.toString(), token);
    }

    // ---------------------------------------------------------------- job 5: a topic

    @Test
    public void aTopicShowsItsHeaderAndItsCommentsWithFloorsAndQuotes() throws Exception {
        // User 2 posts. User 3 joins and comments "沙发". User 2 then replies to that comment with
        // "谢谢". The signed-in user 1 only reads.
        String other = register("13900000002", "secret2");
        String third = register("13900000003", "secret3");
        JsonObject t = postAsOther(other, "早上好[大笑]");
        String forum = forumId("闲聊灌水");
        http("PUT", API + "/forums/" + forum + "/users", "", third);
        String first = comment(third, t.get("_id").getAsString(), "沙发", null).get("_id").getAsString();
        comment(other, t.get("_id").getAsString(), "谢谢", first);
        Activity forumScreen = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        topics(forumScreen);
        ForumTest.slow(ForumNetwork.class); // the forum of the topic answers after its comments would

        Activity topic = openTopic(forumScreen, "早上好[大笑]");
        List<String> rows = comments(topic, 2);
        // The second visible child of the list holds the topic header. Its joined texts must show
        // the author, the content and a zero count.
        String header = texts(list(topic, R.id.ptr_comment_list).getChildAt(1));
        assertTrue(header, header.contains("用户0002|") && header.contains("早上好[大笑]") && header.contains("|0|"));
        assertTrue(shows(topic, "闲聊灌水"));
        assertEquals(2, rows.size());
        // The newest comment comes first and carries 1楼. A reply also shows its parent as "author
        // : |content".
        assertTrue(rows.get(0), rows.get(0).contains("用户0002|1楼|") && rows.get(0).contains("谢谢|用户0003 : |沙发|"));
        assertTrue(rows.get(1), rows.get(1).contains("用户0003|2楼|") && rows.get(1).contains("沙发|"));
        // A top-level comment has no quoted parent, so its row never contains " : ".
        assertFalse(rows.get(1), rows.get(1).contains(" : "));
        ListView list = list(topic, R.id.ptr_comment_list);
        // The adapter order must match the row order: position header count + 1 is the newest
        // comment, because header count + 0 is the topic.
        assertEquals("谢谢", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).content);
        assertEquals("沙发", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).content);
    }

    @Test
    public void theUserUpvotesAndUnUpvotesTheTopic() throws Exception {
        // The user joins the forum before opening the topic, and comments(topic, 0) waits until
        // the topic itself has loaded.
        JsonObject t = postAsOther(register("13900000002", "secret2"), "点个赞吧");
        String me = register("13900000001", "secret1");
        http("PUT", API + "/forums/" + forumId("闲聊灌水") + "/users", "", me);
        Activity forum = openForum(startSignedIn(me), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "点个赞吧");
        comments(topic, 0);
        TextView count = (TextView) topic.findViewById(R.id.tv_comment_list_header_upvote_count);

        // Each tap toggles the vote. The test waits for the header count on screen, then checks
        // the server's counts.upvotes and is_upvoted fields.
        click(topic, R.id.iv_comment_list_header_upvote);
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals(1, topic(t.get("_id").getAsString(), me).getAsJsonObject("counts").get("upvotes").getAsInt());

        click(topic, R.id.iv_comment_list_header_upvote);
        waitFor(() -> "0".equals(count.getText().toString()));
        assertFalse(topic(t.get("_id").getAsString(), me).get("is_upvoted").getAsBoolean());

        // closing the topic takes its reply bar off the bus
        java.lang.reflect.Field field = TopicActivity.class.getDeclaredField("commentListAdapter");
        field.setAccessible(true);
        Object adapter = field.get(topic);
        field = CommentListAdapter.class.getDeclaredField("inputController");
        field.setAccessible(true);
        Object input = field.get(adapter);
        assertTrue(EventBus.getDefault().isRegistered(input));
        // Pause, stop and destroy are driven in the real order, and the input controller must have
        // left the default EventBus by the end.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(topic);
        system.callActivityOnStop(topic);
        system.callActivityOnDestroy(topic);
        assertFalse(EventBus.getDefault().isRegistered(input));
    }

    @Test
    public void anOldTopicShowsItsYearAndEmotionsAfterAnUnknownTag() {
        // 400 days back always falls in an earlier calendar year, since 400 > 366. The format must
        // therefore include the year.
        Date lastYear = new Date(System.currentTimeMillis() - 400 * 86400000L);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(lastYear), TimeUtils.format(lastYear));

        SpannableStringBuilder header = new SpannableStringBuilder("早安");
        // [早安] is expected not to match any emotion, and only [大笑] becomes an ImageSpan. A count
        // of one shows that the scan goes on past the unknown tag.
        EmotionUtil.replace(RuntimeEnvironment.getApplication(), "[早安][大笑]", 20, header, 2);
        assertEquals(1, header.getSpans(0, header.length(), ImageSpan.class).length);
    }

    @Test
    public void theUserRepliesToACommentWithAnEmotionAndAnEmptyCommentIsRefused() throws Exception {
        String other = register("13900000002", "secret2");
        String third = joinedUser("13900000003");
        String t = postAsOther(other, "求助帖").get("_id").getAsString();
        String first = comment(third, t, "先顶一下", null).get("_id").getAsString();
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "求助帖");
        ListView list = list(topic, R.id.ptr_comment_list);
        comments(topic, 1);

        // Sending with an empty input must be refused with a toast, before any request is made.
        click(topic, R.id.bt_send);
        assertEquals("评论不能为空", toast());
        type(topic, R.id.et_input_area, "我也来");
        click(topic, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        String topicReply = comments(topic, 2).get(0);
        // The user's own top-level comment becomes the newest row, floor 1, and ends with its
        // text, with no quoted parent.
        assertTrue(topicReply, topicReply.startsWith("用户0001|1楼|") && topicReply.endsWith("|我也来|"));
        // Clears the recorded toasts so that the next wait for "发送成功" cannot match the toast from
        // the first send.
        ShadowToast.reset();

        // Tapping a comment's icon makes the input reply to that comment, and the hint names that
        // comment's author.
        tapIn(list, "先顶一下", R.id.iv_topic_comment_icon);
        EditText input = (EditText) topic.findViewById(R.id.et_input_area);
        assertEquals("回复用户0003的评论：", input.getHint().toString());
        type(topic, R.id.et_input_area, "谢谢");
        click(topic, R.id.iv_input_emotion);      // emotions, then pictures: the next emotion tap shows the emotions
        click(topic, R.id.iv_input_image);
        String code = pickEmotion(topic);
        // The emotion code is appended after the typed text, not put in place of it.
        assertEquals("谢谢" + code, input.getText().toString());

        click(topic, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        List<String> rows = comments(topic, 3);
        assertTrue(rows.get(0), rows.get(0).contains("用户0001|1楼|") && rows.get(0).contains("谢谢" + code + "|用户0003 : |先顶一下|"));
        // Comments come newest first, so item 0 is the reply just sent, and its parent_id must be
        // user 3's comment.
        JsonObject reply = http("GET", API + "/topics/" + t + "/comments", null, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(first, reply.get("parent_id").getAsString());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theTopicMenuSharesAndShieldsThenTheForumOpensWithoutTheTopic() throws Exception {
        postAsOther(register("13900000002", "secret2"), "不想看到的帖子");
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "不想看到的帖子");
        comments(topic, 0);

        // The extend action opens a popup menu, which the test finds as the application's latest
        // popup window.
        action(topic, R.id.topic_detail_extend);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("分享|屏蔽|", texts(menu.getContentView()));
        tap(menu.getContentView(), "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && !withText(share.getWindow().getDecorView(), "分享到").isEmpty());
        share.dismiss();

        // The same menu reference is used again after the action is opened a second time.
        action(topic, R.id.topic_detail_extend);
        tap(menu.getContentView(), "屏蔽");
        waitFor(() -> ShadowToast.showedToast("屏蔽成功！"));
        // Shielding from the topic screen finishes it and opens ForumActivity_.
        Activity shown = next(topic);
        assertEquals(ForumActivity_.class, shown.getClass());
        assertTrue(topic.isFinishing());
        List<String> rows = rows(topics(shown));
        // Three other topics are expected to remain in the forum once the shielded topic is gone.
        assertEquals(3, rows.size());
        assertFalse(rows.toString().contains("不想看到的帖子"));
    }

    @Test
    public void aSignedOutUserOpeningATopicIsSentToSignInWithoutAnError() throws Exception {
        String id = postAsOther(register("13900000002", "secret2"), "推送来的话题").get("_id").getAsString();
        // The screen is opened straight from an Intent that carries only topic_id, as a
        // notification would open it, with no token set in this test.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TopicActivity_.class).putExtra("topic_id", id);
        Activity topic = Robolectric.buildActivity(TopicActivity_.class, push).setup().get();
        assertEquals(LoginActivity_.class, next(topic).getClass());
        // Waits a second and drains the looper so that any late failure from the topic request
        // would have shown a toast. No toast may appear.
        Thread.sleep(1000);
        idle();
        assertNull(toast());
    }

    /** Left (the home key) while loading or refreshing: the topic finishes both when it shows again. */
    @Test
    public void leftWhileLoadingTheTopicFinishesOnReturn() throws Exception {
        String other = register("13900000002", "secret2");
        String id = postAsOther(other, "走开再回来").get("_id").getAsString();
        // Sets the token directly rather than through startSignedIn, because the screen is built
        // by hand with an ActivityController.
        AccountNetwork.setAccessToken(register("13900000001", "secret1"));
        ForumTest.slow(ForumNetwork.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity_.class).putExtra("topic_id", id);
        ActivityController<TopicActivity_> screen = Robolectric.buildActivity(TopicActivity_.class, intent).setup();
        Activity topic = screen.get();
        // ForumNetwork is slowed, so the forum request is still pending when the screen stops.
        // runFor then lets it finish while the screen is hidden.
        screen.pause().stop(); // before the topic's forum has come
        runFor(1500);
        screen.restart().resume();
        comments(topic, 0);

        // The comment arrives on the server only, so the screen can see it only through the
        // refresh started below.
        comment(other, id, "走开时来的", null);
        PullToRefreshListView ptr = (PullToRefreshListView) topic.findViewById(R.id.ptr_comment_list);
        // Starts a pull-to-refresh without scrolling. The screen is then left while that refresh
        // is in flight.
        ptr.setRefreshing(false);
        screen.pause().stop();
        runFor(1500);
        screen.restart().resume();
        assertTrue(comments(topic, 1).get(0).contains("走开时来的"));
        // After coming back, the list must show the new comment and must have left the refreshing
        // state.
        assertFalse(ForumTest.refreshing(ptr));
    }

    @Test
    public void commentsComeThirtyAPageAndTheNextPageLoadsAtTheEnd() throws Exception {
        String other = register("13900000002", "secret2");
        String t = postAsOther(other, "长帖").get("_id").getAsString();
        // 31 comments make one full page of 30 plus one more. Comment i = 1 is the oldest.
        for (int i = 1; i <= 31; i++) comment(other, t, "第" + i + "条", null);
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        topics(forum);
        ListView list = list(openTopic(forum, "长帖"), R.id.ptr_comment_list);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 31); // the topic and 30 comments

        // Selecting the last item reaches the end of the list, which loads the next page. That
        // page brings the one remaining comment, for 32 items in all.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 32);
        list.setSelection(list.getCount() - 1);
        // Rows are newest first with increasing floors, so the oldest comment, 第1条, is last and
        // sits at 31楼.
        waitFor(() -> texts(list.getChildAt(list.getChildCount() - 1)).matches(".*\\|31楼\\|.*\\|第1条\\|"));
    }

    @Test
    public void aNonMemberMustJoinBeforeReplyingAndThenCan() throws Exception {
        String other = register("13900000002", "secret2");
        String t = postAsOther(other, "欢迎新人").get("_id").getAsString();
        comment(other, t, "自己顶", null);
        // User 1 is registered but never joins 闲聊灌水, so a reply must first ask them to join.
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "欢迎新人");
        ListView list = list(topic, R.id.ptr_comment_list);
        comments(topic, 1);

        tapIn(list, "自己顶", R.id.iv_topic_comment_icon);
        // Instead of aiming the input at the comment, the tap shows a join dialog, and its 立即加入
        // button joins the forum.
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join.isShowing());
        tap(join.getWindow().getDecorView(), "立即加入");
        waitFor(() -> ShadowToast.showedToast("加入成功"));

        // Once the user has joined, the same tap targets the comment, as the hint shows.
        tapIn(list, "自己顶", R.id.iv_topic_comment_icon);
        assertEquals("回复用户0002的评论：", ((EditText) topic.findViewById(R.id.et_input_area)).getHint().toString());
    }

    @Test
    public void theUserRepliesWithAPhotoFromTheImageKeyboard() throws Exception {
        // External storage is reported as mounted so that the photo screen can store a picture.
        PublishTest.storage(android.os.Environment.MEDIA_MOUNTED);
        postAsOther(register("13900000002", "secret2"), "晒个图");
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "晒个图");
        ListView list = list(topic, R.id.ptr_comment_list);
        comments(topic, 0);

        click(topic, R.id.iv_input_image);
        click(topic, R.id.iv_keyboard_add_image);
        Activity photo = next(topic);
        assertEquals(com.sohu.kuaizhan.community.activity.PhotoActivity_.class, photo.getClass());
        // The photo is taken on PhotoActivity_ and its result is handed back to the topic. The
        // visible delete icon shows that a picture is attached to the input.
        PublishTest.takePhoto(photo);
        PublishTest.result(photo, topic);
        assertTrue(topic.findViewById(R.id.iv_image_keyboard_delete).isShown());

        click(topic, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        // Two items means the topic plus the new reply, and exactly one attachment image must show
        // in the list.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 2);
        assertEquals(1, byId(list, R.id.iv_topic_comment_attachment_image).size());
    }

    // ---------------------------------------------------------------- job 6: a topic row

    @Test
    public void fromATopicRowTheUserUpvotesCommentsSharesAndOpensTheAuthorAndTheTopic() throws Exception {
        String t = postAsOther(register("13900000002", "secret2"), "列表里的话题").get("_id").getAsString();
        String me = joinedUser("13900000001");
        Activity forum = openForum(startSignedIn(me), "闲聊灌水");
        ListView list = topics(forum);

        // Upvoting from the row updates the count in that row in place. The test checks the row's
        // "|1|" and the server's is_upvoted.
        tapIn(list, "列表里的话题", R.id.ll_topic_list_item_upvote);
        waitFor(() -> row(list, "列表里的话题") != null && texts(row(list, "列表里的话题")).contains("|1|"));
        assertTrue(topic(t, me).get("is_upvoted").getAsBoolean());

        // The comment icon of a row uses the forum screen's own input bar. The new comment then
        // shows in the row's comment preview.
        tapIn(list, "列表里的话题", R.id.iv_comment);
        type(forum, R.id.et_input_area, "路过");
        click(forum, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        waitFor(() -> texts(row(list, "列表里的话题")).contains("用户0001 : |路过|"));
        assertEquals(1, topic(t, me).getAsJsonObject("counts").get("replies").getAsInt());

        tapIn(list, "列表里的话题", R.id.iv_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.dismiss();

        tapIn(list, "列表里的话题", R.id.tv_topic_list_item_username);
        Activity user = next(forum);
        assertEquals(UserActivity_.class, user.getClass());
        // The user screen receives the author as a Parcels-wrapped "user" extra, and its nick must
        // be that of user 2.
        assertEquals("用户0002", ((com.sohu.kuaizhan.community.model.User) org.parceler.Parcels.unwrap(
                user.getIntent().getParcelableExtra("user"))).nick);

        tapIn(list, "列表里的话题", R.id.tv_topic_list_item_content);
        Activity topic = next(forum);
        // Tapping the content opens the topic by its id, and the comment just posted from the row
        // shows there.
        assertEquals(t, topic.getIntent().getStringExtra("topic_id"));
        assertTrue(comments(topic, 1).get(0).contains("路过"));
    }

    @Test
    public void aCommentFromARowOfTheSecondPageIsPostedAndTheListReloads() throws Exception {
        String other = register("13900000002", "secret2");
        String t = postAsOther(other, "话题1").get("_id").getAsString();
        // 话题1 is posted first, so it is the oldest, and it lands on the second page of the forum
        // list.
        for (int i = 2; i <= 30; i++) postAsOther(other, "话题" + i);
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        ListView list = topics(forum);
        list.setSelection(list.getCount() - 1);
        // After scrolling to the end the list holds 33 topics. The first page has 30, and the
        // second page brings the rest.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 33);
        list.setSelection(list.getCount() - 1);

        tapIn(list, "话题1", R.id.iv_comment);
        type(forum, R.id.et_input_area, "第二页的回复");
        click(forum, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        // A comment sent from a second-page row reloads the list from the start, so only the first
        // page of 30 remains.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 30); // the first page again
        assertEquals(1, topic(t, other).getAsJsonObject("counts").get("replies").getAsInt());
    }

    @Test
    public void aTopicShieldedWhileTheListScrollsIsTheOneThatGoes() throws Exception {
        String other = register("13900000002", "secret2");
        for (int i = 1; i <= 30; i++) postAsOther(other, "话题" + i);
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        ListView list = topics(forum);
        // TopicNetwork is slowed so that the shield result arrives only after the rows have been
        // recycled by scrolling.
        ForumTest.slow(TopicNetwork.class);

        tapIn(list, "话题29", R.id.iv_topic_list_item_more);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "屏蔽");
        // Row views are reused while scrolling, so the result must remove the topic that was
        // tapped, not whatever the row shows when the result arrives.
        for (int p = 3; p < 12; p++) { // scrolled on, the row's view now shows a topic further down
            list.setSelection(p);
            idle();
        }
        waitFor(() -> ShadowToast.showedToast("屏蔽成功"));
        List<String> left = new ArrayList<>();
        // Reads the adapter items instead of the visible rows, so topics scrolled off screen are
        // counted too. 30 loaded minus the shielded one leaves 29.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) left.add(((Topic) list.getItemAtPosition(i)).content);
        assertEquals(29, left.size());
        assertFalse(left.contains("话题29"));
    }

    @Test
    public void fromTheRowMenuTheUserShieldsAnothersTopicAndDeletesHisOwn() throws Exception {
        postAsOther(register("13900000002", "secret2"), "别人的帖子");
        String me = joinedUser("13900000001");
        String mine = postAsOther(me, "我自己的帖子").get("_id").getAsString();
        Activity forum = openForum(startSignedIn(me), "闲聊灌水");
        ListView list = topics(forum);

        tapIn(list, "别人的帖子", R.id.iv_topic_list_item_more);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Another user's topic offers only 屏蔽, while the user's own topic also offers 删除.
        assertEquals("屏蔽|", texts(menu.getContentView()));
        tap(menu.getContentView(), "屏蔽");
        waitFor(() -> ShadowToast.showedToast("屏蔽成功"));
        assertFalse(rows(list).toString().contains("别人的帖子"));

        tapIn(list, "我自己的帖子", R.id.iv_topic_list_item_more);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("屏蔽|删除|", texts(menu.getContentView()));
        tap(menu.getContentView(), "删除");
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertFalse(rows(list).toString().contains("我自己的帖子"));
        // Once the topic is deleted, fetching it returns the error code 20500 instead of the
        // topic.
        assertEquals(20500, topic(mine, me).get("code").getAsInt());
    }

    @Test
    public void aRowWithMoreRepliesThanListedCommentsShowsOnlyThoseAndTheLink() throws Exception {
        String other = register("13900000002", "secret2");
        String t = postAsOther(other, "热帖").get("_id").getAsString();
        String first = comment(other, t, "一楼", null).get("_id").getAsString();
        // The first comment and its three replies make four replies on the topic, yet the replies
        // to a comment are not listed in the row.
        for (int i = 0; i < 3; i++) comment(other, t, "回复" + i, first);
        ListView list = topics(openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水"));

        View row = row(list, "热帖");
        // The row previews only the top-level comment and links to all four replies. The second
        // and third preview slots are absent or hidden.
        assertTrue(texts(row), texts(row).contains("用户0002 : |一楼|查看全部4条回复|"));
        assertTrue(byId(row, R.id.ll_topic_list_comment_two).isEmpty());
        assertTrue(byId(row, R.id.ll_topic_list_comment_three).isEmpty());
    }

    // ---------------------------------------------------------------- job 7: the image browser

    @Test
    public void theImageBrowserPagesFromTheTappedPictureAndATapGoesBack() throws Exception {
        String other = register("13900000002", "secret2");
        // Three pictures are uploaded separately, so the topic carries three attachment URLs in
        // order.
        postPictures(other, "三张图", upload(other, png(64, 48)), upload(other, png(64, 48)), upload(other, png(64, 48)));
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);

        List<View> pictures = byId(row(list, "三张图"), R.id.iv_topic_content_attachment_image);
        assertEquals(3, pictures.size());
        pictures.get(1).performClick();
        Activity browser = next(forum);
        assertEquals(ImagesBrowserActivity_.class, browser.getClass());
        TextView counter = (TextView) browser.findViewById(R.id.tv_count_pages);
        // The counter is 1-based: tapping picture index 1 of 3 opens the browser at "2/3".
        assertEquals("2/3", counter.getText().toString());
        // The spinner is hidden once the picture has loaded, so the test waits for it before
        // paging.
        waitFor(() -> browser.findViewById(R.id.load_process).getVisibility() == View.GONE);

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser.findViewById(R.id.vp_images_scan);
        // Paging to item 2 must update the counter to "3/3".
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", counter.getText().toString());

        // The pager's third child is taken as the third page, and a tap is given only once its
        // drawable has loaded.
        ImageView photo = (ImageView) pager.getChildAt(2);
        waitFor(() -> photo.getDrawable() != null);
        long now = android.os.SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // A down and an up 50 ms apart at the centre make a single tap, which must finish the
        // browser.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor(browser::isFinishing);
    }

    @Test
    public void aPictureThatFailsToLoadStopsTheBrowsersSpinner() throws Exception {
        postPictures(register("13900000002", "secret2"), "坏图", "http://club.site.example:8/files/gone.png"); // its host is down
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        // Tapping the only picture opens the browser with a counter of "1/1", even though the
        // picture cannot load.
        byId(row(topics(forum), "坏图"), R.id.iv_topic_content_attachment_image).get(0).performClick();
        Activity browser = next(forum);
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.tv_count_pages)).getText().toString());
        // The failed load must still hide the spinner.
        waitFor(() -> browser.findViewById(R.id.load_process).getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------- emotions go to the screen showing

    /** The system pauses a screen when another opens over it. */
    static void covered(Activity a) {
        // Pauses the screen without stopping it, so that it stays alive with its input bar while
        // another screen is shown over it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        idle();
    }

    @Test
    public void anEmotionPickedInTheChatStaysOutOfTheCommentInputsBehind() throws Exception {
        postAsOther(register("13900000002", "secret2"), "聊天前的帖子");
        Activity forum = openForum(startSignedIn(joinedUser("13900000001")), "闲聊灌水");
        topics(forum);
        Activity topic = openTopic(forum, "聊天前的帖子");
        comments(topic, 0);
        // Each screen is paused once the next one opens: forum, topic, user, chat. This matches
        // the order the system would use.
        covered(forum);
        click(topic, R.id.iv_comment_list_header_user_logo);
        Activity user = next(topic);
        covered(topic);
        click(user, R.id.btn_send_message);
        Activity chat = next(user);
        covered(user);

        String code = pickEmotion(chat);
        assertEquals(code, ((EditText) chat.findViewById(R.id.et_input_area)).getText().toString());
        // The emotion must reach only the input of the chat, which is the screen showing. The
        // paused topic and forum inputs stay empty.
        assertEquals("", ((EditText) topic.findViewById(R.id.et_input_area)).getText().toString());
        assertEquals("", ((EditText) forum.findViewById(R.id.et_input_area)).getText().toString());
    }
}
