/*
 * Robolectric tests of a forum's topic list (row kinds, paging, refresh failures, tag menu,
 * private lock) and of joining a forum. Helpers find views by the text they show and tap them as a
 * finger would, and they flatten list rows into "text|" strings. API failures and delays are
 * simulated by putting a dynamic proxy into the static instance field of a network class. online()
 * sets those fields back to null and runs after every test. A tall 360×1200 dp screen lets more
 * rows fit at once.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.kuaizhan.community.activity.EditorActivity_;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1 and 2: a forum's topics (rows, paging, refresh, tag filter, locked view) and joining. */
@Config(qualifiers = "w360dp-h1200dp")
public class ForumTest extends AppCase {

    // ---------------------------------------------------------------- steps shared by the job tests

    /** The views under root showing exactly this text. */
    static List<TextView> withText(View root, String text) {
        // Depth-first over root and its descendants, in child order. It keeps only shown TextViews
        // whose text equals text exactly, so a partial match is not found.
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Taps the text as a finger would: its clickable view, or its row of a list. */
    static void tap(View root, String text) {
        // Uses the first shown match. It climbs from there until it reaches either a clickable
        // view, which gets performClick, or a direct child of an AdapterView, which becomes an
        // item click at that child's position. For example, a nick text inside a list row climbs
        // to the row and clicks it as an item.
        List<TextView> found = withText(root, text);
        if (found.isEmpty()) throw new AssertionError("nothing shows " + text);
        View v = found.get(0);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /**
     * Searches the whole window, including views outside the content area such as the action bar.
     */
    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static boolean shows(Activity a, String text) {
        return !withText(a.getWindow().getDecorView(), text).isEmpty();
    }

    /** The texts shown in each row of the list on screen. */
    static List<String> rows(ListView list) {
        // Children below the header count are skipped. With one header and the first visible
        // position at 0, child 0 is dropped and child 1 becomes rows[0].
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getFirstVisiblePosition() + i < list.getHeaderViewsCount()) continue;
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String texts(View v) {
        // A shown TextView yields its text plus "|" and a hidden one yields nothing. Groups
        // concatenate their children, so a menu of four visible items reads like "a|b|c|d|".
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * The pull-to-refresh wrapper's inner ListView, whose header count includes the wrapper's own
     * header rows.
     */
    static ListView list(Activity a, int ptrId) {
        return ((PullToRefreshListView) a.findViewById(ptrId)).getRefreshableView();
    }

    /** Whether the pull-to-refresh row still turns. */
    static boolean refreshing(View v) {
        // True as soon as any shown ProgressBar is found under v.
        if (v instanceof ProgressBar) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (refreshing(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Taps an action of the screen's action bar. */
    static void action(Activity a, int viewId) throws Exception {
        // Action views appear only after the options menu is built, hence the wait; the click must
        // report that a listener handled it.
        waitFor(() -> a.findViewById(viewId) != null);
        assertTrue(a.findViewById(viewId).performClick());
        idle();
    }

    /** Opens a forum from the forum list of the main screen. */
    static Activity openForum(Activity main, String title) throws Exception {
        // The forum list loads from the server, so the test waits for the title before tapping it,
        // then asserts that the forum screen opened.
        waitFor(() -> shows(main, title));
        tap(main, title);
        Activity forum = next(main);
        assertEquals(ForumActivity_.class, forum.getClass());
        return forum;
    }

    static ListView topics(Activity forum) throws Exception {
        // Returns once the list holds at least one item beyond its headers, that is, once the
        // first page has arrived.
        ListView list = list(forum, R.id.ptr_topic_list);
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    /** Another user joins the casual forum 闲聊灌水 and posts there; returns the topic. */
    static JsonObject postAsOther(String token, String content) throws Exception {
        // Joins with an empty PUT body, then posts the content form-encoded through enc and
        // returns the created topic as JSON.
        String forum = forumId("闲聊灌水");
        http("PUT", API + "/forums/" + forum + "/users", "", token);
        return http("POST", API + "/forums/" + forum + "/topics", "content=" + enc(content), token).getAsJsonObject();
    }

    /** Cuts the app off from the topic API (topics, upvotes, reports) until the test ends. */
    static void offline() throws Exception {
        // Only TopicNetwork is replaced; forum and comment calls still reach the server.
        offline(TopicNetwork.class);
    }

    /** Cuts the app off from one of its API services until the test ends. */
    static void offline(Class<?> network) throws Exception {
        // Retrofit's networkError kind, as opposed to the unexpected error used for a failure with
        // no response.
        failing(network, RetrofitError.networkError(API, new IOException("offline")));
    }

    /** Makes every call to one of the app's API services fail with this error until the test ends. */
    static void failing(Class<?> network, RetrofitError error) throws Exception {
        // The proxy never calls the real service. It takes the last argument as the Retrofit
        // Callback, posts failure(error) to the main looper and returns null, so every method of
        // the service must take its Callback last.
        service(network, (proxy, method, args) -> {
            Callback<?> cb = (Callback<?>) args[args.length - 1];
            new Handler(Looper.getMainLooper()).post(() -> cb.failure(error));
            return null;
        });
    }

    /** Makes one of the app's API services answer a second late until the test ends. */
    @SuppressWarnings("unchecked")
    static void slow(Class<?> network) throws Exception {
        // The real instance is fetched before the proxy is installed, so calls are forwarded to it
        // rather than back into the proxy.
        Object real = network.getMethod("getInstance").invoke(null);
        service(network, (proxy, method, args) -> {
            Callback<Object> cb = (Callback<Object>) args[args.length - 1];
            args[args.length - 1] = new Callback<Object>() {
                @Override
                public void success(Object o, retrofit.client.Response response) {
                    // Successes reach the original callback 1000 ms later on the main looper,
                    // while failures pass straight through.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> cb.success(o, response), 1000);
                }

                @Override
                public void failure(RetrofitError error) {
                    cb.failure(error);
                }
            };
            return method.invoke(real, args);
        });
    }

    /**
     * Writes the static field named "instance" by reflection. Proxy.newProxyInstance needs the
     * field's declared type to be an interface, and a null handler clears the field.
     */
    static void service(Class<?> network, InvocationHandler handler) throws Exception {
        Field f = network.getDeclaredField("instance");
        f.setAccessible(true);
        Class<?> type = f.getType();
        f.set(null, handler == null ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** Puts the real services back. */
    static void online() throws Exception {
        // Clears the fields of all three services any test may have replaced, whichever ones this
        // test touched.
        service(TopicNetwork.class, null);
        service(ForumNetwork.class, null);
        service(CommentNetwork.class, null);
    }

    /**
     * Runs after every test, so a replaced service never leaks into the next test.
     */
    @After
    public void realServices() throws Exception {
        online();
    }

    // ---------------------------------------------------------------- job 1: browse a forum

    @Test
    public void aForumShowsItsTopicsNewestFirstInTheirThreeRowKinds() throws Exception {
        // One topic posted by another user plus three listed before it make four rows. The sticky
        // one comes first, then the new post, then a post-style topic and an event with its place.
        // The emoticon code in the content is drawn as exactly one ImageSpan.
        postAsOther(register("13900000002", "secret2"), "大家好[大笑]");
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);

        assertTrue(shows(forum, "闲聊灌水"));
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("新人请先看版规")); // the sticky announcement first
        assertTrue(rows.get(1), rows.get(1).contains("大家好[大笑]") && rows.get(1).contains("用户0002"));
        assertTrue(rows.get(2), rows.get(2).contains("晒晒你的宠物|") && rows.get(2).contains("我要晒图"));
        assertTrue(rows.get(3), rows.get(3).contains("周末线下聚会|") && rows.get(3).contains("我要报名")
                && rows.get(3).contains("北京市东城区天安门广场"));
        Spanned content = (Spanned) withText(list, "大家好[大笑]").get(0).getText();
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
    }

    @Test
    public void pagingStopsAfterAShortPage() throws Exception {
        String other = register("13900000002", "secret2");
        // Thirty posts fill the first page. Scrolling to the end loads the three remaining topics,
        // a short page, and shows the end toast; the oldest topic is last.
        for (int i = 1; i <= 30; i++) postAsOther(other, "话题" + i);
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);
        assertEquals(30, list.getCount() - list.getHeaderViewsCount());

        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 33);
        assertEquals("话题已全部加载！", toast());
        assertEquals("周末线下聚会", ((Topic) list.getItemAtPosition(list.getCount() - 1)).title);

        // After a short page, scrolling back to the end must not fetch again. The half-second wait
        // gives a request time to arrive, and the count staying at 33 shows none did.
        postAsOther(other, "后来的话题");
        list.setSelection(0);
        idle();
        list.setSelection(list.getCount() - 1);
        Thread.sleep(500);
        idle();
        assertEquals(33, list.getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void aFailedRefreshStopsTurningAndTheNextPullLoads() throws Exception {
        String other = register("13900000002", "secret2");
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);
        PullToRefreshListView ptr = (PullToRefreshListView) forum.findViewById(R.id.ptr_topic_list);

        // A network error stops the spinner and shows the no-network toast; an unexpected error
        // does the same with the default toast. After going online, the next pull loads the new
        // topic into row 1, under the sticky row.
        offline();
        ptr.setRefreshing();
        waitFor(() -> ShadowToast.showedToast(forum.getString(R.string.toast_no_network_error)));
        idle();
        assertFalse(refreshing(ptr));

        // a failure with no response
        failing(TopicNetwork.class, RetrofitError.unexpectedError(API, new IllegalStateException("client")));
        ptr.setRefreshing();
        waitFor(() -> ShadowToast.showedToast(forum.getString(R.string.toast_default_network_error)));
        idle();
        assertFalse(refreshing(ptr));

        online();
        postAsOther(other, "刷新后出现");
        ptr.setRefreshing();
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 4);
        assertTrue(rows(list).get(1).contains("刷新后出现"));
        assertFalse(refreshing(ptr));
    }

    @Test
    public void theTagMenuFiltersTheTopics() throws Exception {
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);
        ImageView empty = (ImageView) forum.findViewById(R.id.iv_no_topics);

        // The tag menu lists the tags in use. Picking one filters the list and closes the menu, a
        // tag with no topics shows the empty image, and "全部话题" restores all three topics and hides
        // the image.
        action(forum, R.id.action_topics_classification);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("全部话题|闲聊|求助|分享|", texts(menu.getContentView())); // the unused 站务 is left out

        tap(menu.getContentView(), "分享");
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 2);
        assertFalse(menu.isShowing());
        assertTrue(rows(list).get(0).contains("晒晒你的宠物") && rows(list).get(1).contains("周末线下聚会"));

        action(forum, R.id.action_topics_classification);
        tap(menu.getContentView(), "求助");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());
        assertEquals(R.drawable.bg_no_class_topic, shadowOf(empty.getDrawable()).getCreatedFromResId());

        action(forum, R.id.action_topics_classification);
        tap(menu.getContentView(), "全部话题");
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aPrivateForumIsLockedAndItsButtonOpensTheApplication() throws Exception {
        // A private forum shows its locked panel instead of the topics. Its button opens the
        // editor's application form and finishes the forum screen.
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "管理组");
        waitFor(() -> forum.findViewById(R.id.rl_forum_private).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forum.findViewById(R.id.ll_forum_public).getVisibility());

        click(forum, R.id.bt_forum_private_click_to_join);
        Activity editor = next(forum);
        assertEquals(EditorActivity_.class, editor.getClass());
        assertTrue(shows(editor, "申请理由"));
        assertTrue(forum.isFinishing());
    }

    // ---------------------------------------------------------------- job 2: join a forum

    @Test
    public void aNonMemberJoinsACasualForumAtOnceAndThenPublishes() throws Exception {
        // The first publish tap shows a join dialog. Joining at once gives a toast and closes the
        // dialog, and the next publish tap opens the editor.
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        topics(forum);

        action(forum, R.id.action_publish);
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join.isShowing());
        tap(join.getWindow().getDecorView(), "立即加入");
        waitFor(() -> ShadowToast.showedToast("加入成功"));
        assertFalse(join.isShowing());

        action(forum, R.id.action_publish);
        Activity editor = next(forum);
        assertEquals(EditorActivity_.class, editor.getClass());
        assertTrue(shows(editor, "发表主题"));
    }

    @Test
    public void aNonMemberAppliesToAnApplicationForumWithAReason() throws Exception {
        // An empty application forum shows the no-topics image. Joining opens the application
        // form, an empty reason is refused with a toast, and a typed reason submits the
        // application and closes the editor.
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "会员俱乐部");
        ImageView empty = (ImageView) forum.findViewById(R.id.iv_no_topics);
        waitFor(() -> empty.getVisibility() == View.VISIBLE); // no topics there yet
        assertEquals(R.drawable.bg_no_topics, shadowOf(empty.getDrawable()).getCreatedFromResId());

        action(forum, R.id.action_publish);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即加入");
        Activity editor = next(forum);
        assertTrue(shows(editor, "申请理由"));

        tap(editor, "提交");
        assertEquals("提交内容不能为空！", toast());

        type(editor, R.id.et_apply_content, "我是老会员");
        tap(editor, "提交");
        waitFor(() -> ShadowToast.showedToast("已提交申请！"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theTopicsOfAUserOpenedFromTheForumStayOutOfTheForumList() throws Exception {
        // A user's own topic list, opened from a nick in the forum, shows only their one topic.
        // The forum list still holds four rows afterwards, so the two lists do not share items.
        postAsOther(register("13900000002", "secret2"), "路人的帖子");
        Activity forum = openForum(startSignedIn(register("13900000001", "secret1")), "闲聊灌水");
        ListView list = topics(forum);
        assertEquals(4, rows(list).size());

        tap(forum, "用户0002");
        Activity user = next(forum);
        assertTrue(user.findViewById(R.id.my_topic_layout).performClick());
        Activity theirs = next(user);
        ListView their = list(theirs, R.id.ptr_other_topic_list);
        waitFor(() -> their.getCount() > their.getHeaderViewsCount());
        assertEquals(1, rows(their).size());
        assertTrue(rows(their).get(0).contains("路人的帖子"));
        assertEquals(4, rows(list).size());
    }
}
