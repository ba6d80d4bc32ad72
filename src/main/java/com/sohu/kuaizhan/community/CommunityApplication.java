/*
 * Sets up process-wide services once when the app starts: it loads manifest metadata into
 * Constants, turns on AVOS analytics, starts the Baidu map and location SDK, creates the WeChat
 * and QQ SDK handles, and logs the installed version. The application context and the WeChat and
 * QQ handles are kept in static fields, so other code can reach them without a reference to this
 * object. A message receiver and its filter are created here, but they are registered only when
 * registerMessageReceiver is called.
 */
package com.sohu.kuaizhan.community;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.receiver.MessageReceiver;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class CommunityApplication extends Application {
    public LocationClient locationClient = null;

    public MessageReceiver mMessageReceiver;
    public IntentFilter mMessageFilter;

    public static Context context;
    public static IWXAPI iwxapi;
    public static Tencent tencent;

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mMessageReceiver = new MessageReceiver();
        this.mMessageFilter = new IntentFilter();

        DebugLog.d( "TAG:TEST DEBUG");
        DebugLog.i(BuildConfig.RELEASE_CODE + BuildConfig.BUILD_TYPE + "_code");
        // This must run before anything reads Constants.APP_NAME, HOME_URL or DEFAULT_SITE_ID,
        // because initMetaData is what fills those static fields.
        Constants.initMetaData(getApplicationContext());

        DebugLog.d("start application");
        // The static context is set here, before the WeChat handle and getTencent below use it;
        // getContext returns null if it is called before onCreate.
        context = getApplicationContext();
        AVAnalytics.setAnalyticsEnabled(BuildConfig.AVANALYTICS);
        AVOSCloud.initialize(getApplicationContext(),
                Constants.AVOS_APP_ID, Constants.AVOS_APP_KEY);


        // A pause shorter than 60 * 1000 = 60000 ms keeps the same analytics session going.
        AVAnalytics.setSessionContinueMillis(60 * 1000);
        AVAnalytics.enableCrashReport(this, !BuildConfig.DEBUG);
        AVAnalytics.onEvent(this, "open app");

        // A failure in the Baidu SDK is reported as an analytics event and does not stop startup,
        // but locationClient then stays null.
        try {
            SDKInitializer.initialize(this);
            locationClient = new LocationClient(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
            AVAnalytics.onEvent(this, "baidu error: " + e.getMessage());
        }

        iwxapi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, false);
        boolean wx = iwxapi.registerApp(Constants.WX_APP_ID);
        DebugLog.d("weixin " + wx);

        tencent = getTencent();

        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            String versionCode = pinfo.versionCode + "";
            DebugLog.d(versionName);
            DebugLog.d(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached handle when one is set; otherwise it creates a new instance without
     * caching it, and returns null if creation throws.
     */
    public static Tencent getTencent() {
        if(tencent != null) {
            return tencent;
        } else {
            try {
                return Tencent.createInstance(Constants.QQ_APP_ID, getContext());
            } catch (Exception e) {
                e.printStackTrace();
                AVAnalytics.onEvent(context, e.getMessage());
                return null;
            }
        }

    }

    /**
     * Each call adds both actions to the same filter again before registering, so pair every call
     * with unRegisterMessageReceiver.
     */
    public void registerMessageReceiver() {
        mMessageFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        mMessageFilter.addAction("com.avoscloud.session.action");
        registerReceiver(mMessageReceiver, mMessageFilter);
    }

    public void unRegisterMessageReceiver() {
        unregisterReceiver(mMessageReceiver);
    }

    public static Context getContext() {
        return context;
    }
}
