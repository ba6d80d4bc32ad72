/*
 * Turns failed requests into a toast for the user and an analytics event. Three Failure overloads
 * take a Retrofit error, a status code with a JSON body, or a status code with raw bytes. Each one
 * sorts the failure by whether it is a network error and by its status class, and server code and
 * msg fields pick the message where present. The Retrofit overload can also log the user out and
 * reopen login.
 */
package com.sohu.kuaizhan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVAnalytics;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.LoginActivity_;
import com.sohu.kuaizhan.community.model.CodeMsg;
import com.sohu.kuaizhan.community.network.AccountNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ErrorUtils {

    /**
     * A null error records only an analytics event and shows no toast. The event includes the HTTP
     * status when a response exists.
     */
    public static void Failure(final Context context, final RetrofitError error) {
        if (error != null) {
            DebugLog.e(error.getMessage());
            if (error.getResponse() != null) {
                AVAnalytics.onEvent(context, "failure: " + error.getResponse().getStatus() + ": " + error.getMessage());
            } else {
                AVAnalytics.onEvent(context, "failure: " + error.getMessage());
            }
            // Network errors are tested first. The other branches read the status from the
            // response, 5xx before 4xx; a failure with no response gets the default message.
            if (error.isNetworkError()) {
                ToastUtils.showMessage(context, context.getString(R.string.toast_no_network_error));
            } else if (error.getResponse() != null && error.getResponse().getStatus() >= 500) {
                ToastUtils.showMessage(context, context.getString(R.string.toast_500_network_error));
            } else if (error.getResponse() != null && error.getResponse().getStatus() >= 400) {
                // getBodyAs parses the response body into CodeMsg. A null result falls back to the
                // default error message.
                CodeMsg codeMsg = (CodeMsg) error.getBodyAs(CodeMsg.class);
                if (codeMsg != null) {
                    switch (codeMsg.code.intValue()) {
                        case 20300:
                        case 20301:
                        case 20302: {
                            // login no longer valid: log out and return to the login screen
                            AccountNetwork.logout();
                            ToastUtils.showMessage(context, codeMsg.msg);
                            Intent intent = new Intent(context, LoginActivity_.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            // The cast requires context to be an Activity. For any other Context
                            // it throws ClassCastException after logout and the new activity have
                            // already started.
                            Activity activity = (Activity) context;
                            activity.finish();
                            break;
                        }
                        default:
                            ToastUtils.showMessage(context, codeMsg.msg);
                            break;
                    }
                    // Runs after either switch branch, so every parsed CodeMsg is logged.
                    DebugLog.d(codeMsg.toString());
                } else {
                    ToastUtils.showMessage(context, context.getString(R.string.toast_default_network_error));
                }
            } else {
                ToastUtils.showMessage(context, context.getString(R.string.toast_default_network_error));
            }
        } else {
            AVAnalytics.onEvent(context, "failure: is null");
        }
    }

    /**
     * code 0 is read as no network. A null error only records an event and shows no toast.
     */
    public static void Failure(final Context context, final int code, final JSONObject error) {
        if (error != null) {
            AVAnalytics.onEvent(context, "failure: " + code + " " + error.toString());
            DebugLog.e(code + error.toString());
            if (code == 0) {
                ToastUtils.showMessage(context, context.getString(R.string.toast_no_network_error));
            } else if (code >= 500) {
                ToastUtils.showMessage(context, context.getString(R.string.toast_500_network_error));
            } else if (code >= 400) {
                try {
                    // Both keys must be present. Without them the unknown-error message is shown
                    // and the server text is ignored.
                    if (error != null && error.has("msg") && error.has("code")) {
                        String errorMsg = error.getString("msg");
                        // getInt throws JSONException when code is not numeric, which lands in the
                        // catch below and shows the unknown-error message.
                        Integer errorCode = error.getInt("code");
                        // Three codes get local text instead of the server's msg; every other code
                        // shows msg as sent. For example, status 401 with {"code":20202,...} shows
                        // the password-error string.
                        switch (errorCode) {
                            case 20202: //密码错误
                                ToastUtils.showMessage(context, context.getString(R.string.toast_password_error));
                                break;
                            case 20203:
                                ToastUtils.showMessage(context, "请输入正确的验证码");
                                break;
                            case 20100:
                                ToastUtils.showMessage(context, "手机格式错误");
                                break;
                            default:
                                ToastUtils.showMessage(context, errorMsg);
                                break;
                        }
                        DebugLog.d(errorMsg);
                    } else {
                        ToastUtils.showMessage(context, context.getString(R.string.toast_unknown_network_error));
                    }
                } catch (JSONException e) {
                    ToastUtils.showMessage(context, context.getString(R.string.toast_unknown_network_error));
                }
            } else {
                // Reached for codes from 1 to 399 and for negative codes.
                ToastUtils.showMessage(context, context.getString(R.string.toast_default_network_error));
            }
        } else {
            AVAnalytics.onEvent(context, "failure: " + code + " null");
        }
    }

    /**
     * Unlike the other overloads, this always shows a toast, even when error is null. Status
     * ranges are not checked, so any non-zero code with a body shows the body text.
     */
    public static void Failure(final Context context, final int code, final byte[] error) {
        if (error != null) {
            DebugLog.e(code + new String(error));
        } else {
            DebugLog.e("statuscode:" + code);
        }

        if (code == 0) {
            ToastUtils.showMessage(context, "网络不给力");
        } else {
            // The bytes are decoded with the platform default charset. A null or empty body leads
            // to the fixed fallback text.
            String errormsg = error != null ? new String(error) : "";
            if (!StringUtil.isEmpty(errormsg)) {
                DebugLog.d(errormsg);
                ToastUtils.showMessage(context, errormsg);
            } else {
                ToastUtils.showMessage(context, "未知错误");
            }
        }
    }

}
