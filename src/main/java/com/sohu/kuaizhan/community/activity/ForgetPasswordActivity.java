/*
 * Resets the password for the account passed in the "account" extra. Sending a code calls the SMS
 * endpoint, and on success the send link is disabled for a 60-second countdown. The submit button
 * follows whether the code, password and repeat fields all have text, and submitting sends them
 * only when the two passwords match. A successful reset returns an access token, which is stored
 * before the account is initialised. Leaving the screen happens separately: when a
 * SetPasswordSuccessEvent arrives on the bus, the main screen opens and this activity finishes.
 * Registering in onCreate and unregistering in onDestroy limit that listening to the activity's
 * lifetime.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.event.SetPasswordSuccessEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.PassportNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    @ViewById(R.id.et_verification_code)
    EditText etVerificationCode;
    @ViewById(R.id.et_password)
    EditText etPassword;
    @ViewById(R.id.et_repeat_password)
    EditText etRepeatPassword;
    @ViewById(R.id.tv_send_verification_code)
    TextView tvSendVerificationCode;
    @ViewById(R.id.bt_login)
    Button btLogin;

    Boolean isAccountEmpty = true;
    Boolean isVerificationCodeEmpty = true;
    Boolean isPasswordEmpty = true;

    /**
     * Read once in onCreate and used by both the SMS request and the reset request.
     */
    String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before any request can run, means onEvent can receive the success
        // event. The matching unregister in onDestroy drops the bus's reference when the activity
        // is destroyed.
        EventBus.getDefault().register(this);
        account = getIntent().getStringExtra("account");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    void onCreated() {
        ActionBarUtils.initBackwardTitleActionBar(this, R.string.title_activity_forget_password);
    }

    /**
     * EventBus delivers to this method because of its onEvent name and its parameter type. Calling
     * finish after starting the main screen means back does not return to the reset form.
     */
    public void onEvent(SetPasswordSuccessEvent e) {
        ToastUtils.showMessage(this, "密码设置成功");
        Intent toMain = new Intent(this, MainActivity_.class);
        startActivity(toMain);
        finish();
    }

    @Click(R.id.tv_send_verification_code)
    public void sendVerificationCode() {
        PassportNetwork.sms(account, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                // The link is disabled only after the server accepts the request, so a failed send
                // can be retried at once.
                tvSendVerificationCode.setEnabled(false);
                ToastUtils.showMessage(ForgetPasswordActivity.this, "获取验证码成功");
                // The countdown runs 60000 ms with a tick every 1000 ms. The label shows the
                // remaining whole seconds, so 42500 ms left shows "42s".
                new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvSendVerificationCode.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Once the minute is up, the original label comes back and sending is
                        // allowed again.
                        tvSendVerificationCode.setText(R.string.tv_send_verrification_code);
                        tvSendVerificationCode.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The status code and error body are handed to ErrorUtils. The send link is never
                // disabled on this path.
                ErrorUtils.Failure(ForgetPasswordActivity.this, statusCode, errorResponse);
            }
        });
    }

    @Click(R.id.bt_login)
    public void resetPassword(View v) {
        // The two fields are compared as plain strings. On a mismatch only a toast is shown and no
        // request is sent.
        if (!etPassword.getText().toString()
                .equals(etRepeatPassword.getText().toString())) {
            ToastUtils.showMessage(this, "两次输入密码不匹配");
        } else {
            // The account, the site id from Constants as a string, the entered code and the new
            // password all go in one request.
            PassportNetwork
                    .setPassword(account, Constants.DEFAULT_SITE_ID.toString(),
                            etVerificationCode.getText().toString(),
                            etPassword.getText().toString(), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    String accessToken;
                                    try {
                                        // If "data" or "access_token" is missing, these getters
                                        // throw JSONException, which lands in the catch below.
                                        accessToken = response.getJSONObject("data")
                                                .getString("access_token");
                                        if (accessToken != null) {
                                            // The token is stored first and then the account is
                                            // initialised with this activity as context.
                                            // Navigation is not done here but in onEvent.
                                            AccountNetwork.setAccessToken(accessToken);
                                            AccountNetwork.initAccount(ForgetPasswordActivity.this);
                                        } else {
                                            ToastUtils.showMessage(ForgetPasswordActivity.this,
                                                    "服务异常，请稍后再试");
                                        }
                                    } catch (JSONException e) {
                                        // Parse errors are logged and shown as a toast. The user
                                        // stays on the form and can submit again.
                                        DebugLog.e(e.getMessage());
                                        ToastUtils.showMessage(ForgetPasswordActivity.this,
                                                "服务报错，请稍后再试");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    ErrorUtils.Failure(ForgetPasswordActivity.this, statusCode,
                                            errorResponse);
                                }
                            });
        }
    }

    /**
     * All three fields call the same check, so the button's state always reflects every field
     * after any edit.
     */
    @AfterTextChange(R.id.et_password)
    void checkPassword(Editable s) {
        checkChange();
    }

    @AfterTextChange(R.id.et_repeat_password)
    void checkRepeatPassword(Editable s) {
        checkChange();
    }

    @AfterTextChange(R.id.et_verification_code)
    void checkVercode(Editable s) {
        checkChange();
    }

    void checkChange() {
        // The button is enabled only when all three fields have text. For example, code "1234",
        // password "a" and an empty repeat field leave it disabled. Whether the passwords match is
        // checked in resetPassword, not here.
        if (etPassword.length() == 0 || etRepeatPassword.length() == 0
                || etVerificationCode.length() == 0) {
            btLogin.setEnabled(false);
        } else {
            btLogin.setEnabled(true);
        }
    }

}
