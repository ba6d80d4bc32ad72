/*
 * Tests the profile screens against the account and forum APIs: another member's profile reached
 * from a topic list, my own profile, and the editor where nick, sex, birthday and avatar change.
 * Edits are checked on both sides. The tests poll the /me record through stored and me until the
 * server holds the new value, then compare the views. The avatar tests play the gallery, camera
 * and crop steps by writing image files where each intent says and handing results on by hand,
 * since the activities here do not pass results to one another. ageAndStarSignFromTheBirthday
 * checks User's derived values without the UI.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.activity.AvatarActivity_;
import com.sohu.kuaizhan.community.activity.IMActivity_;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.activity.UserInfoModifyActivity;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.service.UserService;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile (UserActivity) and editing my own (UserInfoModifyActivity, AvatarActivity). */
public class ProfileTest extends AppCase {
    /**
     * Returns null when /me has no such field, which lets assertNull check that a field is still
     * unset.
     */
    static String stored(String token, String field) {
        JsonObject me = me(token);
        return me.has(field) ? me.get(field).getAsString() : null;
    }

    /**
     * Wraps any failure in a RuntimeException, so stored and the waitFor lambdas that call it need
     * no throws clause.
     */
    static JsonObject me(String token) {
        try {
            return http("GET", API + "/me", null, token).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Subtracts calendar years only, without checking whether the birthday has come this year; a
     * year 30 before the current one gives 30.
     */
    static int yearsSince(int year) {
        return Calendar.getInstance().get(Calendar.YEAR) - year;
    }

    /** Opens "me" and the profile editor from it; returns the editor. */
    static Activity openEditor(Activity main) throws Exception {
        // The editor is reached from the account tab, by tapping its modify_nick view.
        click(main, R.id.tv_tab_account);
        click(main, R.id.modify_nick);
        Activity edit = next(main);
        assertEquals(UserInfoModifyActivity.class, edit.getClass());
        return edit;
    }

    /** The user leaves the editor and comes back to "me". */
    static void backToMe(Activity edit, Activity main) {
        // After finishing the editor, main is walked by hand through stop, restart and start, so
        // its views get the chance to refresh that editMyProfile checks.
        edit.finish();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnStop(main);
        ins.callActivityOnRestart(main);
        ins.callActivityOnStart(main);
        idle();
    }

    static void jpeg(File f) throws Exception {
        // Creates missing parent directories first, because crop outputs may point into a
        // directory not made yet; the file holds a 20x20 JPEG.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void anotherUsersProfile() throws Exception {
        // Her nick, sex, birthday, signature and avatar are set straight through the account API;
        // both avatar sizes get the same URL.
        String her = register("13900000002", "secret2");
        http("POST", "https://passport.community.example/main/api/app/users/me", "nick=" + enc("小红") + "&sex=" + enc("女")
                + "&birthday=1992-08-23&signature=" + enc("今天也要开心")
                + "&avatar_mid=" + enc("http://club.site.example/files/a.jpg")
                + "&avatar_large=" + enc("http://club.site.example/files/a.jpg"), her);
        String herId = me(her).get("_id").getAsString();
        String chat = UserTopicListTest.forumId("闲聊灌水");
        String topic = UserTopicListTest.post(her, chat, "她的话题");
        String token = register("13900000001", "secret1");
        http("PUT", API + "/forums/" + chat + "/users", null, token);
        UserTopicListTest.comment(token, topic, "路过");

        Activity main = startSignedIn(token);
        click(main, R.id.tv_tab_account);
        click(main, R.id.my_reply_topic_layout);
        Activity list = next(main);
        ListView lv = UserTopicListTest.list(list, R.id.ptr_reply_list);
        waitFor(() -> UserTopicListTest.rows(lv).size() == 1);
        UserTopicListTest.row(lv, 0).findViewById(R.id.iv_topic_list_item_user_logo).performClick();
        Activity profile = next(list);
        assertEquals(UserActivity_.class, profile.getClass());
        assertEquals("小红", text(profile, R.id.nick_name));
        assertEquals("今天也要开心", text(profile, R.id.signature));
        assertEquals("1992-08-23", text(profile, R.id.birthday));
        // The age is shown as whole calendar years, matching yearsSince; the birthday falls on the
        // first day of its sign in the table of ageAndStarSignFromTheBirthday.
        assertEquals(yearsSince(1992) + "岁", text(profile, R.id.age));
        assertEquals("处女座", text(profile, R.id.constellation));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sex).getVisibility());
        // After the profile loads, the user cache holds her record under her id.
        assertEquals("小红", UserService.getSingleton().getUser(herId).getNick());

        click(profile, R.id.avatar);
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagesBrowserActivity_.class.getName(), opened.getComponent().getClassName());
        // The image browser receives the avatar as a parceled Attachment list under the adapter's
        // key.
        List<Attachment> images = Parcels.unwrap(opened.getParcelableExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES));
        assertEquals("http://club.site.example/files/a.jpg", images.get(0).url);

        click(profile, R.id.btn_send_message);
        opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(IMActivity_.class.getName(), opened.getComponent().getClassName());
        // The message button starts the chat screen with her User parceled under "user".
        assertEquals(herId, ((User) Parcels.unwrap(opened.getParcelableExtra("user"))).id);

        click(profile, R.id.my_topic_layout);
        Activity theirs = next(profile);
        // Her own topic list, opened from her profile, shows exactly her one topic.
        waitFor(() -> UserTopicListTest.rows(UserTopicListTest.list(theirs, R.id.ptr_other_topic_list)).equals(List.of("她的话题")));
    }

    @Test
    public void myOwnProfileHasNoMessageButton() throws Exception {
        String token = register("13900000001", "secret1");
        UserTopicListTest.post(token, UserTopicListTest.forumId("闲聊灌水"), "我的话题");
        Activity main = startSignedIn(token);
        click(main, R.id.tv_tab_account);
        click(main, R.id.my_topic_layout);
        Activity list = next(main);
        ListView lv = UserTopicListTest.list(list, R.id.ptr_my_topic_list);
        waitFor(() -> UserTopicListTest.rows(lv).size() == 1);
        UserTopicListTest.row(lv, 0).findViewById(R.id.tv_topic_list_item_username).performClick();
        Activity profile = next(list);
        assertEquals("用户0001", text(profile, R.id.nick_name));
        // On my own profile the message button is gone, and the age is hidden because no birthday
        // was set.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_send_message).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.age).getVisibility());
    }

    @Test
    public void editMyProfile() throws Exception {
        String token = register("13900000001", "secret1");
        Activity main = startSignedIn(token);
        Activity edit = openEditor(main);

        click(edit, R.id.nick_container);
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) nick.findViewById(R.id.content)).setText("小明");
        nick.findViewById(R.id.confirm).performClick();
        // The nick is checked on the server first, then on the editor's view.
        waitFor(() -> "小明".equals(stored(token, "nick")));
        assertEquals("小明", text(edit, R.id.nick));
        // Changing the nick must not send a default sex along with it.
        assertNull(stored(token, "sex")); // a nick edit leaves an unset sex unset

        click(edit, R.id.sex_container);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.female).performClick();
        // The server stores sex as "F", while the editor shows its label.
        waitFor(() -> "F".equals(stored(token, "sex")));
        assertEquals("女", text(edit, R.id.sex));

        click(edit, R.id.birth_container);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are 0-based: 2 is March, so the server gets 1995-03-21 at midnight.
        picker.getDatePicker().updateDate(1995, 2, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1995-03-21T00:00:00".equals(stored(token, "birthday")));
        assertEquals("1995-03-21", text(edit, R.id.birth));

        // The cached account must hold the birthday before leaving, or main could show the old one
        // on return.
        waitFor(() -> AccountNetwork.getAccount().birthday != null);
        backToMe(edit, main);
        assertEquals("小明", text(main, R.id.nick_name));
        // The account screen formats the same date differently from the editor, and derives the
        // sign: 03-21 is the first day of its sign in the table below.
        assertEquals("1995年03月21日", text(main, R.id.birthday));
        assertEquals("白羊座", text(main, R.id.constellation));
    }

    @Test
    public void nickIsCutAtTenCharacters() throws Exception {
        String token = register("13900000001", "secret1");
        Activity edit = openEditor(startSignedIn(token));
        click(edit, R.id.nick_container);
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        TextView field = nick.findViewById(R.id.content);
        field.setText("一二三四五六七八九十十一");
        // The eleven-character input is cut to its first ten as it is set, before confirm is
        // pressed.
        assertEquals("一二三四五六七八九十", field.getText().toString());
        nick.findViewById(R.id.confirm).performClick();
        waitFor(() -> "一二三四五六七八九十".equals(stored(token, "nick")));
    }

    @Test
    public void birthdayPickerOpensAtMyBirthday() throws Exception {
        String token = register("13900000001", "secret1");
        http("POST", "https://passport.community.example/main/api/app/users/me", "birthday=1992-08-23", token);
        Activity edit = openEditor(startSignedIn(token));
        assertEquals("1992-08-23", text(edit, R.id.birth));
        click(edit, R.id.birth_container);
        DatePicker picker = ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker();
        // The picker opens at the stored date; month 7 is August because months are 0-based.
        assertEquals(List.of(1992, 7, 23), List.of(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
    }

    @Test
    public void uploadAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String token = register("13900000001", "secret1");
        Activity edit = openEditor(startSignedIn(token));
        click(edit, R.id.avatar_container);
        // The request is peeked rather than taken, so next(edit) can still take it while the test
        // keeps it for handing the avatar's result back.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity avatar = next(edit);
        assertEquals(AvatarActivity_.class, avatar.getClass());

        // The gallery answers with a photo, then the system crop writes where it is told.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The pick result carries a file Uri to a JPEG in the cache directory, as a gallery answer
        // would.
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        File photo = new File(avatar.getCacheDir(), "photo.jpg");
        jpeg(photo);
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        // The crop writes to its EXTRA_OUTPUT path; its result intent is empty, so the screen must
        // read the image from that path.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()));
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(avatar::isFinishing);

        // The avatar's result goes to the editor by hand; the url extra is what must end up as the
        // large avatar on the public user record once /me shows a mid size.
        shadowOf(edit).receiveResult(request, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
        String url = shadowOf(avatar).getResultIntent().getStringExtra("url");
        waitFor(() -> me(token).getAsJsonObject("avatar").has("mid"));
        assertEquals(url, http("GET", API + "/users/" + me(token).get("_id").getAsString(), null, null)
                .getAsJsonObject().getAsJsonObject("avatar").get("large").getAsString());
    }

    @Test
    public void theAvatarCropGetsAPhotoTakenWhileTheScreenWasDroppedOrAPictureWithoutPath() throws Exception {
        PublishTest.storage(Environment.MEDIA_MOUNTED);
        Activity edit = openEditor(startSignedIn(register("13900000001", "secret1")));
        click(edit, R.id.avatar_container);
        Activity avatar = next(edit);
        // Each Uri from drivePictures comes in as a file pick; the crop request must carry a file
        // Uri for that same path.
        for (Uri picked : drivePictures()) {
            shadowOf(avatar).callOnActivityResult(Constants.PICK_FROM_FILE, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(Uri.fromFile(new File(picked.getPath())), shadowOf(avatar).getNextStartedActivityForResult().intent.getData());     // the crop gets its path
        }

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);     // 拍照
        idle();
        // The camera's output Uri is written through the content resolver with a 20x20 PNG, where
        // a camera app would save.
        Uri shot = shadowOf(avatar).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream o = avatar.getContentResolver().openOutputStream(shot)) {
            o.write(TopicTest.png(20, 20));     // the camera app saves there
        }
        // The screen is recreated before the camera answers with null data, so it must still know
        // where the shot went; the crop input file being non-empty checks this.
        Activity again = recreated(avatar);
        shadowOf(again).callOnActivityResult(Constants.PICK_FROM_CAMERA, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        assertTrue(new File(crop.getData().getPath()).length() > 0);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()));
        // Recreated again before the crop answers; the result's "file" extra must still equal the
        // crop output path.
        Activity last = recreated(again);
        shadowOf(last).callOnActivityResult(Constants.CROP_IMAGE_KITKAT, Activity.RESULT_OK, new Intent());
        waitFor(last::isFinishing);
        assertEquals(out.getPath(), shadowOf(last).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void ageAndStarSignFromTheBirthday() throws Exception {
        // Dates on both sides of sign boundaries, such as 01-19 and 01-20, all placed in 1990; the
        // date is the failure message, so a wrong sign names its date.
        String[][] signs = {
                {"01-19", "摩羯座"}, {"01-20", "水瓶座"}, {"02-18", "水瓶座"}, {"02-19", "双鱼座"},
                {"03-20", "双鱼座"}, {"03-21", "白羊座"}, {"04-20", "金牛座"}, {"05-21", "双子座"},
                {"06-22", "巨蟹座"}, {"07-23", "狮子座"}, {"08-23", "处女座"}, {"09-23", "天秤座"},
                {"10-24", "天蝎座"}, {"11-23", "射手座"}, {"12-21", "射手座"}, {"12-22", "摩羯座"}};
        User user = new User();
        for (String[] s : signs) {
            user.birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1990-" + s[0]);
            assertEquals(s[0], s[1], user.getConstellation());
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A birthday on 01-01 has always passed by the current date, so 20 years back gives
        // exactly 20 and the current year gives 0.
        user.birthday = new SimpleDateFormat("yyyy-MM-dd").parse((year - 20) + "-01-01");
        assertEquals(20, user.getAge());
        user.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(year + "-01-01");
        assertEquals(0, user.getAge());
    }
}
