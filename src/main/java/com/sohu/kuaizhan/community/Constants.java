/*
 * Holds app-wide values: third-party app ids, request codes shared by activities and their result
 * handlers, list tags, paging limits, and fields filled at runtime from manifest metadata.
 * initMetaData must run once at startup before the mutable fields are read; until then they are
 * null.
 */
package com.sohu.kuaizhan.community;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mustafaferhan.debuglog.DebugLog;

public class Constants {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String AVOS_APP_ID = "YOUR_AVOS_APP_ID";
    public static final String AVOS_APP_KEY = "YOUR_AVOS_APP_KEY";

    public static final String QQ_THIRD_URL = "http://plus.forum.example/spassport/bind/30000005/weibo?ru=http%3A%2F%2Fpassport.forum.example%2Fthird%2Fcallback%3Fsite_id%3D4385922491%26callback%3Dhttp%3A%2F%2Fclub.site.forum.example%2Fforum%2F53b3f50c4d713e043c52a13c";

    public static final String INTENT_KEY_TARGET_URL = "INTENT_KEY_TARGET_URL";

    /**
     * These are request codes for startActivityForResult, and each must stay distinct because
     * result handlers are matched by code alone.
     */
    public static final int CROP_IMAGE = 8;
    public static final int CROP_IMAGE_KITKAT = 9;
    public static final int PICK_FROM_CAMERA = 6;
    public static final int PICK_FROM_FILE = 7;
    public static final int PICK_FROM_FILE_KITKAT = 10;
    public static final int CHOOSE_IMAGE = 11;
    public static final int CHOOSE_CPMMENT_IMAGE = 12;

    public static final int USER_TOPIC_LIST_TAG_MY_TOPIC = 1114;
    public static final int USER_TOPIC_LIST_TAG_MY_REPLY = 1115;
    public static final int USER_TOPIC_LIST_TAG_OTHER_TOPIC = 1116;

    public static final int BROWSER_IMAGE_TYPE_LOCAL = 10086;

    /**
     * Set only by initMetaData; null before it runs or when the package lookup fails.
     */
    public static String APP_NAME;
    public static String HOME_URL;
    public static String CLUB_HOME_URL;
    public static String APP_QRCODE_URL;
    public static String APP_DOWNLOAD_URL;
    public static final String IMAGE_URL_SIZE_SUBFIX = "/imageView/v1/thumbnail/";

    public static Long DEFAULT_SITE_ID;

    public static final Integer DEFAULT_LIMIT = 30;
    public static final Integer LARGE_LIMIT = 100;

        /**
         * 初始化一些metadata数据
         *
         * @param context
         */
    public static void initMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The siteId value is read as text and its first character is dropped before parsing,
            // so text x4385 becomes 4385; a missing key or a non-numeric rest throws past the
            // catch below.
            DEFAULT_SITE_ID = Long.parseLong(applicationInfo.metaData.get("siteId").toString().substring(1));

            HOME_URL = applicationInfo.metaData.getString("homeUrl");
            CLUB_HOME_URL = new StringBuilder(HOME_URL).insert(7, "club.").toString();
            DebugLog.d(CLUB_HOME_URL);
            String channelID = applicationInfo.metaData.getString("Channel ID");
            DebugLog.d(channelID);
            APP_NAME = applicationInfo.metaData.getString("appName");
            DebugLog.d("site id " + DEFAULT_SITE_ID + APP_NAME + HOME_URL);

            // Both URLs append the parsed site id to the app host, for example APP_IP +
            // download/4385.
            APP_DOWNLOAD_URL = BuildConfig.APP_IP + "download/" + DEFAULT_SITE_ID;
            APP_QRCODE_URL = BuildConfig.APP_IP + "qrcode/" + DEFAULT_SITE_ID;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
