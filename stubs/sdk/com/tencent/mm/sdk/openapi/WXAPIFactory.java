// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): a share service that
// keeps the last request handed to it. WeChat counts as installed when its package
// (com.tencent.mm) is known to the package manager; without it sendReq returns false, as the SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored, while the WeChat SDK uses it to check the WeChat app's
        // signature.
        return new Api(context, appId);
    }

    public static class Api implements IWXAPI {
        private final Context context;
        public String appId;
        /** The last request given to sendReq (a SendMessageToWX.Req), null before. */
        public BaseReq lastReq;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only stored; the WeChat SDK opens WeChat with it.
            lastReq = req;
            return isWXAppInstalled();
        }
    }
}
