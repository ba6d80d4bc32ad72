/*
 * Shows the account's notifications in a pull-to-refresh list and opens the topic a tapped
 * notification points to. getNotifications fetches pages of DEFAULT_LIMIT, from offset 0 on a
 * pull-down refresh or from the held count when the list is scrolled to its end past one page.
 * Each answer, success or failure, becomes a GetNotificationEvent on the default EventBus, and
 * onEventMainThread appends it to the adapter and decides whether more may load. All these paths
 * share canLoadMore: a request clears it, a full page reopens it, and a refresh sets it again.
 */
package com.sohu.kuaizhan.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mustafaferhan.debuglog.DebugLog;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.adapter.NotificationAdapter;
import com.sohu.kuaizhan.community.event.GetNotificationEvent;
import com.sohu.kuaizhan.community.event.NotificationRefreshEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.CommitForm;
import com.sohu.kuaizhan.community.model.Notification;
import com.sohu.kuaizhan.community.network.NotificationNetwork;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *  描述：消息的fragment
 */
@EFragment(R.layout.fragment_notification)
public class NotificationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    @ViewById(R.id.notification_list)
    PullToRefreshListView notificationList; //消息列表

    @ViewById(R.id.no_notification_back)
    ImageView noNotification; //当消息没有的时候的返回背景

    NotificationAdapter notificationListAdapter;
    /**
     * Created once in onCreate and handed to each adapter built in onStart; a successful refresh
     * clears it, and onEventMainThread reads its size to choose the empty background.
     */
    List<Notification> notifications; //notification列表
    // 是否可以加载更多消息
    AtomicBoolean canLoadMore = new AtomicBoolean(true);

    View notificationListFooter; //"loading"
    //发送和接收消息获取事件
    private EventBus eventBus;//onDestroy中注销

    /**
     * Registration here is paired with unregister in onDestroy, so both event handlers below stay
     * active for as long as the fragment exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        DebugLog.d("notification fragment on create " + this.toString());
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        notifications = new ArrayList<Notification>();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on every start, so each time a fresh adapter and animation wrapper replace the list's
     * adapter, both built over the same notifications list; no request is sent here, so rows
     * arrive only after a refresh or an end-of-list scroll.
     */
    @Override
    public void onStart() {
        super.onStart();
        DebugLog.d("onSiteFragmentViewInit");
        // 没有notification之前先显示出来表示没有消息
        if (notifications.isEmpty()) noNotification.setVisibility(View.VISIBLE);

        // 填充notification list
        notificationListAdapter = new NotificationAdapter(getActivity(), notifications);
        // 设置动画
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(notificationListAdapter);
        //必须
        animAdapter.setAbsListView(notificationList.getRefreshableView());
        notificationList.getRefreshableView().setAdapter(animAdapter);
        // 设置分割线的高度
        notificationList.getRefreshableView().setDividerHeight(DensityUtil.px2dip(getActivity(), 0.5f));
        // 滚轮
        notificationList.getRefreshableView().setVerticalScrollBarEnabled(false);
        // 添加Notification列表的监听
        notificationList.setOnItemClickListener(this);
        // 滑动事件监听
        notificationList.setOnScrollListener(this);
        // 下拉刷新监听
        notificationList.setOnRefreshListener(this);
    }

    /**
     * The compareAndSet allows one request at a time: while canLoadMore is false, further calls do
     * nothing. A refresh asks from offset 0; otherwise the offset is the count already held, e.g.
     * 20 held asks for the page starting at 20.
     */
    private void getNotifications(final boolean isRefresh) {
        //若可以获取,设置canLoadMore为false以实现顺序加载
        if(canLoadMore.compareAndSet(true, false)) {
            // 获取notifications
            NotificationNetwork.getInstance().getNotification(null, true,
                    isRefresh? 0:notifications.size(), Constants.DEFAULT_LIMIT
                    , new Callback<List<Notification>>() {
                @Override
                public void success(List<Notification> notificationsRet, Response response) {
                    // Old rows are dropped only once a refresh answer arrives, so a failed refresh
                    // leaves them in place.
                    if(isRefresh) {
                        notifications.clear();
                    }
                    // 0: 获取成功
                    GetNotificationEvent event = new GetNotificationEvent(notificationsRet
                            , 0);
                    // Handled by onEventMainThread, which EventBus runs on the main thread.
                    eventBus.post(event);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Ends the pull-down indicator here, then posts an empty list with code 1;
                    // onEventMainThread treats it as a short page, so canLoadMore stays false
                    // until the next refresh.
                    notificationList.onRefreshCompleteImpl(false);
                    ErrorUtils.Failure(getActivity(), error);
                    error.printStackTrace();
                    // 1: 网络错误
                    GetNotificationEvent event = new GetNotificationEvent(new ArrayList<Notification>()
                            , 1);
                    eventBus.post(event);
                }
            });
        }
    }

    /**
     * 下拉刷新
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        //允许加载更多消息
        canLoadMore.set(true);
        //获取消息
        getNotifications(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * 点击item的回调
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Shifts the clicked list position down by one before reading the adapter, so position 1
        // reads item 0.
        Notification notification = notificationListAdapter.getItem(position - 1);
        String topicId;
        // Comment replies carry their topic id inside the nested comment, while every other form
        // carries it on data directly; a null id in either place shows a toast and opens nothing.
        if (notification.form == CommitForm.COMMENT_REPLIES) {
            if (notification.data.comment.topicId == null) {
                ToastUtils.showMessage(getActivity(), "话题已经被删除");
                return;
            }
            topicId = notification.data.comment.topicId;
        } else {
            if (notification.data.topicId == null) {
                ToastUtils.showMessage(getActivity(), "话题已经被删除");
                return;
            }
            topicId = notification.data.topicId;
        }
        // Opens the topic screen with the chosen id under the "topic_id" extra.
        Intent intent = new Intent();
        intent.setClass(getActivity(), TopicActivity_.class);
        intent.putExtra("topic_id", topicId);
        startActivity(intent);
    }

    /**
     * 当前listview可见item的数目
     * @param absListView 当前listview的状态信息
     * @param startItem 可见item的第一个item的位置
     * @param visibleNum 当前可见item的数量
     * @param totalItemNum 当前listview中的item的数量
     */
    @Override
    public void onScroll(AbsListView absListView, int startItem, int visibleNum, int totalItemNum) {
        // 当前数据超过一个页面否则不加载更多
        if (totalItemNum > Constants.DEFAULT_LIMIT) {
            // 滚动到了底部时 一个条目也不能少
            if(startItem + visibleNum == totalItemNum) {
                // 请求更多的数据 当到底部的时候
                getNotifications(false);
            }
        }
    }


    @Override
    public void onLastItemVisible() {
    }

    /**
     * 获取数据后的回调
     * @param e
     */
    public void onEventMainThread(GetNotificationEvent e) {
        // The event's code is not checked: a failure's empty list and a short page both take the
        // first branch, which appends and ends refreshing but leaves canLoadMore false, while only
        // a page of exactly DEFAULT_LIMIT or more reopens loading.
        DebugLog.d(String.valueOf(e.getNotificationList().size()) + " " + this.toString());
            // 少于默认加载数
        if (e.getNotificationList().size() < Constants.DEFAULT_LIMIT) {
            notificationListAdapter.addData(e.getNotificationList());
            notificationList.onRefreshCompleteImpl(true);
        } else {
            // 达到默认加载数, 允许加载更多
            notificationListAdapter.addData(e.getNotificationList());
            notificationList.onRefreshCompleteImpl(true);
            canLoadMore.compareAndSet(false, true);
        }
        // 如果当前没有数据,显示没有消息可显示
        if (notifications.size() == 0) {
            // Decided by the fragment's own notifications list, not by the adapter's count.
            noNotification.setVisibility(View.VISIBLE);
        } else {
            noNotification.setVisibility(View.GONE);
        }
    }

    /**
     * 结束消息列表的刷新状态
     * @param event 刷新事件
     */
    public void onEvent(NotificationRefreshEvent event) {
        // Ends the refreshing state whenever a NotificationRefreshEvent is posted; as a plain
        // onEvent it runs on the posting thread.
        notificationList.setRefreshing(false);
    }
}
