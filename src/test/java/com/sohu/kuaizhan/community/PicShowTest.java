/*
 * Drives the picture-show screens in Robolectric against the backing API, through the helpers
 * PicShowTest inherits. Each test first sets up server state with direct HTTP calls: it registers
 * members, posts entries and replies, and adds upvotes. It then opens PicShowActivity or
 * PicShowDetailActivity and waits until the views match that state. findShow resolves the forum
 * and show ids before every test, and realServices puts the network classes back online after it,
 * so a test that takes one offline or slows it does not affect the next. openShow, member,
 * postEntry and entry hold the shared setup. takePhoto and MediaStoreStandIn play the camera path
 * that posting an entry goes through.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sohu.kuaizhan.community.activity.EditorActivity_;
import com.sohu.kuaizhan.community.activity.PhotoActivity2_;
import com.sohu.kuaizhan.community.activity.PicShowActivity;
import com.sohu.kuaizhan.community.activity.PicShowDetailActivity;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 5 and 6: a picture show, its entries, posting one, and one entry's page. */
public class PicShowTest extends AppCase {

    /**
     * Title of the show topic: findShow looks its id up by it, openShow taps the forum row
     * carrying it, and openShow treats the title view showing it as the sign that the show has
     * loaded.
     */
    static final String TITLE = "晒晒你的宠物";

    /**
     * Filled by findShow before each test; postEntry and every URL built from them depend on that
     * having run.
     */
    String forumId, showId;

    /**
     * Both ids come from lookups by visible name, so tests refer to the forum and the show by
     * their titles, never by fixed ids.
     */
    @Before
    public void findShow() throws Exception {
        forumId = forumId("闲聊灌水");
        showId = topicId(TITLE);
    }

    @After
    public void realServices() throws Exception {
        ForumTest.online();
    }

    /** Scrolls the entry's page to its last row and looks for the text there. */
    static boolean shows(Activity page, String text) {
        // Only laid-out rows have views to search, so the list is moved to its last position and
        // idle lets layout and binding run before findText walks the list.
        ListView list = page.findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        idle();
        return findText(list, text) != null;
    }

    /**
     * Goes the user's way: signs in, taps the forum row on the main screen, then the show's row in
     * the forum, and each tap is followed by taking the activity it started.
     */
    Activity openShow(String token) throws Exception {
        Activity main = startSignedIn(token);
        tapRow(main, "闲聊灌水", R.id.content);
        Activity forum = next(main);
        tapRow(forum, TITLE, R.id.pic_show_item_container);
        Activity show = next(forum);
        assertEquals(PicShowActivity.class, show.getClass());
        // The title view is filled only once the topic has been loaded, so waiting on it keeps
        // callers from reading an empty screen.
        waitFor(() -> text(show, R.id.pic_show_title).equals(TITLE));
        return show;
    }

    /**
     * Registers the account with a fixed password and joins it to the show's forum with a PUT on
     * the forum's users, then returns the token for later calls.
     */
    String member(String mobile) throws Exception {
        String token = register(mobile, "secret");
        http("PUT", API + "/forums/" + forumId + "/users", "", token);
        return token;
    }

    String postEntry(String token, String content, int pictures) throws Exception {
        // Builds a URL-encoded form body; each picture appends one more attachment_urls field, so
        // pictures = 2 adds two of them, ending in p0.jpg and p1.jpg.
        StringBuilder form = new StringBuilder("content=" + enc(content));
        for (int i = 0; i < pictures; i++) form.append("&attachment_urls=http://club.site.example/files/p").append(i).append(".jpg");
        // Entries are comments on the show topic; the _id of the created comment is returned so
        // tests can upvote, reply to or fetch it.
        return http("POST", API + "/topics/" + showId + "/comments", form.toString(), token).getAsJsonObject().get("_id").getAsString();
    }

    /**
     * Fetched with the caller's token, so is_upvoted tells whether that user has upvoted the
     * entry.
     */
    JsonObject entry(String id, String token) throws Exception {
        return http("GET", API + "/comments/" + id, null, token).getAsJsonObject();
    }

