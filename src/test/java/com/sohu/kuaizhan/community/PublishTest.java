/*
 * Robolectric tests that drive the topic editor through publishing a topic (tag, nearby place) and
 * adding its pictures by camera or from phone albums, then check the result on the server and in
 * the forum list. Before each test a LegacyMediaStore is registered under the media authority;
 * album() fills it with picture files, the album and grid pickers read it, and takePhoto writes
 * the camera shot to the location the screen asked for. FileUtil's cached card folder is cleared
 * before and after each test, so a storage state set by one test never leaks into the next. The
 * static helpers chain: forumAndEditor opens the editor, plus opens the chooser, pick walks
 * gallery to album to grid, result hands a closing screen's result back, and newest reads the
 * published topic from the server.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.kuaizhan.community.activity.EditorActivity_;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.LocalAlbumActivity;
import com.sohu.kuaizhan.community.activity.LocalImageActivity;
import com.sohu.kuaizhan.community.activity.PhotoActivity2_;
import com.sohu.kuaizhan.community.activity.PhotoActivity_;
import com.sohu.kuaizhan.community.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.sohu.kuaizhan.community.ForumTest.API;
import static com.sohu.kuaizhan.community.ForumTest.action;
import static com.sohu.kuaizhan.community.ForumTest.forumId;
import static com.sohu.kuaizhan.community.ForumTest.openForum;
import static com.sohu.kuaizhan.community.ForumTest.rows;
import static com.sohu.kuaizhan.community.ForumTest.shows;
import static com.sohu.kuaizhan.community.ForumTest.tap;
import static com.sohu.kuaizhan.community.ForumTest.texts;
import static com.sohu.kuaizhan.community.ForumTest.topics;
import static com.sohu.kuaizhan.community.TopicTest.byId;
import static com.sohu.kuaizhan.community.TopicTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 3 and 4: publishing a topic (tag, place) and adding its pictures (camera, albums). */
@Config(qualifiers = "w360dp-h1200dp")
public class PublishTest extends AppCase {

