/*
 * Registers a new account with a phone number, an SMS verification code and a password. A text
 * watcher on each input and a listener on the agreement box keep three emptiness flags up to date.
 * Together they enable the register button only when all three fields are filled and the box is
 * checked. Sending a code starts a 60-second countdown on the send link. A successful register
 * call stores the returned access token and posts RegisterSuccessEvent on EventBus; this activity
 * is subscribed from onCreate to onDestroy and reacts by opening PersonInfoActivity_ and closing
 * itself.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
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

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.et_account)
    EditText etAccount;

    @ViewById(R.id.et_password)
    EditText etPassword;

    @ViewById(R.id.tv_send_verification_code)
    TextView tvSendVerificationCode;

    @ViewById(R.id.et_verification_code)
    EditText etVerificationCode;

    @ViewById(R.id.et_agreement)
    CheckBox cbAgreement;

    @ViewById(R.id.bt_register)
    Button btRegister;

    @ViewById(R.id.ib_password_eye)
    ImageButton ibPasswordEye;

    /**
     * Each flag starts true, so the button stays blocked until its field gets text. The text
     * watchers in bindInputs write these flags, and every enablement check reads them.
     */
    Boolean isAccountEmpty = true;
    Boolean isVerificationCodeEmpty = true;
    Boolean isPasswordEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any register call, because the success handler posts the
        // event that onEvent consumes. It is paired with the unregister in onDestroy so the bus
        // keeps no reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    void onCreated() {
        ActionBarUtils.initBackwardTitleActionBar(this, R.string.title_activity_register);
        // Listeners are attached here rather than in onCreate because the injected views are null
        // until this point.
        bindInputs();
    }

    /**
     * EventBus calls this on the posting thread, which is the thread running the register success
     * callback. Finishing means back navigation from the profile screen does not return to the
     * form.
     */
    public void onEvent(RegisterSuccessEvent e) {
        ToastUtils.showMessage(RegisterActivity.this, "注册成功");
        Intent toPersonInfo = new Intent(this, PersonInfoActivity_.class);
        startActivity(toPersonInfo);
        finish();
    }

    @Click(R.id.ib_password_eye)
    void clickPasswordEye() {
        // The selected state doubles as the visibility toggle: selected shows the password as
        // plain text, unselected masks it.
        ibPasswordEye.setSelected(!ibPasswordEye.isSelected());
        if (ibPasswordEye.isSelected()) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        etPassword.setSelection(etPassword.length());
    }

    @Click(R.id.tv_send_verification_code)
    public void sendVerificationCode() {
        PassportNetwork.sms(etAccount.getText().toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                // The link is disabled only after the server accepts the request, so a failed
                // request leaves it clickable for a retry.
                tvSendVerificationCode.setEnabled(false);
                ToastUtils.showMessage(RegisterActivity.this, "获取验证码成功");
                // Counts down 60 seconds in 1-second ticks. onTick shows the whole seconds left:
                // 42500 ms remaining gives 42500 / 1000 = 42 and the label "42s". onFinish
                // restores the original label and re-enables the link.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvSendVerificationCode.setText(millisUntilFinished / 1000 + "s");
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
                // errorResponse can be null when the failure has no JSON body, so it is logged
                // only when present. ErrorUtils.Failure receives it either way.
                if (errorResponse != null) {
                    DebugLog.i(errorResponse.toString());
                }
                ErrorUtils.Failure(RegisterActivity.this, statusCode, errorResponse);
            }
        });
    }

    @Click(R.id.bt_register)
    public void register(View view) {
        // Only the length is checked here. Any account of 11 or more characters, such as an
        // 11-digit phone number, goes to the server, while 10 characters or fewer just shows a
        // toast.
        if (etAccount.length() < 11) {
            ToastUtils.showMessage(RegisterActivity.this, "请输入正确当手机号");
        } else {
            PassportNetwork.register(etAccount.getText().toString(), Constants.DEFAULT_SITE_ID.toString(), etVerificationCode.getText().toString(), etPassword.getText().toString(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    DebugLog.i(response.toString());
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A response without a data object or without access_token makes
                        // getJSONObject or getString throw JSONException. That lands in the catch
                        // below, which shows a toast instead of registering.
                        String accessToken = response.getJSONObject("data")
                                .getString("access_token");
                        if (accessToken != null) {
                            AccountNetwork.setAccessToken(accessToken);
                            // The token is stored before the event is posted, so anything started
                            // from onEvent runs after the token is set. Posting calls onEvent
                            // right here on this thread.
                            EventBus.getDefault().post(new RegisterSuccessEvent());
                            AVAnalytics.onEvent(RegisterActivity.this, "register success");
                        } else {
                            ToastUtils.showMessage(RegisterActivity.this, "服务异常，请稍后再试");
                        }
                    } catch (JSONException e) {
                        DebugLog.e(e.getMessage());
                        ToastUtils.showMessage(RegisterActivity.this, "服务报错，请稍后再试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ErrorUtils.Failure(RegisterActivity.this, statusCode, errorResponse);
                    AVAnalytics.onEvent(RegisterActivity.this, "register failure");
                }
            });
        }

    }

    private void bindInputs() {
        // Each watcher updates its own flag first and then calls super, whose shared check reads
        // all the flags. Reversing that order would test a stale flag for the field just edited.
        this.etAccount.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    isAccountEmpty = true;
                } else {
                    isAccountEmpty = false;
                }
                super.afterTextChanged(s);
            }
        });

        this.etVerificationCode.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    isVerificationCodeEmpty = true;
                } else {
                    isVerificationCodeEmpty = false;
                }
                super.afterTextChanged(s);
            }
        });

        this.etPassword.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    isPasswordEmpty = true;
                    // The eye button appears only while the password has text, so it cannot be
                    // toggled on an empty field.
                    ibPasswordEye.setVisibility(View.GONE);
                } else {
                    isPasswordEmpty = false;
                    ibPasswordEye.setVisibility(View.VISIBLE);
                }
                super.afterTextChanged(s);
            }
        });

        // Checking the box does not touch the text flags; it reruns the same four-way test as
        // AbstractTextWatcher. With all fields filled, checking the box enables the button and
        // unchecking it disables the button again.
        this.cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DebugLog.d("" + b + cbAgreement.isChecked());
                DebugLog.d("" + isAccountEmpty + isVerificationCodeEmpty + isPasswordEmpty + !cbAgreement.isChecked());
                if (isAccountEmpty || isVerificationCodeEmpty || isPasswordEmpty || !cbAgreement.isChecked()) {
                    btRegister.setEnabled(false);
                } else {
                    btRegister.setEnabled(true);
                }
            }
        });
    }

    /**
     * The class is inner, not static, so its afterTextChanged can read the activity's flags and
     * views. Subclasses override afterTextChanged and must call super to refresh the button.
     */
    public abstract class AbstractTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DebugLog.d("" + isAccountEmpty + isVerificationCodeEmpty + isPasswordEmpty + !cbAgreement.isChecked());
            // The button is enabled only when account, code and password are all non-empty and the
            // agreement box is checked. Any one of them missing disables it.
            if (isAccountEmpty || isVerificationCodeEmpty || isPasswordEmpty || !cbAgreement.isChecked()) {
                btRegister.setEnabled(false);
            } else {
                btRegister.setEnabled(true);
            }
        }
    }

}
