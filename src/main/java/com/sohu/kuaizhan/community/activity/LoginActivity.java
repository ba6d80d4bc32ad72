/*
 * Handles the first login step: it takes a phone number, asks the passport service whether the
 * number is registered and has a password, and sends the user to registration, password entry or
 * password setup. The text watcher only enables the button, while next() does the 11-digit check
 * and sends the request. The response handler stores the number in account and then posts an event
 * that this same activity receives through EventBus, so account must be set before the post.
 * Success events from later screens finish this one, which is why it stays registered from
 * onCreate until onDestroy.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.event.InputPasswordEvent;
import com.sohu.kuaizhan.community.event.LoginSuccessEvent;
import com.sohu.kuaizhan.community.event.RegisterSuccessEvent;
import com.sohu.kuaizhan.community.event.SetPasswordEvent;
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

/**
 * 登录第一步：输入手机号，按是否注册、是否有密码进入下一步
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById(R.id.et_account)
    EditText etAccount;

    @ViewById(R.id.bt_next)
    Button btNext;

    // the phone number handed on as "account"
    String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy. The success events close this screen once the user is in.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    void initViews() {
        ActionBarUtils.initBackwardTitleActionBar(this, "登录");
    }

    @AfterTextChange(R.id.et_account)
    void checkAccount(Editable s) {
        // Empty input disables the button and any non-empty text enables it, so a wrong length is
        // caught only in next().
        btNext.setEnabled(s.length() > 0);
    }

    @Click(R.id.bt_next)
    void next() {
        final String mobile = etAccount.getText().toString();
        // matches() tests the whole string, so it needs exactly eleven digits and nothing else; a
        // ten-digit number, or one with spaces or a leading plus sign, gets the toast and no
        // request is sent.
        if (!mobile.matches("\\d{11}")) {
            ToastUtils.showMessage(this, "请输入正确的手机号");
            return;
        }
        // mobile is final so the callback can copy it into account when the server answers;
        // editing the field afterwards does not change what is passed on.
        PassportNetwork.user(mobile, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing data object, or a missing or non-boolean registered or
                    // has_password key, throws JSONException and lands in the catch below.
                    JSONObject data = response.getJSONObject("data");
                    account = mobile;
                    // Unregistered numbers open registration directly, without an event, and the
                    // number is not passed to that screen.
                    if (!data.getBoolean("registered")) {
                        openRegister();
                    } else if (data.getBoolean("has_password")) {
                        EventBus.getDefault().post(new InputPasswordEvent());
                    } else {
                        EventBus.getDefault().post(new SetPasswordEvent());
                    }
                } catch (JSONException e) {
                    DebugLog.e(e.getMessage());
                    ToastUtils.showMessage(LoginActivity.this, "服务报错，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // HTTP error statuses and connection failures go to the shared error handler, and
                // account is left unchanged.
                ErrorUtils.Failure(LoginActivity.this, statusCode, errorResponse);
            }
        });
    }

    @Click(R.id.tv_register)
    void openRegister() {
        // Also called from next() for unregistered numbers, so the register link and the lookup
        // result open the same screen.
        startActivity(new Intent(this, RegisterActivity_.class));
    }

    /**
     * 已注册且有密码：输入密码登录
     */
    public void onEvent(InputPasswordEvent e) {
        // account was set by the response handler just before the post; if this event arrived
        // without a lookup, the extra would be null.
        Intent intent = new Intent(this, InputPasswordActivity_.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    /**
     * 已注册但没有密码：用短信验证码设置密码
     */
    public void onEvent(SetPasswordEvent e) {
        Intent intent = new Intent(this, SetPasswordActivity_.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    // 登录、注册或设置密码成功后，不再留在主界面下面
    public void onEvent(LoginSuccessEvent e) {
        finish();
    }

    public void onEvent(RegisterSuccessEvent e) {
        // Registration success closes this screen the same way login success does.
        finish();
    }
}
