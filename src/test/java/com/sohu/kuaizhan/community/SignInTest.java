/*
 * Walks the account flows through the real screens: the sign-in screen picks the next screen from
 * the phone number (password entry for a registered phone, register for a new one, set-password
 * for a member without a password). Each path either ends on the main screen or stays put with a
 * toast. Results are checked in the app, through AccountNetwork's token and account, the IM
 * session and registered receivers, and also against the server through passwordWorks and me, so a
 * screen that only looks successful still fails. smsCode reads the code the server produced, and
 * login keeps the starting screen so tests can assert it finished.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.activity.AvatarActivity_;
import com.sohu.kuaizhan.community.activity.ForgetPasswordActivity_;
import com.sohu.kuaizhan.community.activity.InputPasswordActivity_;
import com.sohu.kuaizhan.community.activity.LoginActivity_;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.activity.PersonInfoActivity_;
import com.sohu.kuaizhan.community.activity.RegisterActivity_;
import com.sohu.kuaizhan.community.activity.SetPasswordActivity_;
import com.sohu.kuaizhan.community.event.RegisterSuccessEvent;
import com.sohu.kuaizhan.community.event.SetPasswordSuccessEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.receiver.MessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in (password, SMS code), register, set or reset a password, complete the profile, sign out
 * and an expired login, through the app's screens against the stand-in server.
 */
public class SignInTest extends AppCase {

    /** Every text showing under a view. */
    private static List<String> texts(View v) {
        // Collects every TextView's text depth-first; visibility is not checked, so hidden texts
        // count, and buttons and edit fields are included because they are TextViews.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static List<String> screen(Activity a) {
        // Texts of the whole window, read from the decor view so the action bar is included.
        return texts(a.getWindow().getDecorView());
    }

    /** The sign-in screen the test started on. */
    private Activity login;

    /** Starts the app (no stored token), types the phone number on the sign-in screen and goes on. */
    private Activity enterPhone(String mobile) throws Exception {
        // The starting screen is kept in the login field so later assertions can check that it
        // finished after a success.
        login = Launcher.launch();
        assertEquals(LoginActivity_.class, login.getClass());
        type(login, R.id.et_account, mobile);
        click(login, R.id.bt_next);
        return next(login);
    }