    @Test
    public void showListsEntriesAndUpvotesOne() throws Exception {
        // The entry is posted by a second member, so the upvote later comes from someone other
        // than its owner.
        String other = member("13900000002");
        String id = postEntry(other, "我家的猫", 2);
        String me = member("13900000001");
        Activity show = openShow(me);
        ViewGroup grid = show.findViewById(R.id.pic_show_items);
        waitFor(() -> grid.getChildCount() == 1);
        // Only the tilde that joins the start and end of the show's time range is checked, not the
        // dates themselves.
        assertTrue(text(show, R.id.pic_show_time).contains("~"));
        assertEquals("把你家宠物的照片晒出来吧，点赞最多的有奖。", text(show, R.id.pic_show_detail_content));
        assertEquals("我要晒图", text(show, R.id.pic_show_join));
        View cell = grid.getChildAt(0);
        // The count label comes from the two attachment_urls postEntry sent.
        assertEquals("2张", text(cell, R.id.pic_show_pic_count));
        assertEquals("用户0002", text(cell, R.id.pic_show_owner_nick));
        // The only entry is also the top-ranked one, so it carries the first rank tag even with
        // zero votes.
        assertEquals("TOP1", text(cell, R.id.pic_show_picture_top_tag));
        assertEquals("0", text(cell, R.id.pic_show_up_vote_count));

        // The tap must raise the label from 0 to 1 and also reach the server; entry(id, me) checks
        // the server side.
        cell.findViewById(R.id.pic_show_do_up_vote).performClick();
        waitFor(() -> text(cell, R.id.pic_show_up_vote_count).equals("1"));
        assertTrue(entry(id, me).get("is_upvoted").getAsBoolean());
    }

