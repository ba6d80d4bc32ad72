/*
 * Robolectric tests of one-to-one chat. Each test signs one account in, then builds Peer objects
 * that register further accounts and open their own chat sessions in the same process. The test
 * drives the chat screen, the conversation list and IMService, and checks what the screen shows
 * against what each peer's receiver got. Every Peer is recorded in the shared peers list, and
 * closePeers shuts all of those sessions after each test. Peer.sends blocks until the message is
 * stored locally, so the steps that follow see messages in the order they were sent. Helpers lay
 * lists out at a fixed size to read their rows, switch the shadow network state and broadcast the
 * change, and write random-pixel JPEGs.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.AVMessageReceiver;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.activity.IMActivity;
import com.sohu.kuaizhan.community.activity.IMActivity_;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.receiver.MessageReceiver;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.util.EmotionUtil;

import org.junit.After;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on helpers inherited from AppCase, such as register, http, startSignedIn, waitFor, click,
 * type, next and idle.
 */
public class ChatTest extends AppCase {

    /**
     * Every Peer built during a test adds itself here, so closePeers can close each session it
     * opened; JUnit makes a fresh instance per test, so the list starts empty each time.
     */
    private final List<Peer> peers = new ArrayList<>();

    /** The other person: a registered user whose chat session runs in this process. */
    class Peer extends AVMessageReceiver {
        /**
         * Filled from the server's profile of the freshly registered account; its id also keys the
         * session and the stored conversation.
         */
        final User user;
        /**
         * Holds the raw JSON of every message this peer received, oldest first. The list is
         * synchronized because onMessage adds to it while waitFor polls it.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        final SessionManager session;

        /**
         * Registers the account, fetches its own profile with the returned token and maps it into
         * a User. It then opens a session keyed by that id and waits until the session is open.
         * The receiver is attached before open, so no message arriving right after opening is
         * missed.
         */
        Peer(String mobile) throws Exception {
            String token = register(mobile, "secret12");
            JsonObject me = http("GET", "https://club.site.example/apiv1/me", null, token).getAsJsonObject();
            // The lower-case-with-underscores policy maps a JSON key such as user_id onto a field
            // userId; dates use the given pattern without a zone.
            user = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(me, User.class);
            session = SessionManager.getInstance(user.id);
            session.setMessageReceiver(this);
            // another phone: not this app's signature factory, which an earlier test may have set
            session.setSignatureFactory(null);
            // An empty list means no peers are watched at open time.
            session.open(new ArrayList<String>());
            waitFor(session::isOpen);
            // Added only once the session is open, so a constructor that throws midway leaves
            // nothing for closePeers to close.
            peers.add(this);
        }

        /** Sends a text to the signed-in user, as the other person's phone would. */
        void says(String text) throws Exception {
            // A plain text message; sends does the work and waits for it to arrive.
            sends(IMMessage.MSG_TYPE_TXT, text);
        }

        /**
         * Builds an IMMessage whose id joins the sender id and nanoTime, so ids never repeat
         * within a run. It wraps the message's JSON in an AVMessage addressed only to the
         * signed-in user, sends it, and returns once the local store holds it.
         */
        void sends(int type, String text) throws Exception {
            IMMessage m = new IMMessage();
            m.setId(user.id + "-" + System.nanoTime());
            m.setType(type);
            m.setContent(text);
            AVMessage av = new AVMessage();
            av.setMessage(m.toJson());
            av.setToPeerIds(Collections.singletonList(me()));
            session.sendMessage(av);
            // The wait ends only when the single entry read back for this conversation carries
            // this very text, not an earlier message that is already stored.
            waitFor(() -> !IMService.getSingleton().getMessages(me(), user.id, 0, 1).isEmpty()
                    && text.equals(IMService.getSingleton().getMessages(me(), user.id, 0, 1).get(0).getContent()));
            // Gives successive messages different creation times, so ordering by time is stable
            // across the steps that follow.
            Thread.sleep(5); // distinct times
        }

