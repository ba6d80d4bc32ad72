/*
 * Sets up Robolectric tests that drive the real app screens against StandInServer over HTTP.
 * Before each test, freshState starts and resets the server and clears the app's statics and event
 * subscribers, so nothing from one test's Application reaches the next. Tests move on by polling:
 * waitFor runs the main looper in small steps until a condition holds, and next and follow carry
 * on to the screens the app starts. The http helper, with forumId, topicId and register built on
 * it, reaches the server directly to set up data and to read back what the app sent.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.service.MessagePushService;
import com.sohu.kuaizhan.community.service.UserService;
import com.sohu.kuaizhan.community.sp.AccountSPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.Launcher;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server state and a signed-out app before each test, and
 * the few steps every job test takes (run the looper, follow the screens, act as another user).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Every URL the helpers and subclasses build starts here, and paths are appended as they are,
     * e.g. API + "/topics/" + id + "/comments".
     */
    protected static final String API = "https://club.site.example/apiv1";
    protected StandInServer server;

    @Before
    public void freshState() throws Exception {
        // start is called before every test, and reset then drops what the previous test wrote, so
        // each test sees the same starting data.
        server = StandInServer.start();
        server.reset();
        // The app keeps these in statics, which outlive the Application of the previous test.
        IMNetwork.closeSession();
        AccountSPUtils.instance = null;
        AccountNetwork.logout();
        IMService.service = null;
        UserService.service = null;
        // EventBus keeps its subscribers in this private map, which is reached by reflection only
        // to list them. The keys are copied first because unregister removes entries from the map
        // being walked. Every subscriber except MessagePushService instances is dropped, so a
        // screen from an earlier test cannot take this test's events.
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (!(subscriber instanceof MessagePushService)) EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time, and a condition that is already true
        // returns without running the looper. Each pass runs 50 ms of looper time, then sleeps 20
        // ms so network threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for this long, as time passes while a screen is away or a reply is on its way. */
    protected static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass of waitFor sleeps at least 20 ms, so runFor(1500) makes at most about 75
        // passes. Lengths near 10 seconds run into waitFor's own deadline.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the screens the app opens from here and returns the one showing. */
    protected static Activity follow(Activity from) throws Exception {
        return Launcher.follow(from, 1500);
    }

    /** Waits for the app to open another screen and starts it. */
    protected static Activity next(Activity from) throws Exception {
        // A start can be recorded on the application or on the screen itself, so both are checked.
        // Peeking leaves the intent in place for follow to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The system drops this screen while another app is in front, then makes it again from its saved state. */
    protected static Activity recreated(Activity a) {
        // The lifecycle is called in the platform's order: pause and stop come before saving state
        // and destroying. The Bundle filled by onSaveInstanceState then goes to a new instance
        // built from the same intent, and the old instance is not to be used again.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        Bundle state = new Bundle();
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnSaveInstanceState(a, state);
        system.callActivityOnDestroy(a);
        return Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
    }

    /** Pictures a file manager or cloud drive hands out: one whose row has no file path (_data), one with no row. */
    protected static Uri[] drivePictures() {
        Robolectric.setupContentProvider(Drive.class, "drive.example");
        return new Uri[]{Uri.parse("content://drive.example/nopath"), Uri.parse("content://drive.example/gone")};
    }

    public static class Drive extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // "/gone" answers with the columns asked for but no rows, so moveToFirst on it is
            // false.
            if (u.getPath().equals("/gone")) return new MatrixCursor(p);
            // Any other path, "/nopath" among them, gets one row whose only column is
            // DISPLAY_NAME, whatever projection was asked, so a lookup of _data finds no such
            // column.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"photo.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, and the assertion then
        // names the id. idle runs the work the click posted.
        assertTrue("not clickable: " + id, v.performClick());
        idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first view under v whose text contains this text, or null. */
    protected static View findText(View v, String text) {
        // Checks a view before its children, depth first, so the first match in layout order wins.
        // The match uses contains, so "参与者" finds "参与者(1)".
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the row holding this text (its ancestor with the given id) once it shows. */
    protected static void tapRow(Activity a, String text, int rowId) throws Exception {
        View root = a.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        // The text is looked up again because the waited-for lambda keeps no result. The loop then
        // climbs parents until the id is rowId, e.g. from the title "闲聊灌水" up to its R.id.content
        // row.
        View row = findText(root, text);
        while (row.getId() != rowId) row = (View) row.getParent();
        assertTrue(row.performClick());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    /** The id of the site's forum with this title, as the server lists it. */
    protected static String forumId(String title) throws Exception {
        // The listing is fetched anew on each call, without a token. Titles must match exactly,
        // and no match ends in an AssertionError carrying the title.
        for (com.google.gson.JsonElement f : http("GET", API + "/sites/4385922491/forums", null, null).getAsJsonArray()) {
            if (title.equals(f.getAsJsonObject().get("title").getAsString())) return f.getAsJsonObject().get("_id").getAsString();
        }
        throw new AssertionError(title);
    }

    /** The id of the seed's topic with this title in the forum 闲聊灌水. */
    protected static String topicId(String title) throws Exception {
        for (com.google.gson.JsonElement t : http("GET", API + "/forums/" + forumId("闲聊灌水") + "/topics", null, null).getAsJsonArray()) {
            if (t.getAsJsonObject().has("title") && title.equals(t.getAsJsonObject().get("title").getAsString())) return t.getAsJsonObject().get("_id").getAsString();
        }
        throw new AssertionError(title);
    }

    /** Registers a user through the passport, as another phone would; returns its token. */
    protected String register(String mobile, String password) throws Exception {
        // The order matters: this request makes the server issue a code for the mobile, and the
        // next request reads it back through server.smsCode. The values go into the form
        // unencoded, so they must need no escaping, as digits and "secret" do.
        http("POST", "https://passport.community.example/main/api/sms", "mobile=" + mobile, null);
        JsonObject r = http("POST", "https://passport.community.example/main/api/app/register",
                "identity=" + mobile + "&site_id=4385922491&password=" + password
                        + "&sms_code=" + server.smsCode(mobile), null).getAsJsonObject();
        return r.getAsJsonObject("data").get("access_token").getAsString();
    }

    /** Starts the app signed in with this token, as a user who signed in before; returns the main screen. */
    protected Activity startSignedIn(String token) throws Exception {
        AccountNetwork.setAccessToken(token);
        return Launcher.launch();
    }

    /** One HTTP call to the stand-in server as another user would make it. */
    protected static com.google.gson.JsonElement http(String method, String url, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Cookie", "access_token=" + token);
        // An empty form still counts: "" turns on output and writes zero bytes, which is how the
        // PUT calls for joining and signing up send no fields.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 or above are read from the error stream, so their bodies are parsed too
        // instead of getInputStream throwing. Every body must be JSON.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return JsonParser.parseString(b.toString("UTF-8"));
    }

    protected static String enc(String s) throws Exception {
        // Form encoding turns spaces into "+" and Chinese text into UTF-8 percent escapes, as for
        // 新来的 in a comment body.
        return URLEncoder.encode(s, "UTF-8");
    }
}
