/*
 * Second step of login for an account passed in under "account": the login button is enabled only
 * while the password field has text. The button sends the account, the default site id and the
 * password to PassportNetwork.login. On success the access token is stored and a LoginSuccessEvent
 * is posted on the default EventBus. This activity is itself registered on that bus from onCreate
 * to onDestroy, so its onEvent shows the success toast and calls AccountNetwork.initAccount.
 * Failures are passed to ErrorUtils, both outcomes are sent to AVAnalytics, and links lead to the
 * register and forget-password screens.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.event.LoginSuccessEvent;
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

@EActivity(R.layout.activity_input_password)
public class InputPasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.et_login_password)
    EditText etPassword;

    @ViewById(R.id.bt_login)
    Button btLogin;

    @ViewById(R.id.tv_forget_password)
    TextView tvForgetPassword;

    /**
     * May be null if the launching intent lacks the extra. It is passed unchanged to the login
     * call and to the forget-password screen.
     */
    String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra("account");
        DebugLog.d("account" + account);
        // Paired with unregister in onDestroy. While registered, the bus delivers each
        // LoginSuccessEvent to onEvent below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to, or
        // holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    public void initViews() {
        ActionBarUtils.initBackwardTitleActionBar(this, R.string.title_activity_input_password);
    }

    void openRegister() {
        Intent register = new Intent(this, RegisterActivity_.class);
        this.startActivity(register);
    }

    @AfterTextChange(R.id.et_login_password)
    void checkPassword(Editable s) {
        // Any single character, including a space, enables the button; clearing the field disables
        // it again.
        if (s.length() > 0) {
            btLogin.setEnabled(true);
        } else {
            btLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids other than these two fall through to default
        // and are ignored.
        switch (view.getId()) {

            case R.id.ll_actionbar_backward_title:
                onBackPressed();
                break;

            case R.id.action_register:
                DebugLog.d("click");
                openRegister();
                break;
            default:
                break;
        }
    }

    /**
     * EventBus finds this method by the name onEvent and the LoginSuccessEvent parameter type. It
     * fires for events posted by this screen's own login and for any other poster of that event.
     */
    public void onEvent(LoginSuccessEvent e) {
        DebugLog.d("on event login success");
        ToastUtils.showMessage(this, getString(R.string.toast_login_success));
        AccountNetwork.initAccount(this);
    }

    @Click(R.id.tv_forget_password)
    void forgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity_.class);
        // Forwards the same account string so the next screen starts with the account already
        // known.
        intent.putExtra("account",account);
        this.startActivity(intent);
    }

    @Click(R.id.bt_login)
    public void login(View view) {

        // The site id is sent as text, and the password is read from the field at click time.
        PassportNetwork.login(account, Constants.DEFAULT_SITE_ID.toString(), etPassword.getText().toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i("login response status " + statusCode);
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing "data" object or a missing "access_token" key throws
                    // JSONException, which ends in the catch below with the error toast.
                    String accessToken = response.getJSONObject("data").getString("access_token");

                    //保存access_token
                    if (accessToken != null) {
                        AccountNetwork.setAccessToken(accessToken);
                        // The token is stored before the event is posted, so it is already in
                        // place when onEvent calls AccountNetwork.initAccount.
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        AVAnalytics.onEvent(InputPasswordActivity.this, "login success");
                    } else {
                        ToastUtils.showMessage(InputPasswordActivity.this, "服务异常，请稍后再试");
                    }
                } catch (JSONException e) {
                    DebugLog.e(e.getMessage());
                    ToastUtils.showMessage(InputPasswordActivity.this, "服务报错，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // ErrorUtils.Failure gets the status code and the error body, which may be null
                // when the response had no JSON.
                ErrorUtils.Failure(InputPasswordActivity.this, statusCode, errorResponse);
                AVAnalytics.onEvent(InputPasswordActivity.this, "login failure");
            }
        });

    }

    /**
     * Opens registration the same way openRegister does; the View argument is not read.
     */
    public void toRegister(View view) {
        Intent register = new Intent(this, RegisterActivity_.class);
        startActivity(register);
    }


}
