/*
 * Sets a new password for an account passed in through the intent extra "account", confirmed with
 * an SMS verification code. The send link requests a code for that account and runs a 60-second
 * countdown. The submit button checks the three fields locally before calling the server. A
 * successful call stores the returned access token and posts RegisterSuccessEvent, which this
 * activity, subscribed between onCreate and onDestroy, handles by initialising the account and
 * finishing.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.event.RegisterSuccessEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.PassportNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_set_password)
public class SetPasswordActivity extends BaseActivity {

    @ViewById(R.id.et_password)
    EditText etPassword;

    @ViewById(R.id.et_repeat_password)
    EditText etRepeatPassword;

    @ViewById(R.id.tv_send_verification_code)
    TextView tvSendVerificationCode;

    @ViewById(R.id.et_verification_code)
    EditText etVerificationCode;

    @ViewById(R.id.bt_login)
    Button btLogin;

    /**
     * Read once in onCreate from the starting intent, and null when the extra is absent. Both the
     * code request and the password call send it unchanged.
     */
    String account;


    Boolean isAccountEmpty = true;
    Boolean isVerificationCodeEmpty = true;
    Boolean isPasswordEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing before any request can succeed ensures that the event posted by the login
        // success handler reaches onEvent.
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
        ActionBarUtils.initBackwardTitleActionBar(this, R.string.title_activity_set_password);
    }

    /**
     * Runs on the thread that posted the event. Any other subscriber to RegisterSuccessEvent
     * registered at that moment, such as a live RegisterActivity, receives the same event.
     */
    public void onEvent(RegisterSuccessEvent e) {
        AccountNetwork.initAccount(this);
        finish();
    }

    @Click(R.id.tv_send_verification_code)
    public void sendVerificationCode() {
        PassportNetwork.sms(account, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                // The link is disabled only after a successful request, so a failure leaves it
                // available for another try.
                tvSendVerificationCode.setEnabled(false);
                ToastUtils.showMessage(SetPasswordActivity.this, "获取验证码成功");
                // Counts 60000 ms in 1000 ms steps. With 9800 ms left the label reads "9s" because
                // the division truncates, and onFinish restores the label and re-enables the link.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvSendVerificationCode.setText((millisUntilFinished / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        tvSendVerificationCode.setText(R.string.tv_send_verrification_code);
                        tvSendVerificationCode.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // errorResponse may be null for failures without a JSON body, so it is logged only
                // when present.
                if (errorResponse != null) {
                    DebugLog.i(errorResponse.toString());
                }
                ErrorUtils.Failure(SetPasswordActivity.this, statusCode, errorResponse);
            }
        });
    }

    @Click(R.id.bt_login)
    public void login(View view) {
        // The checks run in order: first that no field is empty, then that the two passwords match
        // exactly, and only then the network call. For example, "abc" and "abc " differ and stop
        // at the mismatch toast.
        if (etPassword.getText().toString().isEmpty()
                || etRepeatPassword.getText().toString().isEmpty()
                 || etVerificationCode.getText().toString().isEmpty()) {
            ToastUtils.showMessage(this, "请输入完整");
        } else {
            if (etPassword.getText().toString().equals(etRepeatPassword.getText().toString())) {
                PassportNetwork.setPassword(account, Constants.DEFAULT_SITE_ID.toString(), etVerificationCode.getText().toString(), etPassword.getText().toString(),  new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        DebugLog.i(response.toString());
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A missing data object or access_token key throws JSONException,
                            // which is handled below with a toast and no token stored.
                            String accessToken = response.getJSONObject("data")
                                    .getString("access_token");
                            if (accessToken != null) {
                                // The token is saved before the event is posted, so initAccount in
                                // onEvent runs with it already set.
                                AccountNetwork.setAccessToken(accessToken);
                                EventBus.getDefault().post(new RegisterSuccessEvent());
                            } else {
                                ToastUtils.showMessage(SetPasswordActivity.this, "服务异常，请稍后再试");
                            }
                        } catch (JSONException e) {
                            DebugLog.e(e.getMessage());
                            ToastUtils.showMessage(SetPasswordActivity.this, "服务报错，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ErrorUtils.Failure(SetPasswordActivity.this, statusCode, errorResponse);
                    }
                });
            } else {
                ToastUtils.showMessage(this, "密码不一致");
            }
        }
    }
}
