/*
 * Static helpers that build form parameters for each account operation (login, registration,
 * password reset, SMS code request, user lookup and profile update) and hand them to
 * PassportHTTPUtils with a relative path. The caller's AsyncHttpResponseHandler receives the
 * reply. No call keeps state between requests. Only the profile update attaches a credential: an
 * access_token cookie read from AccountNetwork when the call is made.
 */
package com.sohu.kuaizhan.community.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mustafaferhan.debuglog.DebugLog;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 用户系统相关网络请求的包装
 */
public class PassportNetwork {

    /**
     * 登录
     */
    public static void login(String identity, String siteId, String password, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Delegates with a null SMS code, for logins that need no verification code.
        login(identity, siteId, password, null, asyncHttpResponseHandler);
    }

    /**
     * 登录
     */
    public static void login(String identity, String siteId, String password, String smsCode, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        DebugLog.d("login");

        RequestParams params = new RequestParams();
        params.put("identity", identity);
        params.put("site_id", siteId);
        params.put("password", password);
        // The sms_code key is put even when smsCode is null, as it is when the overload above is
        // used.
        params.put("sms_code", smsCode);

        PassportHTTPUtils.post("main/api/app/login", params, asyncHttpResponseHandler);
    }

    /**
     * 注册
     */
    public static void register(String identity, String siteId, String smsCode, String password, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        // Uses the same identity, site_id, sms_code and password keys as login, but posts to the
        // register path.
        RequestParams params = new RequestParams();
        params.put("identity", identity);
        params.put("site_id", siteId);
        params.put("sms_code", smsCode);
        params.put("password", password);

        PassportHTTPUtils.post("main/api/app/register", params, asyncHttpResponseHandler);
    }

    /**
     * 重置密码
     */
    public static void setPassword(String identity, String siteId, String smsCode, String password, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        RequestParams params = new RequestParams();
        // The reset endpoint expects different key names: the identity goes out as mobile and the
        // SMS code as veri_code.
        params.put("mobile", identity);
        params.put("site_id", siteId);
        params.put("veri_code", smsCode);
        params.put("password", password);

        PassportHTTPUtils.post("main/api/app/pwd_reset", params, asyncHttpResponseHandler);
    }

    /**
     * 获取验证码
     */
    public static void sms(String mobile, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);

        PassportHTTPUtils.post("main/api/sms", params, asyncHttpResponseHandler);
    }

    /**
     * 获取用户信息
     */
    public static void user(String mobile, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);

        // This is the only GET here, so mobile travels as a query parameter rather than in a form
        // body.
        PassportHTTPUtils.get("main/api/users", params, asyncHttpResponseHandler);
    }

    public static void updateUser(String nick, String tiny, String mid, String large, String sex, String signature, String birthday, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("nick", nick);
        params.put("avatar_tiny", tiny);
        params.put("avatar_mid", mid);
        params.put("avatar_large", large);
        params.put("sex", sex);
        params.put("signature", signature);
        params.put("birthday", birthday);

        // The token is read at call time, so the request carries whatever token AccountNetwork
        // holds at that moment.
        Header header = new BasicHeader("Cookie", "access_token=" + AccountNetwork.getAccessToken());
        Header[] headers = { header };

        // Uses the post overload that takes extra headers, unlike the other methods here.
        PassportHTTPUtils.post("main/api/app/users/me", headers, params, asyncHttpResponseHandler);
    }
}
