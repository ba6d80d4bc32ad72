/*
 * Shows the signed-in account's avatar, nickname, sex and birthday, and lets the user edit each
 * one. onCreate binds the rows, routes their clicks to onClick, and loads the account from
 * AccountNetwork into the field user. The nickname, sex and birthday editors write into that
 * Account object, call updateSelfInfo to send the whole profile to PassportNetwork, and call
 * infoRefresh to redraw the rows from the object. An avatar change goes through a separate picker
 * activity, whose result comes back in onActivityResult. A successful server reply stores the
 * account through AccountNetwork.updateAccount and redraws again.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.listener.ActionBarTouchListener;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.PassportNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.MyDatePicker;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;
import org.parceler.Parcels;

public class UserInfoModifyActivity extends BaseActivity implements View.OnClickListener {

    private View mAvatarContainer;
    private View mNickContainer;
    private TextView mNick;
    private ImageView mAvatar;
    private View mSexContainer;
    private TextView mSex;
    private View mBirthContainer;
    private TextView mBirth;
    /**
     * Account being edited. The editors change it in place before the server answers, and
     * onActivityResult replaces it with whatever AccountNetwork.getAccount() returns.
     */
    private Account user;
    ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_modify);
        mActionBar = this.getActionBar();
        initActionBar();
        mAvatarContainer = findViewById(R.id.avatar_container);
        mAvatar = (ImageView)findViewById(R.id.avatar);
        mNickContainer = findViewById(R.id.nick_container);
        mNick = (TextView)findViewById(R.id.nick);
        mSexContainer = findViewById(R.id.sex_container);
        mSex = (TextView)findViewById(R.id.sex);
        mBirthContainer = findViewById(R.id.birth_container);
        mBirth = (TextView)findViewById(R.id.birth);
        setupListener();
        user = AccountNetwork.getAccount();
        // Without a signed-in account there is nothing to edit. Returning here keeps infoRefresh
        // from dereferencing a null user.
        if (user == null) {
            finish();
            return;
        }
        infoRefresh();
    }

    public void initActionBar() {
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        View actionbarLeft = getLayoutInflater().inflate(R.layout.actionbar_backward_title, null);
        TextView actionbarTitle = (TextView) actionbarLeft.findViewById(R.id.tv_forum_activity_actionbar_title);
        actionbarTitle.setOnTouchListener(new ActionBarTouchListener(this, R.color.white, R.color.white_half));
        actionbarTitle.setText("编辑资料");
        mActionBar.setCustomView(actionbarLeft);
        // The whole custom view acts as a back button that closes this screen, not only the title.
        mActionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Views missing from the layout are skipped. Every registered view reports to onClick, which
     * tells them apart by id.
     */
    private void setupListener() {
        if (mAvatarContainer != null) {
            mAvatarContainer.setOnClickListener(this);
        }
        if (mNickContainer != null) {
            mNickContainer.setOnClickListener(this);
        }
        if (mSexContainer != null) {
            mSexContainer.setOnClickListener(this);
        }
        if (mBirthContainer != null) {
            mBirthContainer.setOnClickListener(this);
        }
        if (mAvatar != null) {
            mAvatar.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the avatar image opens it full size, while tapping the rest of its row opens the
        // picker.
        switch (v.getId()) {
            case R.id.avatar:
                onAvatarClicked();
                break;
            case R.id.avatar_container:
                onAvatarContainerClicked();
                break;
            case R.id.nick_container:
                onNickClicked();
                break;
            case R.id.sex_container:
                onSexClicked();
                break;
            case R.id.birth_container:
                onBirthClicked();
                break;
            default:
                break;
        }
    }

    private void onAvatarContainerClicked() {
        // Reads the account again instead of using the field. It must not be null here, because
        // user.id is read directly.
        Account user = AccountNetwork.getAccount();
        Intent intent = new Intent(this, AvatarActivity_.class);
        intent.putExtra("user_id", user.id);
        // The request code must match the case in onActivityResult, or the picked avatar is
        // ignored.
        startActivityForResult(intent, Constants.CHOOSE_IMAGE);
    }

    private void onAvatarClicked() {
        // The viewer gets a one-item list holding the large avatar URL and starts at index 0, the
        // only position.
        List<Attachment> attachments = new ArrayList<Attachment>();
        Attachment attachment = new Attachment(user.avatar.large);
        attachments.add(attachment);
        Intent intent = new Intent();
        intent.setClass(this, ImagesBrowserActivity_.class);
        intent.putExtra(HorizontalAttachmentsAdapter.CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION, 0);
        intent.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(attachments));
        startActivity(intent);
    }

    private void onNickClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.dialog_textview_item,null);
        final TextView nick = (TextView) content.findViewById(R.id.content);
        // Caps the nickname at 10 characters.
        InputFilter[] filterArray={new InputFilter.LengthFilter(10)};
        nick.setFilters(filterArray);
        nick.setText(user.nick);
        if (user != null & StringUtil.isEmpty(user.nick)){
            nick.setText(user.nick);
        }
        TextView cancel = (TextView) content.findViewById(R.id.cancle);
        TextView confirm = (TextView) content.findViewById(R.id.confirm);

        builder.setView(content);

        final AlertDialog dialog = builder.create();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new nickname goes into the row and the account at once, before the server
                // replies. A failed update does not restore the old name.
                mNick.setText(nick.getText());
                user.nick=nick.getText().toString();
                updateSelfInfo(user);
                infoRefresh();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onSexClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.dialog_pic_sex,null);
        TextView male = (TextView) content.findViewById(R.id.male);
        TextView female = (TextView) content.findViewById(R.id.female);

        builder.setView(content);

        final AlertDialog dialog = builder.create();
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the code "M" or "F"; updateSelfInfo and infoRefresh turn it into the
                // Chinese label.
                UserInfoModifyActivity.this.user.sex = "M";
                dialog.dismiss();
                updateSelfInfo(UserInfoModifyActivity.this.user);
                infoRefresh();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoModifyActivity.this.user.sex = "F";
                dialog.dismiss();
                updateSelfInfo(UserInfoModifyActivity.this.user);
                infoRefresh();
            }
        });
        dialog.show();
    }

    private void onBirthClicked() {
        Calendar c = Calendar.getInstance();
        int mYear, mMonth, mDay;
        // Starting values used when the account has no birthday.
        mYear = 1990;
        mMonth = 1;
        mDay = 31;
        if (user.birthday != null) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Splits the stored date from its yyyy-MM-dd form; for example "1995-07-20" gives year
            // 1995, month 7 and day 20.
            String[] birthdayParts = df.format(user.birthday).split("-");
            mYear = Integer.parseInt(birthdayParts[0]);
            mMonth = Integer.parseInt(birthdayParts[1]);
            mDay = Integer.parseInt(birthdayParts[2]);
        }
        DatePickerDialog dialog = new MyDatePicker(this, new DatePickerDialog.OnDateSetListener() {
            String birth;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The +1 turns the picker's zero-based month into a calendar month, so year 2000,
                // monthOfYear 2, day 5 gives "2000-3-5", which the yyyy-MM-dd parser accepts.
                birth = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                DebugLog.d(birth);
                try {
                    // A ParseException is only logged and keeps the previous birthday. The refresh
                    // and update below still run.
                    user.birthday = (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birth));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DebugLog.d(user.toString());
                infoRefresh();
                updateSelfInfo(user);
            }
        }, mYear, mMonth, mDay);
        dialog.show();
    }

    private void updateSelfInfo(Account user) {
        // Every profile field is sent, not only the edited one, so each call carries the whole
        // current state of the Account object. A missing birthday is sent as null.
        String birth = null;
        if(user.birthday != null) {
            birth = new SimpleDateFormat("yyyy-MM-dd").format(user.birthday);
        }
        String sexLabel = null;
        // The server takes a Chinese label, not the code. A null sex is not sent, so it stays
        // unset; "M" becomes "男", and any other value becomes "女".
        if (user.sex == null){
            sexLabel = null;
        } else if (user.sex.equals("M")) {
            sexLabel = "男";
        } else {
            sexLabel = "女";
        }
        DebugLog.d(String.valueOf(user.sex));
        PassportNetwork.updateUser(user.nick, user.avatar.tiny, user.avatar.mid, user.avatar.large, sexLabel, user.signature, birth, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                // Only a successful reply saves the account through AccountNetwork and redraws. On
                // failure the edited object stays as it is, and ErrorUtils reports the status and
                // body.
                AccountNetwork.updateAccount(user);
                infoRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ErrorUtils.Failure(UserInfoModifyActivity.this, statusCode, errorResponse);
            }
        });
    }

    public void infoRefresh() {
        if (!StringUtil.isEmpty(user.avatar.tiny)) {
            // Loads the avatar asynchronously and shows the default drawable until the bitmap
            // arrives in the callback.
            Ion.with(this)
                    .load(user.avatar.mid)
                    .withBitmap()
                    .placeholder(R.drawable.avatar_default)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                                mAvatar.setImageBitmap(result);
                                DebugLog.d("UserInfoModifyActivity netWorkSet");
                        }
                    });
        }
        // An empty value leaves the row's current text unchanged rather than clearing it.
        if (!StringUtil.isEmpty(user.nick)) {
            mNick.setText(user.nick);
        }
        if (!StringUtil.isEmpty(user.sex)) {
            // Any value other than "M" shows as 女, which matches the mapping in updateSelfInfo.
            if(user.sex.equals("M"))
                mSex.setText("男");
            else
                mSex.setText("女");
        }
        if(user.birthday != null) {
            mBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(user.birthday));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        DebugLog.d("UserInfoModifyActivity onActivityResult");
        // The field is replaced with the account from AccountNetwork before any result is checked,
        // even when the pick was cancelled.
        user = AccountNetwork.getAccount();
        // Only a successful avatar pick is handled. The result must carry both "url" and
        // "file" extras.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.CHOOSE_IMAGE: {
                    String url = result.getStringExtra("url");
                    // The picker returns one URL, which is used for all three sizes.
                    user.avatar.tiny = url;
                    user.avatar.mid = url;
                    user.avatar.large = url;
                    DebugLog.d(url);
                    String file = result.getStringExtra("file");
                    // The local file is shown right away, without waiting for the server update
                    // below.
                    Ion.with(this)
                            .load(new File(file))
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    mAvatar.setImageBitmap(result);
                                }
                            });
                    updateSelfInfo(user);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Same avatar handling as onActivityResult, for callers that pass the result
     * directly.
     */
    protected void onGetPhotoResult(int resultCode, Intent result) {

        // Works on a local account variable, so unlike onActivityResult it never reassigns the
        // field user.
        Account user = AccountNetwork.getAccount();
        if (resultCode == Activity.RESULT_OK) {
            String url = result.getStringExtra("url");
            user.avatar.tiny = url;
            user.avatar.mid = url;
            user.avatar.large = url;
            DebugLog.d(url);
            String file = result.getStringExtra("file");
            DebugLog.d(file);
            Ion.with(this)
                    .load(new File(file))
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            DebugLog.d("UserInfoModifyActivityExc " + e);
                                mAvatar.setImageBitmap(result);
                                DebugLog.d("UserInfoModifyActivity localSet");
                        }
                    });
            updateSelfInfo(user);
        }
    }
}