    /** Taps the screen's "get code" link and returns the code the server sent by SMS. */
    private String smsCode(Activity a, String mobile) throws Exception {
        // Toasts are cleared first so an old 获取验证码成功 cannot satisfy the wait; the code is then
        // read from the server's record for that number, which only holds it once the request
        // succeeded.
        ShadowToast.reset();
        click(a, R.id.tv_send_verification_code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        return server.smsCode(mobile);
    }

    /** Signs in through the passport as another phone would; true when the password is taken. */
    private boolean passwordWorks(String mobile, String password) throws Exception {
        // Logs in over HTTP without the app; success is judged only by a data member in the JSON
        // reply, so a refused password gives false.
        return http("POST", "https://passport.community.example/main/api/app/login",
                "identity=" + mobile + "&site_id=4385922491&password=" + password, null)
                .getAsJsonObject().has("data");
    }

    /** The signed-in user as the forum API returns it. */
    private static JsonObject me() throws Exception {
        // Sends whatever token AccountNetwork holds now, so it is only meaningful after the app
        // has stored one.
        return http("GET", "https://club.site.example/apiv1/me", null, AccountNetwork.getAccessToken()).getAsJsonObject();
    }

    /** Registers a new phone through the app's screens; returns the profile screen it opens. */
    private Activity registerInApp(String mobile, String password) throws Exception {
        // A new phone leads to the register screen, where the phone is typed again, then the code,
        // password and agreement; the button is expected enabled only once all of them are set.
        Activity register = enterPhone(mobile);
        assertEquals(RegisterActivity_.class, register.getClass());
        type(register, R.id.et_account, mobile);
        type(register, R.id.et_verification_code, smsCode(register, mobile));
        type(register, R.id.et_password, password);
        agree(register);
        assertTrue(register.findViewById(R.id.bt_register).isEnabled());
        click(register, R.id.bt_register);
        Activity info = next(register);
        assertEquals(PersonInfoActivity_.class, info.getClass());
        // Success must finish both the register and sign-in screens, so back cannot return to
        // them.
        assertTrue(register.isFinishing() && login.isFinishing());
        return info;
    }

    /** Ticks the agreement box (a check box has no click listener of its own). */
    private static void agree(Activity register) {
        register.findViewById(R.id.et_agreement).performClick();
        idle();
    }

    private static void save(Activity info) {
        // The save item sits in the action bar, so it is looked up from the decor view;
        // performClick must report a listener.
        View save = info.getWindow().getDecorView().findViewById(R.id.action_save);
        assertTrue(save.performClick());
    }

    /** A small real image, as a gallery or the system crop would leave it. */
    private static void writeJpeg(File file, int size) throws Exception {
        // An RGB image of size by size pixels in which only pixel (0,0) is set; ImageIO.write
        // returns false when no jpg writer exists, which the assert catches.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xff3399);
        assertTrue(ImageIO.write(img, "jpg", file));
    }

    @Test
    public void passwordSignInOpensForumList() throws Exception {
        // The account exists only on the server; the app starts with no token, so enterPhone sees
        // a known phone and opens the password screen.
        register("13900000011", "secret1");
        Activity password = enterPhone("13900000011");
        assertEquals(InputPasswordActivity_.class, password.getClass());
        type(password, R.id.et_login_password, "secret1");
        click(password, R.id.bt_login);
        Activity main = next(password);
        assertEquals(MainActivity_.class, main.getClass());
        waitFor(() -> screen(main).contains("闲聊灌水"));
        assertTrue(password.isFinishing() && login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsPassportError() throws Exception {
        register("13900000012", "secret1");
        Activity password = enterPhone("13900000012");
        type(password, R.id.et_login_password, "secret2");
        click(password, R.id.bt_login);
        waitFor(() -> "密码错误".equals(toast()));
        // follow returning the same activity means no new screen started, and no token was stored.
        assertSame(password, follow(password));
        assertNull(AccountNetwork.getAccessToken());
    }

    @Test
    public void storedTokenOpensMainScreen() throws Exception {
        String token = register("13900000013", "secret1");
        Activity main = startSignedIn(token);
        assertEquals(MainActivity_.class, main.getClass());
        // The stored token alone is enough for the app to load the account with its mobile.
        assertEquals("13900000013", AccountNetwork.getAccount().mobile);
    }

    @Test
    public void registerOpensProfileThenMainScreen() throws Exception {
        Activity info = registerInApp("13900000014", "secret1");
        // The register toast is read right after the profile screen appears.
        assertEquals("注册成功", toast());
        // saved without touching the sex boxes: the one checked, 男
        save(info);
        assertEquals(MainActivity_.class, next(info).getClass());
        // The server holds M, the value of the default sex box.
        assertEquals("M", me().get("sex").getAsString());
        // The password typed while registering works against the server.
        assertTrue(passwordWorks("13900000014", "secret1"));
    }

    @Test
    public void profileWithAvatarNickSexAndBirthday() throws Exception {
        // Set before registering so the avatar screen starts with external storage reported
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity info = registerInApp("13900000015", "secret1");

        click(info, R.id.iv_avatar);
        Activity avatar = next(info);
        assertEquals(AvatarActivity_.class, avatar.getClass());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        Intent gallery = shadowOf(avatar).getNextStartedActivity();
        // The gallery request is wrapped, with the GET_CONTENT intent carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = new File(avatar.getCacheDir(), "photo.jpg");
        writeJpeg(photo, 400);
        // The 400 px photo comes back as a file Uri; the avatar screen then starts a crop on that
        // same Uri and names an output file in EXTRA_OUTPUT, which the test fills with a 150 px
        // image before reporting success with no data.
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(avatar).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150);
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(avatar::isFinishing);
        // The avatar screen's result is replayed by hand to the profile screen, using the avatar's
        // own start intent, result code and data.
        shadowOf(info).receiveResult(avatar.getIntent(), shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
        ImageView preview = info.findViewById(R.id.iv_avatar);
        // A width of 150 shows the cropped file was loaded, not the 400 px original.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 150);

        type(info, R.id.et_nick, "新会员");
        click(info, R.id.cb_female);
        click(info, R.id.ib_pick_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May: the label reads 1990年5月6日 and the
        // server stores 1990-05-06.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990年5月6日", ((TextView) info.findViewById(R.id.tv_pick_birthday)).getText().toString());

        save(info);
        assertEquals(MainActivity_.class, next(info).getClass());
        JsonObject me = me();
        assertEquals("新会员", me.get("nick").getAsString());
        assertEquals("F", me.get("sex").getAsString());
        assertTrue(me.get("birthday").getAsString().startsWith("1990-05-06"));
        String url = me.getAsJsonObject("avatar").get("large").getAsString();
        assertTrue(url, url.startsWith("http://club.site.example/files/"));
        // The uploaded avatar lives under the server's files, and the app's cached account must
        // hold the same URL.
        assertEquals(url, AccountNetwork.getAccount().avatar.large);
    }

    @Test
    public void setPasswordWithSmsCode() throws Exception {
        // a member imported without a password
        Activity set = enterPhone("13800000002");
        assertEquals(SetPasswordActivity_.class, set.getClass());
        String code = smsCode(set, "13800000002");
        type(set, R.id.et_verification_code, code);
        type(set, R.id.et_password, "newpass");
        type(set, R.id.et_repeat_password, "newpass");
        click(set, R.id.bt_login);
        assertEquals(MainActivity_.class, next(set).getClass());
        // 老会员 is the nick the server holds for this member, so after the new password the app has
        // loaded the account.
        assertEquals("老会员", AccountNetwork.getAccount().nick);
        assertTrue(passwordWorks("13800000002", "newpass"));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        register("13900000016", "oldpass");
        Activity password = enterPhone("13900000016");
        click(password, R.id.tv_forget_password);
        Activity forget = next(password);
        assertEquals(ForgetPasswordActivity_.class, forget.getClass());
        String code = smsCode(forget, "13900000016");
        type(forget, R.id.et_verification_code, code);
        type(forget, R.id.et_password, "newpass");
        type(forget, R.id.et_repeat_password, "newpass");
        click(forget, R.id.bt_login);
        assertEquals(MainActivity_.class, next(forget).getClass());
        assertTrue(passwordWorks("13900000016", "newpass"));
        // Once the reset succeeds, the old password must stop working.
        assertFalse(passwordWorks("13900000016", "oldpass"));
    }

    @Test
    public void signOutOpensSignIn() throws Exception {
        Activity main = startSignedIn(register("13900000017", "secret1"));
        // Signing in has opened the IM session that sign-out must close.
        assertTrue(IMNetwork.isSessionOpened());
        click(main, R.id.tv_tab_more);
        click(main, R.id.tv_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout dialog's confirm button was pressed; sign-out must clear the token and
        // account, close the IM session and leave no MessageReceiver registered.
        assertEquals(LoginActivity_.class, next(main).getClass());
        assertNull(AccountNetwork.getAccessToken());
        assertNull(AccountNetwork.getAccount());
        assertFalse(IMNetwork.isSessionOpened());
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof MessageReceiver);
        }
    }

    @Test
    public void expiredLoginOpensSignIn() throws Exception {
        // a token the server no longer knows
        AccountNetwork.setAccessToken("expired");
        // Launched with a token the server rejects, the app falls back to sign-in, toasts 登录已过期
        // and drops the token.
        assertEquals(LoginActivity_.class, Launcher.launch().getClass());
        assertEquals("登录已过期", toast());
        assertNull(AccountNetwork.getAccessToken());
    }

    @Test
    public void phoneNumberMustHaveElevenDigits() throws Exception {
        login = Launcher.launch();
        // Ten digits are refused on the sign-in screen itself, and no next screen starts.
        type(login, R.id.et_account, "1390000001");
        click(login, R.id.bt_next);
        assertEquals("请输入正确的手机号", toast());
        assertSame(login, follow(login));

        // the register screen checks it again
        click(login, R.id.tv_register);
        Activity register = next(login);
        type(register, R.id.et_account, "1390000001");
        type(register, R.id.et_verification_code, "123456");
        type(register, R.id.et_password, "secret1");
        agree(register);
        click(register, R.id.bt_register);
        assertEquals("请输入正确当手机号", toast());
        assertSame(register, follow(register));
    }

    @Test
    public void registerNeedsEveryFieldAndTheRightCode() throws Exception {
        Activity register = enterPhone("13900000018");
        View button = register.findViewById(R.id.bt_register);
        type(register, R.id.et_account, "13900000018");
        String code = smsCode(register, "13900000018");
        // no second code for 60 s
        TextView link = register.findViewById(R.id.tv_send_verification_code);
        // While the countdown runs, the link shows seconds such as 59s and is disabled; idling the
        // main looper for 60 s of virtual time ends it and restores the link.
        assertTrue(link.getText().toString().matches("\\d+s") && !link.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(link.getText().toString().equals("获取验证码") && link.isEnabled());
        // A code sure to differ from the real one: 111111 when the real code happens to be 000000.
        type(register, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        agree(register);
        assertFalse(button.isEnabled()); // no password yet
        type(register, R.id.et_password, "secret1");
        assertTrue(button.isEnabled());
        click(register, R.id.bt_register);
        waitFor(() -> "请输入正确的验证码".equals(toast()));
        // The refused registration must not have created the account.
        assertFalse(passwordWorks("13900000018", "secret1"));
    }

    @Test
    public void passwordsThatDifferAreRefused() throws Exception {
        Activity set = enterPhone("13800000001");
        assertEquals(SetPasswordActivity_.class, set.getClass());
        // With only the password typed, the screen refuses with 请输入完整 before checking the code or
        // the repeat.
        type(set, R.id.et_password, "newpass");
        click(set, R.id.bt_login);
        assertEquals("请输入完整", toast());
        type(set, R.id.et_verification_code, smsCode(set, "13800000001"));
        // newpasS differs only in the case of its last letter, so the comparison must be
        // case-sensitive.
        type(set, R.id.et_repeat_password, "newpasS");
        click(set, R.id.bt_login);
        assertEquals("密码不一致", toast());
        assertSame(set, follow(set));
        // The refused attempt must leave the member without the new password.
        assertFalse(passwordWorks("13800000001", "newpass"));

        // the reset screen (from the password screen's "forgot" link) refuses them too
        register("13900000019", "oldpass");
        Activity password = enterPhone("13900000019");
        click(password, R.id.tv_forget_password);
        Activity forget = next(password);
        View button = forget.findViewById(R.id.bt_login);
        type(forget, R.id.et_verification_code, smsCode(forget, "13900000019"));
        type(forget, R.id.et_password, "newpass");
        // On the reset screen the button stays disabled until the repeat is typed, while the
        // set-password screen accepts the tap and toasts.
        assertFalse(button.isEnabled());
        type(forget, R.id.et_repeat_password, "newpasS");
        click(forget, R.id.bt_login);
        assertEquals("两次输入密码不匹配", toast());
        assertSame(forget, follow(forget));
        // The refused reset leaves the old password working.
        assertTrue(passwordWorks("13900000019", "oldpass"));
    }

    /** A screen the user has left and the system has destroyed no longer reacts to a later success. */
    @Test
    public void closedScreensIgnoreLaterSuccess() throws Exception {
        // The token is stored before the screens are built directly, without going through
        // sign-in.
        AccountNetwork.setAccessToken(register("13900000020", "secret1"));
        // Each screen is paired with the event class it is tested against: the register and
        // set-password screens with RegisterSuccessEvent, the reset screen with
        // SetPasswordSuccessEvent.
        closedScreenIgnores(RegisterActivity_.class, new RegisterSuccessEvent());
        closedScreenIgnores(SetPasswordActivity_.class, new RegisterSuccessEvent());
        closedScreenIgnores(ForgetPasswordActivity_.class, new SetPasswordSuccessEvent());
    }

    private static void closedScreenIgnores(Class<? extends Activity> cls, Object event) throws Exception {
        // The screen is built directly with the account extra, taken through setup and then pause,
        // stop and destroy; toasts are cleared, the event is posted on the default EventBus, and
        // the screen must neither start an activity nor show a toast, with the class name as the
        // failure message.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls,
                new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("account", "13900000020")).setup();
        screen.pause().stop().destroy();
        ShadowToast.reset();
        EventBus.getDefault().post(event);
        assertSame(cls.getName(), screen.get(), follow(screen.get()));
        assertNull(cls.getName(), toast());
    }
}