        /**
         * Parses the newest received JSON and returns its content. If nothing has been received
         * yet, get(-1) throws instead of returning null.
         */
        String last() {
            String json = received.get(received.size() - 1);
            return com.alibaba.fastjson.JSON.parseObject(json, IMMessage.class).getContent();
        }

        /**
         * Only onMessage records anything; every other session callback is deliberately empty.
         */
        @Override public void onMessage(Context c, Session s, AVMessage m) { received.add(m.getMessage()); }
        @Override public void onSessionOpen(Context c, Session s) { }
        @Override public void onSessionPaused(Context c, Session s) { }
        @Override public void onSessionResumed(Context c, Session s) { }
        @Override public void onPeersWatched(Context c, Session s, List<String> l) { }
        @Override public void onPeersUnwatched(Context c, Session s, List<String> l) { }
        @Override public void onMessageSent(Context c, Session s, AVMessage m) { }
        @Override public void onMessageDelivered(Context c, Session s, AVMessage m) { }
        @Override public void onMessageFailure(Context c, Session s, AVMessage m) { }
        @Override public void onStatusOnline(Context c, Session s, List<String> l) { }
        @Override public void onStatusOffline(Context c, Session s, List<String> l) { }
        @Override public void onError(Context c, Session s, Throwable t) { }
    }

    /**
     * Closes every peer session opened in the test, then detaches this Peer as receiver so it
     * stops collecting from that session.
     */
    @After
    public void closePeers() {
        for (Peer p : peers) {
            p.session.close();
            p.session.setMessageReceiver(null);
        }
    }

    /**
     * The id of whoever is signed in at the moment of the call, so it changes after signing out
     * and in again.
     */
    private static String me() {
        return AccountNetwork.getAccount().getUserId();
    }

