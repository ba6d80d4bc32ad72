package com.sohu.kuaizhan.community;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean AVANALYTICS = true;
  public static final String FLAVOR = "zqiugezhong";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.2.0";
  public static final String APPLICATION_ID = "com.sohu.kuaizhan.community.zqiugezhong";
  public static final String BUILD_TYPE = "release";
  public static final long RELEASE_CODE = 1426765989051L;
  public static final String AVOS_APP_ID = "";
  public static final String AVOS_APP_APP = "";
  public static final String IP = "http://club.forum.example/apiv1";
  public static final String HOST = "club.forum.example";
  public static final String PASSPORT_IP = "http://passport.forum.example/";
  public static final String PASSPORT_HOST = "passport.forum.example";
  public static final String APP_IP = "http://app.forum.example/";
  public static final String APP_HOST = "app.forum.example";
}