    /** Entries rank by upvotes; the first five wear TOP1..TOP5; more come at the grid's bottom. */
    @Test
    public void gridRanksTopFiveAndPagesAtItsBottom() throws Exception {
        // 31 entries in all: the oldest, then 30 more, so exactly one is left beyond the first
        // page of 30.
        String other = member("13900000002");
        String oldest = postEntry(other, "e0", 1);
        for (int i = 1; i <= 30; i++) postEntry(other, "e" + i, 1);
        String me = member("13900000001");
        // This single upvote lifts the oldest entry above the 30 newer ones with zero votes, which
        // is why position 0 shows a count of 1.
        http("PUT", API + "/comments/" + oldest + "/upvotes", "", me);
        Activity show = openShow(me);
        ViewGroup grid = show.findViewById(R.id.pic_show_items);
        waitFor(() -> grid.getChildCount() == 30);
        assertEquals("1", text(grid.getChildAt(0), R.id.pic_show_up_vote_count));
        // Positions 0 to 4 must show TOP1 to TOP5 and be visible; position 5 is checked after the
        // loop to have its tag gone.
        for (int i = 0; i < 5; i++) {
            TextView tag = grid.getChildAt(i).findViewById(R.id.pic_show_picture_top_tag);
            assertEquals("TOP" + (i + 1), tag.getText().toString());
            assertEquals(View.VISIBLE, tag.getVisibility());
        }
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.pic_show_picture_top_tag).getVisibility());

        // The grid sits inside the pull-to-refresh scroll view, so reaching the bottom means
        // scrolling that view.
        ScrollView scroll = ((PullToRefreshScrollView) show.findViewById(R.id.pic_show_ptr)).getRefreshableView();
        // idle lets layout measure the content first; without it the child's height would be 0 and
        // scrollTo would not move.
        idle();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Reaching the bottom loads the next page: 30 shown plus the one left over makes 31.
        waitFor(() -> grid.getChildCount() == 31);
    }

    @Test
    public void postAnEntryWithACameraPhoto() throws Exception {
        // Registers MediaStoreStandIn under the "media" authority so the app's calls to it during
        // the camera step get an answer, and marks external storage as mounted for code that
        // checks it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity show = openShow(member("13900000001"));
        // The empty-state view shows once the show has loaded with no entries, so the entry posted
        // below is the only one.
        waitFor(() -> show.findViewById(R.id.pic_show_no).getVisibility() == View.VISIBLE);
        click(show, R.id.pic_show_join);
        Activity editor = next(show);
        assertEquals(EditorActivity_.class, editor.getClass());
        type(editor, R.id.et_topic_publish_content, "我家的狗");
        View publish = editor.getWindow().getDecorView().findViewById(R.id.actionbar_menu_text);
        // Publishing with text but no picture is refused with a toast asking for at least one
        // picture.
        publish.performClick();
        assertEquals("图片不少于1张", toast());

        GridView images = editor.findViewById(R.id.grid_add_image);
        // The first cell of the image grid opens the photo screen that takePhoto then plays
        // through.
        images.getChildAt(0).findViewById(R.id.iv_publish_attachment_image).performClick();
        idle();
        takePhoto(editor);
        // The adapter count rising from 1 to 2 marks the taken photo as attached.
        waitFor(() -> images.getAdapter().getCount() == 2);
        publish.performClick();
        waitFor(() -> ShadowToast.showedToast("发表成功"));
        // The show had no entries before, so element 0 of its comments is the one just posted.
        JsonObject posted = http("GET", API + "/topics/" + showId + "/comments", null, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("我家的狗", posted.get("content").getAsString());
        assertEquals(1, posted.getAsJsonArray("attachments").size());
        // Level 0 marks a top-level entry, as opposed to a reply under an entry.
        assertEquals(0, posted.get("level").getAsInt());
        assertTrue(editor.isFinishing());

        ((PullToRefreshScrollView) show.findViewById(R.id.pic_show_ptr)).setRefreshing();
        ViewGroup grid = show.findViewById(R.id.pic_show_items);
        waitFor(() -> grid.getChildCount() == 1);
        // One photo attached gives a picture count of one.
        assertEquals("1张", text(grid.getChildAt(0), R.id.pic_show_pic_count));
    }

    /** Tapping "+": the photo screen, its camera choice, the camera (played here), the upload. */
    static void takePhoto(Activity editor) throws Exception {
        Activity photo = next(editor);
        assertEquals(PhotoActivity2_.class, photo.getClass());
        // The photo screen opens a list dialog of sources; item 0 is taken as the camera choice.
        android.widget.ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The camera intent names its output file in EXTRA_OUTPUT; a 40x30 JPEG is written there,
        // as a camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The same start is also recorded on the application; taking it off keeps a stale camera
        // intent from being the next one seen there.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the camera, played here
        // RESULT_OK comes with null data, so the photo screen must read the image from the Uri it
        // handed out, not from the result.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(photo::isFinishing);
        // the photo screen's result goes back to the editor, as Android hands it on
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Matching the component class name confirms this is the editor's request for the photo
        // screen before its result is handed back.
        assertEquals(PhotoActivity2_.class.getName(), request.intent.getComponent().getClassName());
        // The photo screen's own result code and intent go to the editor unchanged; idle then lets
        // the editor attach the image.
        shadowOf(editor).receiveResult(request.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        idle();
    }

    /** The device's media store, as far as handing a file to the camera needs it. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever method is asked for, answers with a Bundle holding, under EXTRA_STREAM, a file
         * Uri for the path given as arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        /**
         * The content operations return null or 0; call is the only method that returns anything.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void entryPageShowsItFreshWithRepliesReplyAndUpvote() throws Exception {
        // The entry gets a reply from its owner before anyone opens it, so the entry's page has a
        // reply to list.
        String other = member("13900000002");
        String id = postEntry(other, "我家的猫", 1);
        http("POST", API + "/topics/" + showId + "/comments", "parent_id=" + id + "&content=" + enc("好可爱"), other);
        String me = member("13900000001");
        Activity show = openShow(me);
        ViewGroup grid = show.findViewById(R.id.pic_show_items);
        waitFor(() -> grid.getChildCount() == 1);
        // upvoted by its owner after the grid loaded: the entry's page shows it as it is now
        http("PUT", API + "/comments/" + id + "/upvotes", "", other);
        grid.getChildAt(0).performClick();
        Activity page = next(show);
        assertEquals(PicShowDetailActivity.class, page.getClass());
        waitFor(() -> shows(page, "好可爱"));
        ListView replies = ForumTest.list(page, R.id.ptr_comment_list);
        // The reply sits one row after the first row past the list headers; the row item is a
        // Comment, so its content is compared directly.
        assertEquals("好可爱", ((Comment) replies.getItemAtPosition(replies.getHeaderViewsCount() + 1)).content);
        assertEquals("我家的猫", text(page, R.id.tv_comment_list_header_content));
        assertEquals("用户0002", text(page, R.id.tv_comment_list_header_username));
        // The grid loaded with 0 votes; a count of 1 here shows the page fetched the entry again
        // rather than reusing the grid's copy.
        assertEquals("1", text(page, R.id.tv_comment_list_header_upvote_count));
        // With a reply present, the empty-replies image stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_no_comments).getVisibility());

        type(page, R.id.et_input_area, "真好看");
        // The send is checked three ways: the toast, the row seen through shows, and the server
        // record fetched by ancestor_id.
        click(page, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        waitFor(() -> shows(page, "真好看"));
        JsonObject reply = http("GET", API + "/topics/" + showId + "/comments?ancestor_id=" + id, null, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("真好看", reply.get("content").getAsString());
        // parent_id equals the entry's id, so the new reply hangs on the entry, not on the earlier
        // reply.
        assertEquals(id, reply.get("parent_id").getAsString());

        page.findViewById(R.id.iv_comment_list_header_upvote).performClick();
        // The owner's vote plus mine makes 2.
        waitFor(() -> text(page, R.id.tv_comment_list_header_upvote_count).equals("2"));
        assertTrue(entry(id, me).get("is_upvoted").getAsBoolean());
    }

    /** Whichever request of the show or of an entry's page fails, the refresh ends: the next pull loads. */
    @Test
    public void aFailedLoadLetsTheNextPullLoad() throws Exception {
        // Only the ids are set on the Topic and Comment; they are wrapped with Parcels under the
        // extras the entry's page reads, while the show page needs only topic_id.
        Topic show = new Topic();
        show.id = showId;
        show.forumId = forumId;
        Comment entry = new Comment();
        entry.id = postEntry(member("13900000002"), "我家的猫", 1);
        Intent entryPage = new Intent(RuntimeEnvironment.getApplication(), PicShowDetailActivity.class)
                .putExtra("pic_show_activity", Parcels.wrap(show)).putExtra("pic_show", Parcels.wrap(entry));
        Intent showPage = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class).putExtra("topic_id", showId);
        // Two pages times two network classes gives four rounds. In each, one class is offline
        // while the page opens, the error toast is awaited, and a pull after going online must
        // load the owner's nick.
        for (Intent page : new Intent[]{showPage, entryPage}) {
            for (Class<?> network : new Class<?>[]{ForumNetwork.class, CommentNetwork.class}) {
                ForumTest.offline(network);
                // Clears earlier toasts so a toast from the previous round cannot satisfy this
                // round's wait.
                ShadowToast.reset();
                Activity a = page == showPage ? Robolectric.buildActivity(PicShowActivity.class, page).setup().get()
                        : Robolectric.buildActivity(PicShowDetailActivity.class, page).setup().get();
                // Waiting for the error toast makes sure the failed request has ended before the
                // network comes back.
                waitFor(() -> ShadowToast.showedToast(a.getString(R.string.toast_no_network_error)));
                ForumTest.online();
                ((PullToRefreshBase<?>) a.findViewById(page == showPage ? R.id.pic_show_ptr : R.id.ptr_comment_list)).setRefreshing();
                waitFor(() -> findText(a.getWindow().getDecorView(), "用户0002") != null);
            }
        }
    }

    /** The show scrolled to its bottom before it has loaded: it loads as usual. */
    @Test
    public void theBottomReachedBeforeTheShowLoads() throws Exception {
        postEntry(member("13900000002"), "我家的猫", 1);
        // TopicNetwork is slowed so the scroll to the bottom below happens before the show's topic
        // has arrived.
        ForumTest.slow(TopicNetwork.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class).putExtra("topic_id", showId);
        PicShowActivity show = Robolectric.buildActivity(PicShowActivity.class, intent).setup().get();
        ScrollView scroll = ((PullToRefreshScrollView) show.findViewById(R.id.pic_show_ptr)).getRefreshableView();
        idle();
        // idle before the scroll gives the content a measured height, so the scroll really reaches
        // the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ViewGroup grid = show.findViewById(R.id.pic_show_items);
        // The early bottom must not leave the grid empty: the single posted entry still appears.
        waitFor(() -> grid.getChildCount() == 1);
    }

    /** "我要晒图" opens only while the show runs. */
    @Test
    public void joinButtonFollowsTheDates() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class).putExtra("topic_id", showId);
        PicShowActivity show = Robolectric.buildActivity(PicShowActivity.class, intent).setup().get();
        TextView join = show.findViewById(R.id.pic_show_join);
        // One day in milliseconds, 24 × 60 × 60 × 1000; the three ranges below are built from it
        // around the current time.
        long day = 86400000L, now = System.currentTimeMillis();

        // From one day ago to one day ahead: running, so the button keeps its join label and is
        // enabled.
        show.setJoinBtnStatus(new Date(now - day), new Date(now + day));
        assertEquals("我要晒图", join.getText().toString());
        assertTrue(join.isEnabled());

        // Starts 40 days ahead: disabled with the not-started label.
        show.setJoinBtnStatus(new Date(now + 40 * day), new Date(now + 41 * day));
        assertEquals("未开始", join.getText().toString());
        assertFalse(join.isEnabled());

        // Both dates are past: disabled with the ended label.
        show.setJoinBtnStatus(new Date(now - 2 * day), new Date(now - day));
        assertEquals("活动结束", join.getText().toString());
        assertFalse(join.isEnabled());
    }
}