    /** Opens the chat with this user from their profile's "send message". */
    private Activity openChat(User user) throws Exception {
        // Starts the profile screen with the user parcelled under the "user" extra, taps its
        // send-message button, takes the activity that tap started, and asserts it is the chat
        // screen.
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserActivity_.class).putExtra("user", Parcels.wrap(user));
        Activity p = Robolectric.buildActivity(UserActivity_.class, profile).setup().get();
        click(p, R.id.btn_send_message);
        Activity im = next(p);
        assertEquals(IMActivity_.class, im.getClass());
        return im;
    }

    /** The rows a list shows, top to bottom. */
    private static List<View> rows(ListView list) {
        // Runs pending main-looper work first, so rows added by callbacks are in the adapter
        // before layout.
        idle();
        // An exact 480×4000 px measure and layout makes the list create child views for every row
        // that fits. Only those attached children are returned, so a chat taller than 4000 px
        // would be cut short.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** What the chat rows show: their text, or "[GIF]"/"[image]" for a picture. */
    private static List<String> bubbles(Activity im) {
        // Each row is read through its image view first: a visible image gives "[GIF]" or
        // "[image]" depending on the drawable's class. Otherwise the row's content text is used.
        // Every row must contain both ids, or findViewById returns null and this throws.
        List<String> out = new ArrayList<>();
        for (View row : rows((ListView) im.findViewById(R.id.chatList))) {
            ImageView image = (ImageView) row.findViewById(R.id.chat_iv_image);
            if (image.getVisibility() == View.VISIBLE) {
                out.add(image.getDrawable() instanceof GifDrawable ? "[GIF]" : "[image]");
            } else {
                out.add(((TextView) row.findViewById(R.id.chat_tv_content)).getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the first row, top to bottom, whose content text equals text exactly, and fails the
     * test with an AssertionError when none does.
     */
    private static View rowShowing(Activity im, String text) {
        for (View row : rows((ListView) im.findViewById(R.id.chatList))) {
            if (((TextView) row.findViewById(R.id.chat_tv_content)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown. The id must exist in the
     * row.
     */
    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The cells of the emotion keyboard page of this type (0 default, 1 "biggerli"). */
    private static List<View> emotionCells(Activity im, int type) {
        // The layout id picked here only tells collect which kind of cell to keep; nothing is
        // inflated.
        idle();
        List<View> cells = new ArrayList<>();
        collect(im.findViewById(R.id.emoji_keyboard), type == 1 ? R.layout.emji_item_dynamic : R.layout.emotion_item, cells);
        return cells;
    }

    /**
     * Depth-first walk from v that keeps shown views with the emotion_item id. A view is kept when
     * "the dynamic layout was asked for" equals "its drawable is a GifDrawable". For example, a
     * GIF cell with layout emji_item_dynamic gives true == true and is kept, while the same cell
     * asked for with emotion_item gives false == true and is skipped. Any view carrying that id is
     * assumed to be an ImageView.
     */
    private static void collect(View v, int layout, List<View> out) {
        if (v.getId() == R.id.emotion_item && v.isShown()
                && (layout == R.layout.emji_item_dynamic) == (((ImageView) v).getDrawable() instanceof GifDrawable)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), layout, out);
        }
    }

    /** Switches the connection off or on, as the system reports it. */
    private static void network(boolean on) {
        // Switching on installs a connected Wi-Fi NetworkInfo on the shadow ConnectivityManager,
        // and switching off clears it to null. The CONNECTIVITY_ACTION broadcast lets the app's
        // receivers react, and idle delivers it before returning.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Writes a size×size JPEG at quality 95 into the cache directory, replacing any file of that
     * name. The pixels are random colours from a Random seeded with 1, so every call yields the
     * same image. Noise compresses poorly, which is why a 1000 px picture exceeds the 100 KB
     * checked below.
     */
    private static File picture(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
        b.setPixels(pixels, 0, size, 0, 0, size, size);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        return f;
    }

    /**
     * Counts the files under filesDir/avfiles. listFiles returns null when the directory is
     * missing, and that case counts as 0.
     */
    private static int uploads() {
        File[] f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avfiles").listFiles();
        return f == null ? 0 : f.length;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void openChatShowsPeerAndLastMessagesThenOlderOnScroll() throws Exception {
        // Five messages arrive before the chat opens. The chat shows only the newest three, and
        // dragging down from the top row brings in the two older ones.
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        for (int i = 1; i <= 5; i++) bob.says("第" + i + "条");

        Activity im = openChat(bob.user);
        TextView title = (TextView) im.getActionBar().getCustomView().findViewById(R.id.tv_forum_activity_actionbar_title);
        assertEquals(bob.user.nick, title.getText().toString());
        assertEquals(List.of("第3条", "第4条", "第5条"), bubbles(im));

        // drag the list down from its top row
        ListView list = (ListView) im.findViewById(R.id.chatList);
        View top = rows(list).get(0);
        long t = SystemClock.uptimeMillis();
        // Presses 5 px inside the top row and drags 200 px down over 100 ms: down, move and up
        // share one downTime, so the list sees a single gesture.
        int x = 100, y = top.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
        assertEquals(List.of("第1条", "第2条", "第3条", "第4条", "第5条"), bubbles(im));
    }

    /**
     * Typing, one emotion and send. The peer gets the combined text, one message is stored, the
     * row shows neither spinner nor resend, and a database named after the user exists.
     */
    @Test
    public void sendTextWithEmotionReachesPeer() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);

        type(im, R.id.et_input_area, "你好");
        click(im, R.id.iv_input_emotion);                     // the emotion keyboard
        assertEquals(View.VISIBLE, im.findViewById(R.id.emoji_keyboard).getVisibility());
        emotionCells(im, 0).get(0).performClick();            // [白眼]
        idle();
        assertEquals("你好[白眼]", ((TextView) im.findViewById(R.id.et_input_area)).getText().toString());
        // 21 codes fill two pages of 20 emotions, each with its delete key last
        EmojiPagerAdapter pages = new EmojiPagerAdapter(im, EmotionUtil.emojiDefaultList.subList(0, 21), 0);
        assertEquals(2, pages.getCount());
        assertEquals("[删除]", ((GridView) pages.instantiateItem(new FrameLayout(im), 1)).getAdapter().getItem(20));
        click(im, R.id.bt_send);

        // Delivery is asynchronous, so the test waits for the peer's receiver before reading
        // last().
        waitFor(() -> bob.received.size() == 1);
        assertEquals("你好[白眼]", bob.last());
        List<IMMessage> stored = IMService.getSingleton().getChatHistory(me(), bob.user.id);
        assertEquals(1, stored.size());
        // The stored status turns to sent some time after delivery, so it is polled rather than
        // checked once.
        waitFor(() -> IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0).getSendStatus() == IMMessage.MSG_STATUS_SENT);
        View row = rows((ListView) im.findViewById(R.id.chatList)).get(0);
        assertFalse(shows(row, R.id.chat_pb_sending));
        assertFalse(shows(row, R.id.chat_tv_resend));
        assertTrue(new File(im.getDatabasePath(me()).getPath()).exists());     // this user's own database
    }

    /**
     * Picks a 1000 px photo through the image button's dialog and a faked gallery result. The peer
     * receives a file: URL whose picture is 500 px wide, and the stored message and the bubble are
     * both an image.
     */
    @Test
    public void sendPictureFromGalleryIsCompressedAndUploaded() throws Exception {
        // Shadow external storage is reported as mounted before the chat screen starts.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);
        File photo = picture("photo.jpg", 1000);
        assertTrue(photo.length() > 100 * 1024);

        click(im, R.id.iv_input_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);     // 从相册选择
        idle();
        // The gallery intent started by the dialog is taken off the shadow's queue, and an OK
        // result carrying the photo's file Uri is fed back for it.
        Intent gallery = shadowOf(im).getNextStartedActivity();
        shadowOf(im).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitFor(() -> bob.received.size() == 1);
        String url = bob.last();
        assertTrue(url, url.startsWith("file:"));
        // With inJustDecodeBounds set, decodeFile reads only the header, so outWidth is filled
        // without loading the pixels.
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(url).getPath(), sent);
        assertEquals(500, sent.outWidth);                                       // compressed: 1000 px at sample size 2
        waitFor(() -> IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0).getSendStatus() == IMMessage.MSG_STATUS_SENT);
        IMMessage stored = IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0);
        assertEquals(IMMessage.MSG_TYPE_IMAGE, stored.getType());
        assertEquals(url, stored.getContent());
        assertEquals(List.of("[image]"), bubbles(im));
    }

    /**
     * A message arriving while its chat is open appears as a bubble and also posts a notification
     * under the id checked below, whose tap intent targets the main screen.
     */
    @Test
    public void receivedMessageShowsInChatAndNotifies() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);

        bob.says("在吗");
        waitFor(() -> bubbles(im).contains("在吗"));
        NotificationManager nm = (NotificationManager) im.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1111111);
        assertNotNull(n);
        assertEquals("你收到了一条新消息", shadowOf(n).getContentText().toString());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Two peers message the signed-in user. The conversation tab lists the newer one first, with
     * "刚刚" as its time and "[图片]" standing for an image. Both rows carry an unread dot.
     */
    @Test
    public void conversationsNewestFirstWithUnreadDot() throws Exception {
        Activity main = startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Peer carol = new Peer("13900000013");
        bob.says("我是Bob");
        // Carol sends after Bob's message is already stored, so her conversation is the newest and
        // takes row 0.
        carol.sends(IMMessage.MSG_TYPE_IMAGE, Uri.fromFile(picture("c.jpg", 40)).toString());
        click(main, R.id.tv_tab_im);

        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        waitFor(() -> rows(list).size() == 2);                  // the users' profiles come from the server
        List<View> rows = rows(list);
        assertEquals(carol.user.nick, ((TextView) rows.get(0).findViewById(R.id.tv_user_nick)).getText().toString());
        assertEquals("[图片]", ((TextView) rows.get(0).findViewById(R.id.last_message)).getText().toString());
        assertEquals("刚刚", ((TextView) rows.get(0).findViewById(R.id.latest_message_time)).getText().toString());
        assertEquals(bob.user.nick, ((TextView) rows.get(1).findViewById(R.id.tv_user_nick)).getText().toString());
        assertEquals("我是Bob", ((TextView) rows.get(1).findViewById(R.id.last_message)).getText().toString());
        assertTrue(shows(rows.get(0), R.id.iv_have_new_message));
        assertTrue(shows(rows.get(1), R.id.iv_have_new_message));

        // a tap opens the chat and marks it read
        list.performItemClick(rows.get(0), 0, 0);
        Activity im = next(main);
        assertEquals(IMActivity_.class, im.getClass());
        assertEquals(List.of("[image]"), bubbles(im));
        assertFalse(shows(rows(list).get(0), R.id.iv_have_new_message));

        // a long press marks read, or deletes
        rows(list).get(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(shows(rows(list).get(1), R.id.iv_have_new_message));
        rows(list).get(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, rows(list).size());
        assertTrue(IMService.getSingleton().getChatHistory(me(), bob.user.id).isEmpty());
    }

    /**
     * The session state follows connectivity broadcasts: off closes it, on reopens it. An
     * IOException passed to MessageReceiver.onError also marks it closed.
     */
    @Test
    public void sessionFollowsTheNetwork() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        assertTrue(IMNetwork.isSessionOpened());

        network(false);
        assertFalse(IMNetwork.isSessionOpened());
        network(true);
        waitFor(IMNetwork::isSessionOpened);
        // says returns only after the message is stored locally, so passing this step shows that
        // receiving works again after reconnecting.
        bob.says("又连上了");

        // Called directly with a null Session, which shows that onError's effect on the session
        // flag needs no session object.
        new MessageReceiver().onError(RuntimeEnvironment.getApplication(), null, new IOException("Connection reset"));
        assertFalse(IMNetwork.isSessionOpened());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aFailedMessageShowsFailedAndIsResentByATap() throws Exception {
        // A text sent while offline is stored as failed and its row offers resend. Once back
        // online, tapping resend delivers it and the resend control goes away.
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);
        network(false);

        type(im, R.id.et_input_area, "发不出去");
        click(im, R.id.bt_send);
        View row = rowShowing(im, "发不出去");
        assertTrue(shows(row, R.id.chat_tv_resend));
        // The newest stored message of this conversation is the one just typed, since nothing else
        // was sent.
        assertEquals(IMMessage.MSG_STATUS_FAILED, (int) IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0).getSendStatus());

        network(true);
        waitFor(IMNetwork::isSessionOpened);
        // The row found before reconnecting is tapped; the assertion after sending looks the row
        // up again by its text.
        row.findViewById(R.id.chat_tv_resend).performClick();
        waitFor(() -> bob.received.size() == 1);
        assertEquals("发不出去", bob.last());
        waitFor(() -> IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0).getSendStatus() == IMMessage.MSG_STATUS_SENT);
        assertFalse(shows(rowShowing(im, "发不出去"), R.id.chat_tv_resend));
    }

    /**
     * An image message is built by hand with only a local path and pushed through sendFile while
     * offline. It ends up failed yet already holds a file: URL as content. Resending it online
     * delivers that same URL, and exactly one file lands in avfiles.
     */
    @Test
    public void aFailedPictureKeepsItsUrlAndIsNotUploadedAgain() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        network(false);
        IMMessage picture = new IMMessage();
        picture.setSenderId(me());
        picture.setReceiverId(bob.user.id);
        picture.setType(IMMessage.MSG_TYPE_IMAGE);
        picture.setCreateTime(new java.util.Date());
        picture.setSendStatus(IMMessage.MSG_STATUS_SENDING);
        picture.setReadStatus(IMMessage.MSG_STATUS_READ);
        // No content is set, only the local path, so the file: content checked later comes from
        // sendFile.
        picture.setLocalPath(picture("p.jpg", 40).getPath());
        IMService.getSingleton().saveMessage(picture);
        IMService.getSingleton().getChatHistory(me(), bob.user.id);      // the chat reloads its rows meanwhile
        IMService.getSingleton().sendFile(picture);
        waitFor(() -> IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0).getSendStatus() == IMMessage.MSG_STATUS_FAILED);

        IMMessage failed = IMService.getSingleton().getChatHistory(me(), bob.user.id).get(0);
        assertTrue(String.valueOf(failed.getContent()), String.valueOf(failed.getContent()).startsWith("file:"));
        network(true);
        waitFor(IMNetwork::isSessionOpened);
        IMService.getSingleton().reSendMessage(failed);
        waitFor(() -> bob.received.size() == 1);
        assertEquals(failed.getContent(), bob.last());
        assertEquals(1, uploads());
    }

    /**
     * With Bob's chat open, Carol's message (sent first) must not appear there; only Bob's own
     * message shows.
     */
    @Test
    public void messageFromAnotherUserStaysOutOfTheOpenChat() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Peer carol = new Peer("13900000013");
        Activity im = openChat(bob.user);

        carol.says("我是Carol");
        bob.says("我是Bob");
        assertEquals(List.of("我是Bob"), bubbles(im));
    }

    /**
     * An incoming message sets the service's new-message flag and the tab dot on the main screen;
     * opening that peer's chat clears both.
     */
    @Test
    public void openingTheChatMarksThePeersMessagesRead() throws Exception {
        Activity main = startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        bob.says("在吗");
        idle();
        assertTrue(IMService.getSingleton().haveNewMessage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_im_new).getVisibility());

        openChat(bob.user);
        assertFalse(IMService.getSingleton().haveNewMessage());
        assertEquals(View.GONE, main.findViewById(R.id.iv_tab_im_new).getVisibility());
    }

    /**
     * The chat shows the peer's question followed by the user's reply. In the conversation list,
     * Carol's later message puts her first, and Bob's row shows the user's own reply as its last
     * message.
     */
    @Test
    public void aConversationHoldsBothDirections() throws Exception {
        Activity main = startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Peer carol = new Peer("13900000013");
        click(main, R.id.tv_tab_im);
        bob.says("在吗");
        Activity im = openChat(bob.user);
        type(im, R.id.et_input_area, "在");
        click(im, R.id.bt_send);
        // Waiting for delivery puts the reply's time before Carol's message, which fixes the order
        // of the two conversations.
        waitFor(() -> bob.received.size() == 1);
        carol.says("我是Carol");

        assertEquals(List.of("在吗", "在"), bubbles(im));
        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        waitFor(() -> rows(list).size() == 2);
        List<View> rows = rows(list);
        assertEquals(carol.user.nick, ((TextView) rows.get(0).findViewById(R.id.tv_user_nick)).getText().toString());
        assertEquals(bob.user.nick, ((TextView) rows.get(1).findViewById(R.id.tv_user_nick)).getText().toString());
        assertEquals("在", ((TextView) rows.get(1).findViewById(R.id.last_message)).getText().toString());
    }

    /**
     * A second chat opened over the first and then destroyed must not change which peer the first
     * chat sends to after it restarts.
     */
    @Test
    public void aChatUnderAnotherKeepsItsOwnPeer() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Peer carol = new Peer("13900000013");
        ActivityController<IMActivity_> first = chat(bob.user);
        first.pause().stop();
        // The second chat runs a full lifecycle: set up, paused, stopped and destroyed.
        chat(carol.user).pause().stop().destroy();              // a chat on top, then back
        first.restart().resume();

        type(first.get(), R.id.et_input_area, "给Bob");
        click(first.get(), R.id.bt_send);
        waitFor(() -> bob.received.size() == 1);
        assertEquals("给Bob", bob.last());
        assertTrue(carol.received.isEmpty());
        assertTrue(IMService.getSingleton().getChatHistory(me(), carol.user.id).isEmpty());
    }

    /**
     * Builds the chat screen directly with the user in the "user" extra, runs setup and returns
     * the controller, so tests can drive its lifecycle step by step.
     */
    private static ActivityController<IMActivity_> chat(User user) {
        return Robolectric.buildActivity(IMActivity_.class, new Intent(RuntimeEnvironment.getApplication(), IMActivity_.class)
                .putExtra("user", Parcels.wrap(user))).setup();
    }

    /**
     * Each Uri from drivePictures is fed in as a gallery result, and none of them may reach the
     * peer. Then a camera shot is written to the output Uri the chat asked for. The activity is
     * recreated and the camera result arrives with null data, so the chat must still find the
     * picture's location after recreation. Exactly one message arrives.
     */
    @Test
    public void aPhotoTakenWhileTheChatWasDroppedIsSentAndAPictureWithoutPathIsNot() throws Exception {
        PublishTest.storage(android.os.Environment.MEDIA_MOUNTED);
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);
        for (Uri picked : drivePictures()) {
            shadowOf(im).callOnActivityResult(IMActivity.PICK_FROM_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        }

        click(im, R.id.iv_input_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);     // 拍照
        idle();
        // The camera intent's EXTRA_OUTPUT is where the picture must be written; the test writes a
        // 40 px JPEG there itself.
        Uri out = shadowOf(im).getNextStartedActivity().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream shot = im.getContentResolver().openOutputStream(out)) {
            shot.write(java.nio.file.Files.readAllBytes(picture("shot.jpg", 40).toPath()));    // the camera app saves there
        }
        Activity again = recreated(im);
        shadowOf(again).callOnActivityResult(IMActivity.PICK_FROM_CAMERA, Activity.RESULT_OK, null);
        waitFor(() -> bob.received.size() == 1);
        assertEquals(List.of("[image]"), bubbles(again));
    }

    /**
     * A cell of the "biggerli" page sends its code at once without touching the input. Incoming
     * codes of that kind show as GIF bubbles, while a default code stays as text.
     */
    @Test
    public void biggerEmotionGoesAtOnceAndShowsAsGif() throws Exception {
        startSignedIn(register("13900000011", "secret12"));
        Peer bob = new Peer("13900000012");
        Activity im = openChat(bob.user);

        click(im, R.id.iv_input_emotion);
        im.findViewById(R.id.emoji_biggerli).performClick();
        emotionCells(im, 1).get(0).performClick();            // [d摆手]
        waitFor(() -> bob.received.size() == 1);
        assertEquals("[d摆手]", bob.last());
        bob.says("[d开心]");
        bob.says("[微笑]");
        assertEquals(List.of("[GIF]", "[GIF]", "[微笑]"), bubbles(im));
    }

    /**
     * Signs out, confirms the dialog and destroys the old main screen by hand, then signs in again
     * with the same token. A message arriving now must fill the new conversation list without any
     * subscriber throwing, which Failures collects from EventBus.
     */
    @Test
    public void afterSigningOutAndInTheOldListTakesNoMessages() throws Exception {
        String token = register("13900000011", "secret12");
        Activity main = startSignedIn(token);
        Peer bob = new Peer("13900000012");
        click(main, R.id.tv_tab_more);
        click(main, R.id.tv_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Takes the activity started by signing out off the queue; it is not checked.
        next(main);
        Instrumentation system = ShadowInstrumentation.getInstrumentation();    // the task is cleared
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);

        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        Activity main2 = startSignedIn(token);
        bob.says("欢迎回来");
        click(main2, R.id.tv_tab_im);
        waitFor(() -> rows((ListView) main2.findViewById(R.id.conversation_list)).size() == 1);
        assertTrue(failures.seen.toString(), failures.seen.isEmpty());
    }

    /**
     * greenrobot EventBus posts a SubscriberExceptionEvent when another subscriber's handler
     * throws; onEvent records each throwable so the test can print them all.
     */
    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }
}