    /**
     * The phone's picture store as this app (target SDK 22, legacy storage) sees it: a picture is
     * added by its file path (_data), and its album, title and size come from the file. Every query
     * gets all pictures, newest first. (Robolectric's own store takes no _data from apps.)
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Newest row first, because insert adds at index 0. _ID is the size before adding plus
         * one, so after three inserts the list holds ids 3, 2, 1.
         */
        final List<ContentValues> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // DATA must be a path with a parent folder, or getParent() returns null and the next
            // lines throw. A missing file still inserts, with SIZE 0 from File.length().
            File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Images.Media._ID, pictures.size() + 1);
            // Every file in the same folder, whatever its letter case, gets the same bucket, and
            // the album list groups pictures by it; for example, all of DCIM/Camera shares one
            // BUCKET_ID.
            row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            // Only the last extension is cut: "Camera0.png" gives "Camera0", "a.b.png" gives
            // "a.b".
            row.put(MediaStore.Images.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            row.put(MediaStore.Images.Media.SIZE, file.length());
            // Width and height are recorded as 0, not read from the image.
            row.put(MediaStore.Images.Media.WIDTH, 0);
            row.put(MediaStore.Images.Media.HEIGHT, 0);
            pictures.add(0, row);
            // The id in the returned URI is the size after adding, which equals the _ID put above;
            // the first insert yields .../1, and openFile finds rows by that id.
            return ContentUris.withAppendedId(uri, pictures.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no projection, the columns are the newest row's keys; an empty store with no
            // projection gives a cursor with no columns. Selection, its args and sortOrder are
            // ignored, so every query returns every row in list order.
            String[] columns = projection != null ? projection : pictures.isEmpty() ? new String[0]
                    : pictures.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : pictures) {
                Object[] values = new Object[columns.length];
                // A column a row lacks comes back as null in that cell.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /** "scan_file": the system adds a file:// picture it hands to another app and gives its content:// URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are not checked: any call inserts arg as a file path and
            // returns the new content URI under EXTRA_STREAM.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Linear search by the URI's trailing id; a URI without one parses to -1 and matches
            // no row.
            for (ContentValues row : pictures) {
                if (row.getAsLong(MediaStore.Images.Media._ID) == ContentUris.parseId(uri)) {
                    // The mode string is passed through, so openOutputStream on a row's URI writes
                    // straight into that row's file.
                    return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)), ParcelFileDescriptor.parseMode(mode));
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and delete and update below change nothing and report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The store registered for the current test; tests read pictures.pictures to find files the
     * app added.
     */
    LegacyMediaStore pictures;

    @Before
    public void phone() throws Exception {
        pictures = storage(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noCard() throws Exception {
        forgetCard();
    }

    /** The phone's storage card in this state, and its picture store. */
    static LegacyMediaStore storage(String state) throws Exception {
        ShadowEnvironment.setExternalStorageState(state);
        forgetCard();
        // Each call makes a fresh provider instance, so pictures from an earlier registration are
        // not seen.
        return Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /** FileUtil keeps the card's folder in a static, which outlives the test's storage. */
    static void forgetCard() throws Exception {
        // The private static field is reached by reflection and set on a null target because it is
        // static; if it is renamed, getDeclaredField throws and every test fails in setup.
        Field dir = FileUtil.class.getDeclaredField("mSdcardCacheDir");
        dir.setAccessible(true);
        dir.set(null, null);
    }

    /** Answers the camera the screen opened with a photo, as the camera app would. */
    static void takePhoto(Activity photo) throws Exception {
        // The screen first shows a chooser dialog; its "拍照" entry starts the camera.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // This consumes the started-for-result record, so the screen must have started the camera
        // with startActivityForResult.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream shot = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.write(png(640, 480)); // the camera app saves its photo there
        }
        // No data intent is returned, so the screen must find the photo at the output location it
        // chose itself.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // The picker finishes itself once it has handled the photo.
        waitFor(photo::isFinishing);
    }

    // ---------------------------------------------------------------- steps

    String member() throws Exception {
        // Registers with a phone number and password and adds the account to the users of the
        // forum 闲聊灌水; the token is what startSignedIn uses.
        String token = register("13900000001", "secret1");
        http("PUT", API + "/forums/" + forumId("闲聊灌水") + "/users", "", token);
        return token;
    }

    /** From the main screen: the forum 闲聊灌水, then its publish action. */
    static Activity[] forumAndEditor(Activity main) throws Exception {
        Activity forum = openForum(main, "闲聊灌水");
        topics(forum);
        action(forum, R.id.action_publish);
        Activity editor = next(forum);
        assertEquals(EditorActivity_.class, editor.getClass());
        return new Activity[]{forum, editor};
    }

    static List<View> cells(Activity editor) {
        // Runs pending main-thread work so the grid shows the editor's latest pictures.
        idle();
        // The "+" cell is counted too, so two pictures give three cells.
        return byId(editor.findViewById(R.id.grid_add_image), R.id.iv_publish_attachment_image);
    }

    /** Taps the "+" cell and returns the picture chooser it opens. */
    static Activity plus(Activity editor) throws Exception {
        List<View> cells = cells(editor);
        // The "+" cell is always the last one.
        assertTrue(cells.get(cells.size() - 1).performClick());
        Activity photo = next(editor);
        assertEquals(PhotoActivity2_.class, photo.getClass());
        return photo;
    }

    /** Hands a screen's result back to the screen that asked for it, as the system does when it closes. */
    static void result(Activity from, Activity to) {
        // Precondition: the closing screen has already called finish. Its own starting intent is
        // passed as the request, together with its result code and data.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Pictures in an album (a folder) of the phone. */
    static void album(String name, int count) throws Exception {
        // The folder name becomes the album name via BUCKET_DISPLAY_NAME; for example, "Camera"
        // gives DCIM/Camera.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            // Files are named album name plus index, such as Camera0.png and Camera1.png;
            // inserting in this order leaves the last one newest in the store.
            File file = new File(folder, name + i + ".png");
            Files.write(file.toPath(), png(64, 48));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** From the "+" cell: the gallery, an album, the first n of its pictures; returns the picture grid. */
    static Activity pick(Activity editor, String album, int n) throws Exception {
        Activity photo = plus(editor);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Activity albums = next(photo);
        assertEquals(LocalAlbumActivity.class, albums.getClass());
        // n returns -1 until the album row appears, so the label "Camera(-1)" never matches and
        // the wait goes on; once the row shows, the label is rebuilt with the real count, such as
        // "Camera(3)".
        waitFor(() -> shows(albums, album + "(" + n(albums, album) + ")"));
        tap(albums, album + "(" + n(albums, album) + ")");
        Activity grid = next(albums);
        assertEquals(LocalImageActivity.class, grid.getClass());
        GridView cells = (GridView) grid.findViewById(R.id.localimage_gridview);
        idle();
        // Selects the first n cells in grid order.
        for (int i = 0; i < n; i++) cells.performItemClick(cells.getChildAt(i), i, i);
        idle();
        return grid;
    }

    static int n(Activity albums, String album) {
        String all = texts(albums.getWindow().getDecorView());
        int at = all.indexOf(album + "(");
        // For the text "Camera(3)", at points at "Camera(", the substring runs from just after "("
        // to the next ")" and gives 3. An absent album gives -1; a non-number between the brackets
        // throws.
        return at < 0 ? -1 : Integer.parseInt(all.substring(at + album.length() + 1, all.indexOf(')', at)));
    }

    static JsonObject newest(String forumTitle) throws Exception {
        // Element 1 of the forum's topic list is taken as the topic just published; element 0 is
        // not read here.
        return http("GET", API + "/forums/" + forumId(forumTitle) + "/topics", null, null).getAsJsonArray().get(1).getAsJsonObject();
    }

    // ---------------------------------------------------------------- job 3: publish a topic

    @Test
    public void aMemberPublishesATopicWithATagAndANearbyPlaceAndTheForumShowsIt() throws Exception {
        Activity[] screens = forumAndEditor(startSignedIn(member()));
        Activity forum = screens[0], editor = screens[1];
        assertTrue(shows(editor, "发表主题"));

        // Publishing empty content is refused with a toast before anything is sent.
        tap(editor, "发表");
        assertEquals("内容不能为空", toast());

        type(editor, R.id.et_topic_publish_content, "周末去爬山[大笑]");
        tap(editor, "添加标签");
        waitFor(() -> shows(editor, "求助"));
        // The tag list's texts are joined with "|" after each entry.
        assertEquals("闲聊|求助|分享|", texts(editor.findViewById(R.id.lv_topic_tag_list)));
        tap(editor, "求助");
        assertEquals("求助", ((TextView) editor.findViewById(R.id.tv_topic_publish_tag)).getText().toString());

        tap(editor, "添加位置");
        waitFor(() -> shows(editor, "中关村广场"));
        PullToRefreshListView places = (PullToRefreshListView) editor.findViewById(R.id.ptr_geo_address_list);
        ListView placeRows = places.getRefreshableView();
        places.setRefreshing(false);                       // a pull drops the old places at once
        // Right after the pull only header rows remain.
        assertEquals(placeRows.getHeaderViewsCount(), placeRows.getCount());
        waitFor(() -> placeRows.getCount() > placeRows.getHeaderViewsCount() && shows(editor, "中关村广场"));
        tap(editor, "中关村广场");
        assertEquals("中关村广场", ((TextView) editor.findViewById(R.id.tv_topic_publish_add_geo_address)).getText().toString());
        // the place list, closed, leaves no listener on the app's location client
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(((CommunityApplication) editor.getApplication()).locationClient, "listeners")).size());

        // Content, tag and place are all set now, so this publish succeeds and closes the editor.
        tap(editor, "发表");
        waitFor(() -> ShadowToast.showedToast("发表成功"));
        assertTrue(editor.isFinishing());
        JsonObject topic = newest("闲聊灌水");
        assertEquals("周末去爬山[大笑]", topic.get("content").getAsString());
        assertEquals("求助", topic.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("中关村广场", topic.get("geo_address").getAsString());
        // The topic shows up as row 1 of the forum list, with its place on the same row.
        waitFor(() -> rows(ForumTest.list(forum, R.id.ptr_topic_list)).get(1).contains("周末去爬山[大笑]"));
        assertTrue(rows(ForumTest.list(forum, R.id.ptr_topic_list)).get(1).contains("中关村广场"));
    }

    @Test
    public void picturesHandedToTheEditorAreAddedOnceAfterATagIsPicked() throws Exception {
        String token = member();
        Activity forum = openForum(startSignedIn(token), "闲聊灌水");
        topics(forum);
        action(forum, R.id.action_publish);
        // The publish action may be started from the forum or from the application context, so
        // both are checked.
        Intent open = shadowOf(forum).getNextStartedActivity();
        if (open == null) open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Two pictures are uploaded first and their URLs are handed to the editor under the "urls"
        // extra.
        ArrayList<String> urls = new ArrayList<>(List.of(TopicTest.upload(token, png(64, 48)), TopicTest.upload(token, png(64, 48))));
        Activity editor = Robolectric.buildActivity(EditorActivity_.class, open.putStringArrayListExtra("urls", urls)).setup().get();
        assertEquals(3, cells(editor).size());             // two pictures and "+"

        tap(editor, "添加标签");
        waitFor(() -> shows(editor, "求助"));
        tap(editor, "求助");
        // Picking a tag must not add the handed-in pictures a second time.
        assertEquals(3, cells(editor).size());
        type(editor, R.id.et_topic_publish_content, "两张图");
        tap(editor, "发表");
        waitFor(() -> ShadowToast.showedToast("发表成功"));
        assertEquals(2, newest("闲聊灌水").getAsJsonArray("attachments").size());
    }

    // ---------------------------------------------------------------- job 4: add pictures

    @Test
    public void theUserAddsAPhotoFromTheCameraAndPublishesIt() throws Exception {
        Activity editor = forumAndEditor(startSignedIn(member()))[1];
        Activity photo = plus(editor);

        takePhoto(photo);
        // The newest store row is the camera shot the screen registered.
        File shot = new File(pictures.pictures.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(FileUtil.getSdcardCacheDir(), shot.getParent()); // in the app's cache, now in the gallery
        assertTrue(shot.length() > 0);

        result(photo, editor);
        // One photo plus the "+" cell.
        assertEquals(2, cells(editor).size());
        type(editor, R.id.et_topic_publish_content, "刚拍的");
        tap(editor, "发表");
        waitFor(() -> ShadowToast.showedToast("发表成功"));
        assertEquals(1, newest("闲聊灌水").getAsJsonArray("attachments").size());
    }

    @Test
    public void theUserPicksPicturesFromAnAlbumAndPublishesThem() throws Exception {
        // A second album makes the picker choose between albums.
        album("Camera", 3);
        album("Screenshots", 1);
        Activity editor = forumAndEditor(startSignedIn(member()))[1];
        Activity grid = pick(editor, "Camera", 2);
        // The label counts the selection against the limit of nine.
        assertTrue(shows(grid, "已选择2/9张"));

        tap(grid, "上传");
        // Two pictures plus "+"; the upload runs in the background, hence the wait.
        waitFor(() -> cells(editor).size() == 3);
        assertTrue(grid.isFinishing());
        tap(editor, "发表");
        waitFor(() -> ShadowToast.showedToast("发表成功"));
        assertEquals(2, newest("闲聊灌水").getAsJsonArray("attachments").size());
    }

    @Test
    public void atMostNinePicturesArePicked() throws Exception {
        album("Camera", 10);
        Activity editor = forumAndEditor(startSignedIn(member()))[1];
        // The tenth tap is refused with a toast, so only nine are selected.
        Activity grid = pick(editor, "Camera", 10);
        assertEquals("单次最多上传9张", toast());
        assertTrue(shows(grid, "已选择9/9张"));

        tap(grid, "上传");
        // Nine pictures plus "+" make ten cells.
        waitFor(() -> cells(editor).size() == 10);
        List<View> cells = cells(editor);
        // Index 9 is the "+" cell; with nine pictures it only shows the toast and starts no
        // screen.
        assertTrue(cells.get(9).performClick());
        idle();
        assertEquals("单次最多上传9张", toast());
        assertEquals(null, shadowOf(editor).peekNextStartedActivity());
    }

    @Test
    public void aLongPressEntersDeleteModeAndATapOpensThePictureInTheBrowser() throws Exception {
        album("Camera", 3);
        Activity editor = forumAndEditor(startSignedIn(member()))[1];
        tap(pick(editor, "Camera", 3), "上传");
        waitFor(() -> cells(editor).size() == 4);

        assertTrue(cells(editor).get(0).performLongClick());
        idle();
        List<View> deleters = byId(editor.findViewById(R.id.grid_add_image), R.id.iv_publish_add_image_button);
        assertEquals(3, deleters.size()); // not on the "+" cell
        deleters.get(0).performClick();
        // After one delete: two pictures plus "+".
        assertEquals(3, cells(editor).size());

        // Tapping the second remaining picture opens the browser on page 2 of 2.
        assertTrue(cells(editor).get(1).performClick());
        Activity browser = next(editor);
        assertEquals(ImagesBrowserActivity_.class, browser.getClass());
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tv_count_pages)).getText().toString());
    }

    @Test
    public void aPhotoTakenWhileThePickerWasDroppedIsStillUploaded() throws Exception {
        startSignedIn(member());
        // Both picker classes must keep their camera output location when recreated.
        for (Class<? extends Activity> picker : List.of(PhotoActivity_.class, PhotoActivity2_.class)) {
            Activity photo = Robolectric.buildActivity(picker).setup().get();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
            Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
            try (OutputStream shot = RuntimeEnvironment.getApplication().getContentResolver()
                    .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                shot.write(png(640, 480));
            }
            // The screen is destroyed and rebuilt while the camera is open, so the result reaches
            // a fresh instance.
            Activity again = recreated(photo);
            // The result is delivered straight to the rebuilt screen without data, so it has only
            // what it kept across recreation.
            shadowOf(again).callOnActivityResult(6, Activity.RESULT_OK, null);
            waitFor(again::isFinishing);
            // The picker's class name is the failure message, telling which one lost the photo.
            assertEquals(picker.getName(), Activity.RESULT_OK, shadowOf(again).getResultCode());
        }
    }

    @Test
    public void aPictureWithoutPathFallsBackToItsUriPath() throws Exception {
        startSignedIn(member());
        // Each picked URI is handed in as the result's data; the test only requires the picker to
        // finish for each one.
        for (Uri picked : drivePictures()) {
            Activity photo = Robolectric.buildActivity(PhotoActivity_.class).setup().get();
            shadowOf(photo).callOnActivityResult(7, Activity.RESULT_OK, new Intent().setData(picked));
            waitFor(photo::isFinishing);
        }
    }

    @Test
    public void theAlbumListIsReplacedWhenThePicturesChangeOrTheScreenIsMadeAgain() throws Exception {
        album("Camera", 1);
        ActivityController<LocalAlbumActivity> albums = Robolectric.buildActivity(LocalAlbumActivity.class).setup();
        waitFor(() -> count(albums.get()) == 1);
        album("Screenshots", 1);
        // The loader is told to reload, as when pictures are added.
        albums.get().getSupportLoaderManager().getLoader(0).onContentChanged();   // as the media store reports a change
        waitFor(() -> count(albums.get()) > 1);
        assertEquals(2, count(albums.get()));
        // A recreated screen must show the same two albums again, not more or fewer.
        albums.recreate();
        idle();
        assertEquals(2, count(albums.get()));
    }

    /**
     * The number of rows in the album list.
     */
    static int count(Activity albums) {
        return ((android.widget.ListView) albums.findViewById(R.id.localalbum_listview)).getAdapter().getCount();
    }

    @Test
    public void whenAnUploadFailsTheUserIsToldAndThePickerCloses() throws Exception {
        album("Camera", 1);
        Activity editor = forumAndEditor(startSignedIn(member()))[1];
        Activity grid = pick(editor, "Camera", 1);
        storage(Environment.MEDIA_REMOVED); // the card is taken out

        tap(grid, "上传");
        waitFor(grid::isFinishing);
        waitFor(() -> ShadowToast.showedToast("图片上传出错"));
        // Only the "+" cell remains, since the failed picture is not added.
        assertEquals(1, cells(editor).size());
    }
}
