/*
 * Hosts five tab fragments, a notification badge and an unread-message dot. onCreate sends the
 * user to login when no account is stored. Otherwise it starts the app-wide messaging pieces once:
 * the message receiver, the IM service and session, the push service and the notification polling
 * thread. Static fields and null or alive checks keep a recreated screen from starting them twice.
 * initTabs then attaches or reuses the fragments by tag and shows the first tab. The badge and the
 * dot are driven by EventBus events delivered on the main thread, so the handlers can touch views
 * directly.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.asynctask.NotificationObtainTimer;
import com.sohu.kuaizhan.community.event.CheckMessageNewEvent;
import com.sohu.kuaizhan.community.event.GetNotificationCountEvent;
import com.sohu.kuaizhan.community.event.MessageEvent;
import com.sohu.kuaizhan.community.event.NotificationRefreshEvent;
import com.sohu.kuaizhan.community.fragment.AccountFragment_;
import com.sohu.kuaizhan.community.fragment.IMFragment_;
import com.sohu.kuaizhan.community.fragment.MoreFragment_;
import com.sohu.kuaizhan.community.fragment.NotificationFragment_;
import com.sohu.kuaizhan.community.fragment.SiteFragment_;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.service.MessagePushService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：论坛、通知、消息、我、更多 五个tab
 * Fragments are added once and shown/hidden, so each keeps its state.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * ShareDialog and ShareView use it even when this screen never ran (push → topic), so it is
     * made when the class loads, with the application context.
     */
    public static IWeiboShareAPI mWeiboShareAPI =
            WeiboShareSDK.createWeiboAPI(CommunityApplication.getContext(), Constants.WEIBO_APP_ID);

    // 只需要一个实例：它在构造器中注册EventBus，且没有注销的方法
    private static MessagePushService messagePushService;
    // 轮询未读通知数，退出登录后自行结束
    private static Thread notificationThread;

    /**
     * Fragment tags, indexed the same way as tabs and fragments; newFragment must return the
     * matching fragment for each index.
     */
    private static final String[] TAGS = {"site", "notification", "im", "account", "more"};
    /**
     * ARGB colours for unselected and selected tab text.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFF37A2D7;

    @ViewById(R.id.tv_tab_site)
    TextView tvTabSite;
    @ViewById(R.id.tv_tab_notification)
    TextView tvTabNotification;
    @ViewById(R.id.tv_tab_im)
    TextView tvTabIm;
    @ViewById(R.id.tv_tab_account)
    TextView tvTabAccount;
    @ViewById(R.id.tv_tab_more)
    TextView tvTabMore;
    @ViewById(R.id.tv_tab_notification_count)
    TextView tvNotificationCount;
    @ViewById(R.id.iv_tab_im_new)
    ImageView ivImNew;

    TextView[] tabs;
    Fragment[] fragments = new Fragment[5];
    /**
     * -1 means no tab is shown yet, so the first showTab() call has nothing to hide and is never
     * skipped as a repeat.
     */
    int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 跳转登录：推送或消息通知可能在退出登录后打开主界面，而各个tab都需要账号
        if (AccountNetwork.getAccount() == null) {
            Intent intent = new Intent(this, LoginActivity_.class);
            // CLEAR_TOP closes any screens above an existing login screen in the task instead of
            // stacking another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish() plus return skips EventBus registration and service startup; initTabs still
            // runs afterwards and returns early because isFinishing() is true.
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        // The receiver outlives this screen; logout unregisters it and closes the IM service,
        // so it is registered when the IM service is not there yet.
        if (IMService.service == null) {
            ((CommunityApplication) getApplication()).registerMessageReceiver();
        }
        // The return value is not kept. The call comes after the receiver check above, so that
        // check still sees the IM service state from before this screen ran.
        IMService.getSingleton();
        if (!IMNetwork.isSessionOpened()) {
            IMNetwork.openSession();
        }
        // Static, so it is created at most once per process and survives screen recreation.
        if (messagePushService == null) {
            messagePushService = new MessagePushService();
        }
        // A new polling thread starts when none exists or the previous one has ended, for example
        // after a logout and a new login in the same process.
        if (notificationThread == null || !notificationThread.isAlive()) {
            notificationThread = new Thread(new NotificationObtainTimer());
            notificationThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; the static services and the polling thread
        // keep running after this screen is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    void initTabs() {
        // onCreate may have finished the activity to redirect to login; this guard keeps fragments
        // from being committed to a screen that is closing.
        if (isFinishing()) {
            return;
        }
        tabs = new TextView[]{tvTabSite, tvTabNotification, tvTabIm, tvTabAccount, tvTabMore};
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // After the activity is recreated, the FragmentManager restores fragments by tag;
            // reusing them avoids adding a second copy of each one to the container.
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = newFragment(i);
                ft.add(R.id.fl_main_container, fragments[i], TAGS[i]);
            }
            // Every fragment, new or restored, is hidden first, so exactly one is visible after
            // showTab(0).
            ft.hide(fragments[i]);
        }
        ft.commit();
        // Always opens on the first tab, also after recreation, because a new instance starts with
        // currentTab at -1.
        showTab(0);
        // Sets the unread-message dot once at start; later updates come from the event handlers
        // below.
        checkMessageNew();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new SiteFragment_();
            case 1:
                return new NotificationFragment_();
            case 2:
                return new IMFragment_();
            case 3:
                return new AccountFragment_();
            // Index 4, and any other value, gives the last tab's fragment.
            default:
                return new MoreFragment_();
        }
    }

    @Click({R.id.tv_tab_site, R.id.tv_tab_notification, R.id.tv_tab_im, R.id.tv_tab_account, R.id.tv_tab_more})
    void onTabClicked(View view) {
        // Finds the clicked view's index by identity in tabs; a view that is not in the array does
        // nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                showTab(i);
                break;
            }
        }
    }

    void showTab(int index) {
        // Tapping the tab that is already shown commits no transaction and posts no refresh event.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            ft.hide(fragments[currentTab]);
        }
        ft.show(fragments[index]);
        ft.commit();
        currentTab = index;

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // 通知列表只在收到这个事件或下拉时加载
        if (index == 1) {
            EventBus.getDefault().post(new NotificationRefreshEvent());
        }
    }

    /**
     * 未读通知数，由NotificationObtainTimer每30秒发出
     */
    public void onEventMainThread(GetNotificationCountEvent event) {
        DebugLog.d("notification count " + event.getCount());
        // Zero or a negative count hides the badge; a count of 3 shows "3".
        if (event.getCount() > 0) {
            tvNotificationCount.setText(String.valueOf(event.getCount()));
            tvNotificationCount.setVisibility(View.VISIBLE);
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * 有未读私信时在消息tab上显示小红点
     */
    public void onEventMainThread(CheckMessageNewEvent event) {
        checkMessageNew();
    }

    /**
     * 收到新私信时也检查，发信人已存在本地时没有别的地方会发出CheckMessageNewEvent
     */
    public void onEventMainThread(MessageEvent event) {
        // Only received messages update the dot; other message event types are ignored here.
        if (event.getMsgEventType() == MessageEvent.EVENT_MESSAGE_RECEIVED) {
            checkMessageNew();
        }
    }

    private void checkMessageNew() {
        // Asks the IM service every time instead of keeping a count here, so the dot follows the
        // service's current answer.
        if (IMService.getSingleton().haveNewMessage()) {
            ivImNew.setVisibility(View.VISIBLE);
        } else {
            ivImNew.setVisibility(View.GONE);
        }
    }
}
