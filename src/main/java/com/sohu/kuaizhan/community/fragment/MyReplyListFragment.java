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
import com.sohu.kuaizhan.community.adapter.UserTopicListAdapter;
import com.sohu.kuaizhan.community.event.GetTopicsEvent;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.ItemRelation;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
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
 * 我回复的话题的列表
 */

@EFragment(R.layout.fragment_my_reply_list)
public class MyReplyListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener{
    /**
     * Lists topics the current account has replied to, DEFAULT_LIMIT per request. New pages reach
     * the view only through onEvent.
     */
    @ViewById(R.id.ptr_reply_list)
    PullToRefreshListView ptrTopicList;//我的回复列表的PullToRefreshListView

    /**
     * True while topicListFooter is attached, so it is never added or removed twice. Adding it
     * twice would stack two footers.
     */
    boolean isFooterAdded;
    //添加到list的footer
    View topicListFooter;//"loading"
    //回复的话题列表的adapter
    UserTopicListAdapter userTopicListAdapter;
    //保存回复的话题信息
    List<Topic> topics;
    @ViewById(R.id.iv_reply_no_topics)
    ImageView ivNoTopics;//无内容时显示背景
    //当前登录用户
    User currentAccount;
    /**
     * getTopics flips this from true to false before each request, and only a full page in onEvent
     * sets it back. Scroll requests therefore go one at a time, and loading stops after a short
     * page.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);//是否可以加载更多的按话题获取回复列表
    /**
     * Bumped by each refresh, so the answer to a page asked for before it is dropped.
     */
    int refreshCount;
    EventBus eventBus; ////发送滑动事件,以隐藏输入框
    //加载提示框
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. GetTopicsEvent posts on the default bus reach every
        // registered subscriber; onEvent keeps only those this list sent.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        topics = new ArrayList<Topic>();
        // Needs arguments holding a Parcels-wrapped User under "currentAccount". Without arguments
        // this line throws.
        currentAccount = Parcels.unwrap(getArguments().getParcelable("currentAccount"));
        loadingDialog = new LoadingDialog(getActivity());//加载提示框
    }

    /**
     * 1.初始化列表信息
     * 2.从服务器获取用户回复的话题信息
     */
    @AfterViews
    public void initView(){
        //设置列表
        initTopicList();
        //从服务器获取用户回复的话题信息
        if(topics.isEmpty() && canLoadMore.get()){
            // Skipped when topics already holds pages in this instance, as when views are rebuilt,
            // and so is the loading dialog, which only an answer dismisses.
            //加载提示框
            loadingDialog.show();
            getTopics(currentAccount.id);
        }
    }

    /**
     * 1.填充数据
     * 2.添加监听事件
     */
    public void initTopicList(){
        //添加到列表的底部
        topicListFooter = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);
        //填充列表数据
        userTopicListAdapter = new UserTopicListAdapter(getActivity(), R.id.fl_reply_input_fragment);
        // A rebuilt view shows the topics already loaded.
        userTopicListAdapter.addAll(topics);
        //设置动画
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(userTopicListAdapter);
        //必须
        animAdapter.setAbsListView(ptrTopicList.getRefreshableView());
        ptrTopicList.getRefreshableView().setAdapter(animAdapter);
        //列表分割间距
        ptrTopicList.getRefreshableView().setDividerHeight(parseDP(0));
        ptrTopicList.getRefreshableView().setVerticalScrollBarEnabled(false);//滚轮
        //滑动事件监听
        ptrTopicList.setOnScrollListener(this);
        //下拉列表的监听事件
        ptrTopicList.setOnRefreshListener(this);
        //若话题数超过默认加载数, 将FooterView添加到列表底部
        if(topics.size() > Constants.DEFAULT_LIMIT && !isFooterAdded){
            // topics is empty on first creation, so this only runs for views rebuilt with more
            // than one page held. Otherwise onRefresh adds the footer.
            ptrTopicList.getRefreshableView().addFooterView(topicListFooter);
            isFooterAdded = true;
        }
    }

    /**
     * 从服务器获取回复过的话题列表
     * @param userId
     */
    public void getTopics(String userId){
        //若可以获取, 设置canLoadMore为false以实现顺序加载
        if(canLoadMore.compareAndSet(true, false)){
            final int refresh = refreshCount;
        //回复过的话题
            TopicNetwork.getInstance().getCurrentAccountTopics(ItemRelation.REPLIED.getValue(), topics.size(), Constants.DEFAULT_LIMIT, new Callback<List<Topic>>() {
                // The parameter topics hides the field and holds only the page just received. The
                // field is updated in onEvent.
                @Override
                public void success(List<Topic> topics, Response response) {
                    if (refresh != refreshCount) return;
                    //发送话题获取成功消息
                    EventBus.getDefault().post(new GetTopicsEvent(topics, GetTopicsEvent.EVENT_SENDER_MY_REPLY_LIST));
                    //隐藏提示框
                    loadingDialog.dismiss();

                    // onEvent's empty branch does not end the refresh, so the empty case is ended
                    // here.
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
                    // canLoadMore stays false after a failure, so scrolling does not retry. Only
                    // onRefresh turns it back on.
                    ErrorUtils.Failure(getActivity(), error);
                    //若返回失败且已将footerview添加到列表中, 移除
                    if(userTopicListAdapter.topics.size() < Constants.DEFAULT_LIMIT && isFooterAdded){
                        ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
                        isFooterAdded = false;
                    }
                }
            });
        }
    }

    /***********************************EventBus********************************************************/
    /***
     * 获取回复过的话题列表成功
     * @param e
     */
    public void onEvent(GetTopicsEvent e) {
        if (e.eventSender != GetTopicsEvent.EVENT_SENDER_MY_REPLY_LIST) return;
        //若服务器端没有数据, 隐藏footerview(显示无内容)
        if (e.topics.size() == 0) {
            // An empty page means the end: loading stops and nothing is added.
            hideFooter();
            //若模块下的话题数量大于0而小于默认加载数, 禁止继续加载
        } else if (e.topics.size() < Constants.DEFAULT_LIMIT){
            // A short page is the last one. Its rows are kept in topics too, so a rebuilt view
            // still shows them; no later request needs the offset, since loading is now off.
            hideFooter();
            topics.addAll(e.topics);
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
            //从服务器获取到的话题数目为默认数目时, 即有可能会有更多的内容, 允许加载(通过修改canLoadMore)
        } else {
            //添加到本地话题列表
            topics.addAll(e.topics);
            //为适配器填充数据
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
            // A full page may be followed by more, so paging is re-enabled. topics.size() is the
            // next offset, e.g. 40 after two pages with a limit of 20.
            canLoadMore.compareAndSet(false, true);
        }
        //若没有加载到回复信息, 显示用户回复列表空时的显示背景
        if(userTopicListAdapter.getCount() == 0){
            ivNoTopics.setImageResource(R.drawable.bg_user_part_no_topic);
            ivNoTopics.setVisibility(View.VISIBLE);
        }else{
            //若加载到了用户的回复的话题信息, 则隐藏
            ivNoTopics.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏底部加载, 即禁止加载更多话题
     */
    private void hideFooter(){
        // Turns paging off even when no footer is attached.
        canLoadMore.set(false);
        //footerview已添加到列表中, 移除且将标志量置false
        if(isFooterAdded){
            ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
            isFooterAdded = false;
            // Shown only when a footer was removed, so at most once until onRefresh adds it again.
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
                // The bottom test also holds for an empty list (0 + 0 == 0) and counts the footer
                // row. canLoadMore keeps repeated calls from sending overlapping requests.
                getTopics(currentAccount.id);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Without this the default bus keeps a reference to this fragment and keeps delivering
        // events to it.
        EventBus.getDefault().unregister(this);
        // The adapter is created only in initTopicList, after the views, so it can still be null
        // here.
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
        // parseDP(0) is 0 on any screen. At density 2.0, parseDP(8) gives 16, with any fraction
        // cut by the cast.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //TypedValue.COMPLEX_UNIT_DIP : 将单位从 DP 转为 pixels
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }
}
