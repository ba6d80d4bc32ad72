package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.MyTopicListAdapter;
import com.sohu.kuaizhan.community.event.GetTopicsEvent;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the current account's topics, one DEFAULT_LIMIT page per request. New pages reach the view
 * only through onEvent.
 */
@EFragment(R.layout.fragment_my_topic_list)
public class MyTopicListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener{

    @ViewById(R.id.ptr_my_topic_list)
    PullToRefreshListView ptrTopicList;//我的话题列表的PullToRefreshListView

    /**
     * True while topicListFooter is attached, so add and remove each happen once.
     */
    boolean isFooterAdded;
    //添加到list的footer
    View topicListFooter;//"loading"
    //我的话题列表的adapter
    MyTopicListAdapter userTopicListAdapter;
    //保存话题信息
    List<Topic> topics;
    @ViewById(R.id.iv_user_no_topics)
    ImageView ivNoTopics;//没有内容时显示的图片
    //用户账号信息
    Account currentAccount;
    /**
     * Set false by getTopics before each request and back to true only for a full page. Scroll
     * requests go one at a time and stop after the last page.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);//是否可以加载更多话题
    /**
     * Bumped by each refresh, so the answer to a page asked for before it is dropped.
     */
    int refreshCount;
    EventBus eventBus; //发送滑动事件以隐藏输入框
    //加载提示框
    LoadingDialog loadingDialog;

    int listType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Paired with unregister in onDestroy. Any GetTopicsEvent subscriber on the default bus
        // receives the pages posted by getTopics; onEvent keeps only those this list sent.
        eventBus.register(this);
        topics = new ArrayList<>();
        // Needs a Parcels-wrapped Account under "currentAccount" in the arguments.
        // currentAccount.id is read later with no null check.
        currentAccount = Parcels.unwrap(getArguments().getParcelable("currentAccount"));
        loadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * 1.初始化列表数据
     * 2.从服务器获取当前用户的话题
     */
    @AfterViews
    public void initView(){
        initTopicList();
        if(topics.isEmpty() && canLoadMore.get()){
            // Only the first pass fetches. A rebuilt view with held topics sends no request, and
            // so shows no loading dialog that nothing would dismiss.
            //加载提示框
            loadingDialog.show();
            getTopics(currentAccount.id);
        }
    }

    /**
     * 1.填充ListView数据
     * 2.添加监听事件
     */
    public void initTopicList(){
        //填充FooterView
        topicListFooter = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);

