/*
 * Builds per-site app endpoints from the default site id and sends them as GET requests through
 * AppHTTPUtils, which adds the Host header; results go straight to the caller's handler.
 */
package com.sohu.kuaizhan.community.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;

public class AppNetwork {
    public static void CheckRelease(String client_release,
                                    AsyncHttpResponseHandler responseHandler) {
        DebugLog.d("check release");
        // %d needs an integral DEFAULT_SITE_ID; a site id of 12 yields "app/12/checkrelease".
        String URL_CHECK_RELEASE = String.format("app/%d/checkrelease", Constants.DEFAULT_SITE_ID);
        RequestParams params = new RequestParams();
        params.put("client_release", client_release);
        AppHTTPUtils.get(URL_CHECK_RELEASE, params, responseHandler);
    }

    public static void Statement(AsyncHttpResponseHandler responseHandler) {
        DebugLog.d("Statement");
        String URL_STATEMENT = String.format("app/%d/statement", Constants.DEFAULT_SITE_ID);
        // The empty params still select the overload that adds the Host header.
        RequestParams params = new RequestParams();
        AppHTTPUtils.get(URL_STATEMENT, params, responseHandler);
    }
}
