/*
 * Launch screen that, on creation, subscribes the device to two push channels named in the
 * manifest meta-data and saves the push installation. Each time it resumes it waits one second. It
 * then either hands off to AccountNetwork.initAccount when an access token is stored, or closes
 * itself and opens the login screen. checkUpdate separately asks the server whether a newer
 * release exists and opens its URL.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.BuildConfig;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.AppNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the token check in onResume runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.d("error for retrieve appinfo!!!!!!!!!!!!!");
        }
        // Both values come from meta-data entries on the application element. toString turns
        // numeric meta-data into text for use as channel names.
        String siteId = appInfo.metaData.get("siteId").toString();
        String masterPushChannel = appInfo.metaData.get("masterPushChannel").toString();

        // Notifications without their own target open this activity, and both subscribed channels
        // route to it as well.
        PushService.setDefaultPushCallback(this, SplashActivity.class);
        PushService.subscribe(this, siteId, SplashActivity.class);
        PushService.subscribe(this, masterPushChannel, SplashActivity.class);
        // Saves the current installation in the background, so onCreate does not wait for the
        // network.
        AVInstallation.getCurrentInstallation().saveInBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Handler is created on the main thread, so the runnable runs there after the delay.
        // Every resume schedules another check.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!StringUtil.isEmpty(AccountNetwork.getAccessToken())) {
                    DebugLog.d("access token is exist");
                    AccountNetwork.initAccount(SplashActivity.this);
                } else {
                    // Finishing removes the splash screen from the back stack, so pressing back on
                    // the login screen does not return here.
                    finish();

                    Intent loginIntent = new Intent(SplashActivity.this,
                            LoginActivity_.class);
                    SplashActivity.this.startActivity(loginIntent);
                }

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    void checkUpdate() {
        // The release code is sent as a decimal string. A response with new_release_found true
        // opens new_release_url in whichever app handles ACTION_VIEW for it.
        AppNetwork.CheckRelease(String.valueOf(BuildConfig.RELEASE_CODE), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing new_release_found or new_release_url key throws JSONException and
                    // shows a toast instead of opening a link.
                    boolean hasNewRelease = response.getBoolean("new_release_found");
                    if (hasNewRelease) {
                        String url = response.getString("new_release_url");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                } catch (JSONException e) {
                    DebugLog.e(e.getMessage());
                    ToastUtils.showMessage(SplashActivity.this, "服务报错，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ErrorUtils.Failure(SplashActivity.this, statusCode, errorResponse);
            }
        });
    }
}
