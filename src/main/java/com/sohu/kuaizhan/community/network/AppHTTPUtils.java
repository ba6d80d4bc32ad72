/*
 * Wraps android-async-http for the app API host. Every relative path is joined onto BASE_URL, and
 * the request is sent through either a shared asynchronous client or a shared synchronous one. The
 * three-argument get and post overloads add a Host header and then delegate to the header-taking
 * overloads. The custom user agent applies only after addZhanUserAgent, and reset replaces both
 * clients, so the user agent must be added again afterwards.
 */
package com.sohu.kuaizhan.community.network;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AppHTTPUtils {

    private static final String BASE_URL = "http://app.community.example/";
    /**
     * Filled with the OS release, the locale as language-country, and the device model; for
     * example release 5.1, locale zh_CN and model X give "(Linux;Android 5.1;zh-CN;X)" after the
     * fixed prefix.
     */
    private static final String APP_INFO = "KuaiZhan/1.0 (Linux;Android %s;%s;%s)";
    private static final String HOST = "app.community.example";

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient clientSync = new SyncHttpClient();

    /**
     * Computed once at class load, so a locale change while the app runs is not reflected.
     */
    private static String useragent = String.format(APP_INFO, Build.VERSION.RELEASE, Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), Build.MODEL);

    static {
        DebugLog.d("init async client");
    }

    /**
     * Sends no Host header and no parameters, unlike the other get overloads.
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), responseHandler);
    }


    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Header header = new BasicHeader("Host", HOST);
        Header[] headers = {header};
        get(url, headers, params, responseHandler);
    }

    public static void get(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The null context means this request cannot later be cancelled through a context.
        client.get(null, getAbsoluteUrl(url), headers, params, responseHandler);
    }

    public static void get_sync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The synchronous client runs the request on the caller's thread and returns after the
        // handler has been invoked.
        clientSync.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Header header = new BasicHeader("Host", HOST);
        Header[] headers = {header};
        AppHTTPUtils.post(url, headers, params, responseHandler);
    }

    public static void post_sync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        clientSync.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        DebugLog.d(client.toString());
        // Same null-context call shape as get; only this path logs the client before sending.
        client.post(null, getAbsoluteUrl(url), headers, params, null, responseHandler);
    }

    public static void upload(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Despite its name, this blocks on the synchronous client; uploadAsync is the non-blocking
        // form.
        clientSync.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void uploadAsync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        DebugLog.d(BASE_URL + relativeUrl);
        // Plain concatenation: BASE_URL already ends in a slash, so paths such as
        // "app/12/statement" must not start with one or the URL gets a double slash.
        return BASE_URL + relativeUrl;
    }

    public static void addZhanUserAgent() {
        client.setUserAgent(useragent);
        clientSync.setUserAgent(useragent);

    }

    /**
     * The new clients start without the custom user agent until addZhanUserAgent is called again.
     */
    public static void reset() {
        client = null;
        client = new AsyncHttpClient();
        clientSync = null;
        clientSync = new SyncHttpClient();
    }
}
