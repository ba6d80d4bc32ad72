/*
 * Shows a user's profile from a User passed in the intent as a Parceler extra, and saves that user
 * locally through UserService when the screen is created. After view injection, initView hides the
 * message button on the signed-in account's own profile, builds the custom action bar and popup,
 * and fills the views in infoUpdate. Clicks open the avatar in the image browser, a chat screen
 * with this user, or the user's topic list, each passing data through Parcels.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.adapter.PopupMenuListAdapter;
import com.sohu.kuaizhan.community.entity.UserLocal;
import com.sohu.kuaizhan.community.listener.ActionBarTouchListener;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.service.UserService;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

@EActivity(R.layout.activity_account)
public class UserActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Unwrapped from the "user" extra in onCreate and read by every view filler and click handler.
     */
    User user;

    @ViewById(R.id.modify_nick)
    ImageView modifyNick;
    @ViewById(R.id.nick_name)
    TextView nickName;
    @ViewById(R.id.sex)
    ImageView sex;
    @ViewById(R.id.age)
    TextView age;
    @ViewById(R.id.constellation)
    TextView constellation;
    @ViewById(R.id.signature)
    TextView signature;
    @ViewById(R.id.my_topic_count)
    TextView myTopicCount;
    @ViewById(R.id.my_reply_topic_count)
    TextView myReplyTopicCount;
    @ViewById(R.id.avatar)
    ImageView avatar;
    @ViewById(R.id.my_topic_tag)
    TextView topicTag;
    @ViewById(R.id.birthday)
    TextView birthday;
    @ViewById(R.id.my_reply_topic_layout)
    RelativeLayout myReplyLayout;
    @ViewById(R.id.birthday_layout)
    LinearLayout birthdayLayout;
    @ViewById(R.id.btn_send_message)
    Button sendMessageBtn;

    ActionBar actionBar;

    // PopupWindow
    PopupMenuListAdapter popupMenuListAdapter;
    PopupWindow popupWindow;
    ListView menuList;
    View popupLayout;

    // Popup menu items
    String[] menuItems = {"屏蔽此人", "举报"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = Parcels.unwrap(getIntent().getParcelableExtra("user"));
        DebugLog.d(user.toString());
        actionBar = getActionBar();
        // Stores a UserLocal built from the shown user each time the screen is created.
        UserLocal userLocal = new UserLocal(user);
        UserService.getSingleton().saveUser(userLocal);
    }

    @AfterViews
    public void initView() {
        signature.setHint("Ta很懒,什么也没留下");
        signature.setHintTextColor(getResources().getColor(R.color.account_fragment_tag_text));
        // Compares the shown user's id with the signed-in account's id.
        if (user.id.equals(AccountNetwork.getAccount().id)) {
            // 查看自己的资料时隐藏发送私信按钮
            sendMessageBtn.setVisibility(View.GONE);
        }
        initActionBar();
        // The reply count row is hidden for every profile.
        myReplyLayout.setVisibility(View.GONE); //隐藏所有回复的数量

        if (user != null) {
            infoUpdate();
        }
    }

    @Click(R.id.avatar)
    void onAvatarClicked() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        // Sends a one-item list holding the large avatar; position 0 opens on that image.
        Attachment attachment = new Attachment(user.avatar.large);
        attachments.add(attachment);
        Intent intent = new Intent();
        intent.setClass(this, ImagesBrowserActivity_.class);
        intent.putExtra(HorizontalAttachmentsAdapter.CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION, 0);
        intent.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(attachments));
        startActivity(intent);
    }

    @Click(R.id.btn_send_message)
    void sendMessage() {
        Intent intent = new Intent();
        intent.setClass(this, IMActivity_.class);
        // Passes the whole user to the chat screen.
        intent.putExtra("user", Parcels.wrap(user));
        startActivity(intent);
    }

    /**
     * Replaces the default title with a custom "个人中心" view. Taps on it reach onClick and go back.
     * The popup is built here from the two entries of menuItems.
     */
    public void initActionBar() {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionbarLeft = this.getLayoutInflater().inflate(R.layout.actionbar_backward_title, null);
        TextView actionbarTitle = (TextView) actionbarLeft.findViewById(R.id.tv_forum_activity_actionbar_title);
        actionbarTitle.setText("个人中心");
        actionbarTitle.setOnTouchListener(new ActionBarTouchListener(this, R.color.white, R.color.white_half));
        actionBar.setCustomView(actionbarLeft);
        actionBar.getCustomView().setOnClickListener(this);

        popupLayout = getLayoutInflater().inflate(R.layout.popup_menu, null);
        menuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
        popupMenuListAdapter = new PopupMenuListAdapter(this, menuItems);
        menuList.setAdapter(popupMenuListAdapter);
        // The popup's two entries come from menuItems; the width is 118 dp converted to pixels by
        // DensityUtil.
        popupWindow = new PopupWindow(popupLayout);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(DensityUtil.dip2px(UserActivity.this, 118));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 打开该用户的话题列表
     */
    @Click(R.id.my_topic_layout)
    void onTopicClick() {
        Intent intent = new Intent();
        intent.setClass(this, UserTopicListActivity_.class);
        // The list type tells the topic list screen to show this user's topics rather than the
        // account's own.
        intent.putExtra("list_type", Constants.USER_TOPIC_LIST_TAG_OTHER_TOPIC);
        intent.putExtra("user", Parcels.wrap(user));
        startActivity(intent);
    }

    /**
     * 通过intent刷新界面的
     */
    public void infoUpdate() {
        // The mid-size avatar loads asynchronously and the callback sets the result; an empty URL
        // leaves the layout's default image.
        if (!StringUtil.isEmpty(user.avatar.mid))
            Ion.with(this).load(user.avatar.mid).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    avatar.setImageBitmap(bitmap);
                }
            });

        if (!StringUtil.isEmpty(user.nick)) {
            nickName.setText(user.nick);
        }

        // An empty signature leaves the text unset, so the hint set in initView shows.
        if (!StringUtil.isEmpty(user.signature)) {
            signature.setText(user.signature);
        }

        // 展示生日信息
        age.setVisibility(View.VISIBLE);
        constellation.setVisibility(View.VISIBLE);
        if (user.birthday != null) {
            // Formats the birthday such as 1990-03-05 and appends 岁 to the age, giving for example
            // 34岁.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            birthday.setText(df.format(user.birthday));
            age.setText(String.valueOf(user.getAge()) + "岁");
            constellation.setText(user.getConstellation());
        } else {
            age.setVisibility(View.GONE);
            constellation.setVisibility(View.GONE);
        }

        // An empty sex value hides the icon.
        if (StringUtil.isEmpty(user.sex)) {
            sex.setVisibility(View.GONE);
        } else {
            sex.setVisibility(View.VISIBLE);
        }

        if (!StringUtil.isEmpty(user.sex)) {
            // "M" selects the male tag; any other non-empty value selects the female tag.
            if (user.sex.equals("M")) {
                sex.setImageDrawable(getResources().getDrawable(R.drawable.tag_male));
            } else {
                sex.setImageDrawable(getResources().getDrawable(R.drawable.tag_female));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_actionbar_backward_title :
                onBackPressed();
                break;
            case R.id.topic_detail_extend :
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Drops the menu below the clicked view, 5 dp right and 19 dp down, converted
                    // to pixels.
                    popupWindow.showAsDropDown(view, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 19));
                }
            default:
                break;
        }
    }
}