        userTopicListAdapter = new MyTopicListAdapter(getActivity(), R.id.fl_my_input_fragment);
        // A rebuilt view shows the topics already loaded.
        userTopicListAdapter.addAll(topics);
        //设置动画
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(userTopicListAdapter);
        //必须
        animAdapter.setAbsListView(ptrTopicList.getRefreshableView());
        ptrTopicList.getRefreshableView().setAdapter(animAdapter);
        //分割线高度
        ptrTopicList.getRefreshableView().setDividerHeight(parseDP(0));
        //滚轮
        ptrTopicList.getRefreshableView().setVerticalScrollBarEnabled(false);
        //滑动与下拉刷新的监听事件
        ptrTopicList.setOnScrollListener(this);
        ptrTopicList.setOnRefreshListener(this);
        //若话题数超过默认加载数, 将FooterView添加到列表底部
        if(topics.size() > Constants.DEFAULT_LIMIT && !isFooterAdded){
            // topics starts empty, so this branch only runs for a view rebuilt after more than one
            // page. A refresh otherwise attaches the footer.
            ptrTopicList.getRefreshableView().addFooterView(topicListFooter);
            isFooterAdded = true;
        }
    }

    /**
     * 从服务器获取当前用户的话题列表
     * @param userId
     */
    public void getTopics(String userId){
        //若可以获取, 设置canLoadMore为false以实现顺序加载
        if(canLoadMore.compareAndSet(true, false)){
            final int refresh = refreshCount;
            // No relation value is passed, unlike the replies list. The offset is the count of
            // rows kept from full pages.
            TopicNetwork.getInstance().getCurrentAccountTopics(null, topics.size(), Constants.DEFAULT_LIMIT, new Callback<List<Topic>>() {
                // The parameter topics hides the field and is just this page.
                @Override
                public void success(List<Topic> topics, Response response) {
                    if (refresh != refreshCount) return;
                    //发送话题获取成功消息
                    EventBus.getDefault().post(new GetTopicsEvent(topics, GetTopicsEvent.EVENT_SENDER_MY_TOPIC_LIST));
                    //隐藏提示框
                    loadingDialog.dismiss();

                    // Only the empty case ends the refresh here. onEvent ends it for the other
                    // cases.
                    if (topics.size() == 0) {
                        //若没有获取到, 隐藏下拉列表的刷新提示
                        ptrTopicList.onRefreshComplete();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (refresh != refreshCount) return;
                    //隐藏提示框
                    loadingDialog.dismiss();
                    ptrTopicList.onRefreshComplete();
                    //若返回失败且已将footerview添加到列表中, 移除
                    if(userTopicListAdapter.topics.size() < Constants.DEFAULT_LIMIT && isFooterAdded){
                        // After a failure canLoadMore stays false, so paging resumes only through
                        // onRefresh.
                        ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
                        isFooterAdded = false;
                    }
                    ErrorUtils.Failure(getActivity(), error);
                }
            });
        }
    }

    /***********************************EventBus********************************************************/
    /***
     * 获取话题列表成功
     * @param e
     */
    public void onEvent(GetTopicsEvent e) {
        if (e.eventSender != GetTopicsEvent.EVENT_SENDER_MY_TOPIC_LIST) return;
        //若服务器端没有数据, 隐藏footerview(显示无内容)
        if (e.topics.size() == 0) {
            // Empty page: paging stops and nothing is added.
            fullLoaded();
            //若模块下的话题数量大于0而小于默认加载数，禁止继续加载
        } else if (e.topics.size() < Constants.DEFAULT_LIMIT){
            // A short page is final. It is kept in topics too, so a rebuilt view still shows it;
            // no later request needs the offset, since loading is now off.
            fullLoaded();
            topics.addAll(e.topics);
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
        } else {
            // Full pages go to both lists, so topics.size() steps by DEFAULT_LIMIT, e.g. 0, 20, 40
            // with a limit of 20.
            topics.addAll(e.topics);
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
            //允许加载
            canLoadMore.compareAndSet(false, true);
        }
        //若无缓存数据且没有加载到数据, 显示用户没有话题列表时的内容
        if(userTopicListAdapter.getCount() == 0){
            ivNoTopics.setImageResource(R.drawable.bg_user_part_no_topic);
            ivNoTopics.setVisibility(View.VISIBLE);
        }else{
            ivNoTopics.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏底部加载, 即禁止加载更多话题
     */
    private void fullLoaded(){
        // Paging is turned off first, whether or not a footer is attached.
        canLoadMore.set(false);
        //footerview已添加到列表中, 移除且将标志量置false
        if(isFooterAdded){
            ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
            isFooterAdded = false;
            // Shown only when a footer was removed, so once per refresh cycle.
            ToastUtils.showMessage(getActivity(), "话题已全部加载！");
        }
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        //设置更新标签
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        //进入刷新(footerview不在列表底部)时, 将其添加为列表底部
        if(!isFooterAdded){
            ptrTopicList.getRefreshableView().addFooterView(topicListFooter);
            isFooterAdded = true;
        }

        refreshCount++;
        //清除本地话题列表
        topics.clear();
        //清除话题列表填充数据
        userTopicListAdapter.clear();

        //允许加载更多话题
        canLoadMore.set(true);
        //获取当前用户的话题
        getTopics(currentAccount.id);
    }

    /**
     * @param absListView
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        //非停止状态, 发送一个事件, 以此隐藏输入框
        if(scrollState != SCROLL_STATE_IDLE) {
            eventBus.post(new ScrollEvent());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动到底部时
        if(firstVisibleItem + visibleItemCount == totalItemCount) {
            //获取更多话题
            if(canLoadMore.get()){
                // Also true for an empty list, and the total includes the footer row. The flag
                // stops this from repeating while a request is pending.
                getTopics(currentAccount.id);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Without unregister the default bus keeps a reference and keeps delivering events.
        EventBus.getDefault().unregister(this);
        // initTopicList may not have run, so the adapter can be null.
        if (userTopicListAdapter != null){
            userTopicListAdapter.finalize();
        }
        super.onDestroy();
    }

    /*********************************************工具方法***********************************************/

    /**
     * dp 转 px
     * @param dpValue
     * @return px
     */
    public int parseDP(int dpValue){
        // Example: at density 1.5, parseDP(10) gives 15; parseDP(0) is always 0.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //TypedValue.COMPLEX_UNIT_DIP : 将单位从 DP 转为 pixels
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }
}
