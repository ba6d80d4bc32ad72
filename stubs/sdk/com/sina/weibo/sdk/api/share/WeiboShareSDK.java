// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): a share service that
// keeps the last request handed to it. Weibo counts as installed when its package
// (com.sina.weibo) is known to the package manager; without it sendRequest returns false.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context, appKey);
    }

    public static class Api implements IWeiboShareAPI {
        private final Context context;
        public final String appKey;
        /** The last request given to sendRequest, null before. */
        public BaseRequest lastRequest;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            // Only stores the request and reports whether Weibo is installed; the Weibo SDK passes
            // it on to the Weibo app.
            lastRequest = request;
            return isWeiboAppInstalled();
        }
    }
}
