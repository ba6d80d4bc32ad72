/*
 * Shows the signed-in user's profile and lets them edit the signature in place. Each time the
 * fragment starts, infoRefresh re-reads the locally held account from AccountNetwork and fills the
 * views, while the avatar image loads asynchronously. A signature edit goes through a dialog.
 * updateSelfInfo then sends the whole profile to PassportNetwork, stores the account locally on
 * success and refreshes the views again. The two topic rows open the same list screen, each with a
 * different list type.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.UserInfoModifyActivity;
import com.sohu.kuaizhan.community.activity.UserTopicListActivity_;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.PassportNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 帐户Page fragment
 */
@EFragment(R.layout.fragment_account)
public class AccountFragment extends BaseFragment {
    /**
     * View fields are injected by AndroidAnnotations once the layout is inflated, so they can be
     * used from onStart on but not yet in onCreate.
     */
    @ViewById(R.id.page_container)
    View mRootView;
    @ViewById(R.id.avatar)
    ImageView   mAvatar;
    @ViewById(R.id.my_topic_count)
    TextView    mTopicCount;
    @ViewById(R.id.my_reply_topic_count)
    TextView    mReplyTopicCount;
    @ViewById(R.id.nick_name)
    TextView    mNickName;
    @ViewById(R.id.signature)
    TextView    mSignature;
    @ViewById(R.id.birthday)
    TextView    mBirthday;
    @ViewById(R.id.age)
    TextView    mAge;
    @ViewById(R.id.constellation)
    TextView    mConstellation;
    @ViewById(R.id.sex)
    ImageView   mSex;
    @ViewById(R.id.modify_nick)
    ImageView   mModifyNick;
    @ViewById(R.id.birthday_layout)
    LinearLayout mBirthdayLayout;
    @ViewById(R.id.btn_send_message)
    View mSendMessage;
    @ViewById(R.id.my_topic_tag)
    TextView mTopicTag;

    @ViewById(R.id.my_reply_topic_layout)
    RelativeLayout mReplyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so changes made in UserInfoModifyActivity show
        // up when the user comes back here.
        infoRefresh();
    }

    public void infoRefresh() {
        // The avatar field is read without a null check, so an account with an avatar object must
        // be present when this runs.
        Account user = AccountNetwork.getAccount();



        // Resets to the default first, so an image from an earlier refresh does not stay while the
        // new one loads, or when the account has no tiny avatar URL.
        mAvatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));
        if(!StringUtil.isEmpty(user.avatar.tiny)){
            Ion.with(getActivity()).load(user.avatar.tiny).withBitmap().placeholder(R.drawable.avatar_default)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            // keep the default avatar when loading fails
                            if (bitmap != null) {
                                mAvatar.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
        // Nick and signature are written only when non-empty; otherwise the view keeps whatever
        // text it already had.
        if(!StringUtil.isEmpty(user.nick)){
            mNickName.setText(user.nick);
        }
        if(!StringUtil.isEmpty(user.signature)){
            mSignature.setText(user.signature);
        }
        if(user.birthday != null){
            // This display format differs from the one sent to the server in updateSelfInfo; for
            // example, a birthday of 3 May 1990 shows as 1990年05月03日.
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            mBirthday.setText(df.format(user.birthday));
            mAge.setText(String.valueOf(user.getAge()) + "岁");
            mConstellation.setText(user.getConstellation());
            // Age and constellation are both derived from the birthday, so both are hidden when
            // there is none.
            mAge.setVisibility(View.VISIBLE);
            mConstellation.setVisibility(View.VISIBLE);
        } else {
            mAge.setVisibility(View.GONE);
            mConstellation.setVisibility(View.GONE);
        }

        if(StringUtil.isEmpty(user.sex)){
            mSex.setVisibility(View.GONE);
        } else {
            mSex.setVisibility(View.VISIBLE);
        }

        // Only the value "M" gets the male tag; any other non-empty value, such as "F", gets the
        // female tag.
        if(!StringUtil.isEmpty(user.sex)){
            if (user.sex.equals("M")){
                mSex.setImageDrawable(getResources().getDrawable(R.drawable.tag_male));
            }
            else {
                mSex.setImageDrawable(getResources().getDrawable(R.drawable.tag_female));
            }
        }
    }

    @Click(R.id.modify_nick)
    void modifyInfo(){
        // Only opens the editor; the new values appear through infoRefresh when onStart runs on
        // return.
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoModifyActivity.class);
        startActivity(intent);
    }

    @Click(R.id.signature)
    void modifySignature(){
        final Account user = AccountNetwork.getAccount();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_modify_signature_layout,null);
        final TextView sig = (TextView) dialogView.findViewById(R.id.content);

        InputFilter[] filterArray = new InputFilter[1];
        // Limits the signature to 20 characters; longer typed or pasted input is cut off by the
        // filter.
        filterArray[0] = new InputFilter.LengthFilter(20);
        sig.setFilters(filterArray);

        if(user != null){
            // Prefills the current signature, so the dialog edits it rather than starting blank.
            sig.setText(user.signature);
        }

        TextView cancel = (TextView)dialogView.findViewById(R.id.cancle);
        TextView confirm = (TextView)dialogView.findViewById(R.id.confirm);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and the account object change before the request is sent, so the new
                // signature shows at once; the stored account is only updated in the success
                // callback of updateSelfInfo.
                mSignature.setText(sig.getText());
                user.signature = sig.getText().toString();
                dialog.dismiss();
                updateSelfInfo(user);
            }
        });

        dialog.show();
        sig.clearFocus();
    }

    private void updateSelfInfo(final Account user) {
        // The birthday goes to the server as yyyy-MM-dd, e.g. 1990-05-03, or as null when it is
        // unset.
        String birth = null;
        if (user.birthday != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            birth = df.format(user.birthday);
        }
        String sex;
        // A null sex is not sent, so the server keeps it unset. "M" is sent as "男" and any other
        // value as "女".
        if(user.sex == null) {
            sex = null;
        } else if(user.sex.equals("M")) {
            sex = "男";
        } else {
            sex = "女";
        }
        // Sends every profile field, not just the edited one, taking the nick and all three avatar
        // sizes from the same account object.
        PassportNetwork.updateUser(user.nick,user.avatar.tiny,user.avatar.mid,user.avatar.large,sex, user.signature, birth, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                DebugLog.i(jsonObject.toString());
                super.onSuccess(i, headers, jsonObject);
                // Stores the edited account locally before refreshing, because infoRefresh reads
                // from AccountNetwork rather than from this object.
                AccountNetwork.updateAccount(user);
                infoRefresh();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(i, headers, throwable,errorResponse);
                // Shows the error through ErrorUtils, passing the status code and the server's
                // error body.
                ErrorUtils.Failure(getActivity(),i,errorResponse);
            }
        });
    }

    @Click(R.id.my_topic_layout)
    public void toUserTopicList(View view) {
        Intent toTopicList = new Intent(getActivity(), UserTopicListActivity_.class);
        // Both topic rows open UserTopicListActivity_; only the list_type extra decides whether it
        // lists the user's own topics or the topics they replied to.
        toTopicList.putExtra("list_type", Constants.USER_TOPIC_LIST_TAG_MY_TOPIC);
        startActivity(toTopicList);
    }

    @Click(R.id.my_reply_topic_layout)
    public void toUserReplyTopicList(View view) {
        Intent toReplyList = new Intent(getActivity(), UserTopicListActivity_.class);
        toReplyList.putExtra("list_type", Constants.USER_TOPIC_LIST_TAG_MY_REPLY);
        startActivity(toReplyList);
    }
}
