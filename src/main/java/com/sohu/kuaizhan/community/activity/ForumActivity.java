/*
 * Fetches one forum by the id passed in the intent, then shows either a private-forum panel with a
 * join button or a pull-to-refresh topic list with a tag filter popup. Topic pages are requested
 * by offset, which is the number of topics already loaded. Results come back through EventBus as a
 * GetTopicsEvent, and onEvent appends them to both the topics list and the adapter. canLoadMore
 * gates paging: it is cleared when a request starts and set again only when a full page arrives,
 * so reaching the bottom fires at most one request at a time. A refresh clears the list and
 * restarts from offset zero with the current tag filter.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.TagsMenuListAdapter;
import com.sohu.kuaizhan.community.adapter.TopicListAdapter;
import com.sohu.kuaizhan.community.event.GetTopicsEvent;
import com.sohu.kuaizhan.community.event.PublishSuccess;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.model.CurrentUser;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.ForumJoining;
import com.sohu.kuaizhan.community.model.ForumOpenness;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for list pulls, scrolls, tag menu item clicks, and action-view and popup header clicks.
 * Each of these is routed back into this activity.
 */
@EActivity(R.layout.activity_forum)
public class ForumActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Panel shown instead of the list when the forum is private and the user has no current-user
     * record in it.
     */
    @ViewById(R.id.rl_forum_private)
    RelativeLayout rlPrivate;
    @ViewById(R.id.ll_forum_public)
    RelativeLayout flPublic;
    @ViewById(R.id.bt_forum_private_click_to_join)
    Button btPrivateJoin;
    /**
     * Default bus, used both to receive topic pages and publish events and to post scroll events.
     */
    EventBus eventBus;

    @ViewById(R.id.ptr_topic_list)
    PullToRefreshListView ptrTopicList;
    @ViewById(R.id.iv_no_topics)
    ImageView ivNoTopics;

    /**
     * Mirrors the adapter's rows; its size is the offset for the next page request.
     */
    public List<Topic> topics;

    String forumId;

    /**
     * True while another page may be requested. getTopics flips it from true to false before
     * requesting, and onEvent sets it back only after a full page, so it also blocks a second
     * request while one is pending.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);

    TopicListAdapter topicListAdapter;

    /**
     * Tag filter sent with each topic request. It is null for all topics after the popup header is
     * picked, and a tag id after a menu item is picked.
     */
    String topicListTagId;
    PopupWindow popupWindow;
    TagsMenuListAdapter tagsMenuListAdapter;
    /**
     * Holds only tags whose isUsed flag is set; it is shared with the popup's adapter.
     */
    List<Tag> tags;
    Forum forum;
    ListView menuList;
    View popupLayout;
    /**
     * Chooses which empty-list image is shown: true after a tag is picked, false after the header
     * row is picked.
     */
    boolean isClassify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        topics = new ArrayList<Topic>();
        tags = new ArrayList<>();
        // Only this id is used for the first fetch; the parcelled forum below is replaced when
        // getForum succeeds.
        forumId = getIntent().getStringExtra("forum_id");
        forum = Parcels.unwrap(getIntent().getParcelableExtra("forum"));
    }

    /**
     * Re-triggers the pull-to-refresh, which calls onRefresh and reloads from offset zero; the new
     * intent's extras are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ptrTopicList.setRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The adapter exists only once initTopicList has run, so for a locked private forum it is
        // still null here.
        if (topicListAdapter != null) {
            topicListAdapter.finalize();
        }
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs after view injection. Everything else waits for the forum to arrive, because layout
     * choice needs its openness and membership.
     */
    @AfterViews
    public void initViews() {
        getForum(forumId);
    }

    public void initAfterGetForum() {
        //判断私版，如果是私版且未加入，则显示无法查看
        if (ForumOpenness.PRIVATE == forum.openness
                && forum.currentUser == null) {
            // In this branch the topic list and tags are never set up, so the adapter and popup
            // stay null.
            flPublic.setVisibility(View.GONE);
            rlPrivate.setVisibility(View.VISIBLE);
            //绑定申请加入点击事件
            btPrivateJoin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toApply();
                        }
                    }
            );
        } else {
            //否则显示公开版内容
            flPublic.setVisibility(View.VISIBLE);
            rlPrivate.setVisibility(View.GONE);
            initTopicList();
            //获取标签
            if (tags.isEmpty()) {
                // Fetches only when no tags are loaded yet, so a repeat call does not append
                // duplicates.
                getTags(forum.id);
            }
        }
        // The title comes from the fetched forum, so it is set for both the private and public
        // layouts.
        ActionBarUtils.initBackwardTitleActionBar(this, forum.title);
    }

    /**
     * Built once tags arrive: a header row first, which clears the filter, then one row per tag.
     */
    public void initPopupMenu() {
        View popupMenuHeader =
                getLayoutInflater().inflate(R.layout.popup_menu_list_header, null);
        // Header clicks go to onClick and then setVisitClick, not to onItemClick, so the
        // clear-filter case lives there.
        popupMenuHeader.setOnClickListener(this);

        popupLayout = getLayoutInflater().inflate(R.layout.popup_menu, null);
        menuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
        menuList.addHeaderView(popupMenuHeader);
        // The adapter is given the same tags list, so rows added later show after
        // notifyDataSetChanged.
        tagsMenuListAdapter = new TagsMenuListAdapter(this, tags);
        menuList.setAdapter(tagsMenuListAdapter);
        menuList.setOnItemClickListener(this);
        //创建popupWindow
        popupWindow = new PopupWindow(popupLayout);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        //能否点击外部关闭
        popupWindow.setOutsideTouchable(true);
        //能否获取焦点
        popupWindow.setFocusable(true);
        //内容宽度

        popupWindow.setWidth(parseDP(154));
        // Height is capped at 450dp when the window reports more than that; otherwise it wraps its
        // content.
        if (popupWindow.getHeight() > parseDP(450)) {
            popupWindow.setHeight(parseDP(450));
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    //初始化话题列表
    public void initTopicList() {
        topicListAdapter = new TopicListAdapter(this, forum, R.id.fl_input_fragment);
        // Wraps the topic adapter so rows fade in; the wrapper needs the real list view to run its
        // animations.
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(topicListAdapter);
        animAdapter.setAbsListView(ptrTopicList.getRefreshableView());
        ptrTopicList
                .getRefreshableView()
                .setAdapter(animAdapter);
        ptrTopicList.getRefreshableView().setDividerHeight(parseDP(0));
        ptrTopicList.getRefreshableView().setVerticalScrollBarEnabled(false);
        // Routes scrolls and pulls back here; onScroll drives paging and onRefresh drives reloads.
        ptrTopicList.setOnScrollListener(this);
        ptrTopicList.setOnRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Sends each menu item's action-view click to onClick, where the item's id picks the
            // action.
            item.getActionView().setOnClickListener(this);
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 对象回调方法
    ///////////////////////////////////////////////////////////////////////////

    public void onEventMainThread(PublishSuccess event) {
        // A successful publish triggers a refresh, so the topics reload from offset zero and the
        // new topic appears.
        ptrTopicList.setRefreshing();
    }

    public void onEvent(GetTopicsEvent e) {
        // All topic lists share one bus, so events from other senders are ignored here.
        if (e.eventSender != GetTopicsEvent.EVENT_SENDER_FORUM_TOPIC_LIST) return;
        // An empty page appends nothing and stops paging. The refresh spinner was already ended in
        // getTopics.
        if (e.topics.size() == 0) {
            fullLoaded();
        } else if (e.topics.size() < Constants.DEFAULT_LIMIT) {
            // A short page is the last one: it is appended and paging stays off. For example, with
            // a limit of 20 and 7 topics returned, 7 rows are added and canLoadMore stays false.
            fullLoaded();
            topics.addAll(e.topics);
            topicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshCompleteImpl(true);
        } else {
            topics.addAll(e.topics);
            topicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshCompleteImpl(true);
            // A full page re-enables paging; compareAndSet only flips the flag from false to true.
            canLoadMore.compareAndSet(false, true);
        }
        // Checks the adapter count, not the page size, so the image shows only when the whole list
        // is empty.
        if (topicListAdapter.getCount() == 0) {
            if (isClassify) {
                ivNoTopics.setImageResource(R.drawable.bg_no_class_topic);
            } else {
                ivNoTopics.setImageResource(R.drawable.bg_no_topics);
            }
            ivNoTopics.setVisibility(View.VISIBLE);
        } else {
            ivNoTopics.setVisibility(View.GONE);
        }
    }

    /**
     * Stops paging and shows a toast saying that all topics are loaded.
     */
    private void fullLoaded() {
        canLoadMore.set(false);
        ToastUtils.showMessage(this, "话题已全部加载！");
    }

    ///////////////////////////////////////////////////////////////////////////
    // network method
    ///////////////////////////////////////////////////////////////////////////

    private void getTags(String forumID) {
        // Passes tags.size() as the offset, which is zero here because getTags is called only when
        // the list is empty. Only tags with isUsed set are kept.
        ForumNetwork.getInstance().getForumTags(forumID, tags.size(), null, new Callback<List<Tag>>() {
            @Override
            public void success(List<Tag> tags, Response response) {
                for (Tag temp : tags) {
                    if (temp.isUsed) {
                        ForumActivity.this.tags.add(temp);
                    }
                }
                // The popup exists only after tags load, so the classification button does nothing
                // until then because of the null check in setVisitClick.
                initPopupMenu();
                tagsMenuListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // Ends any running refresh spinner before the error is shown.
                ptrTopicList.onRefreshCompleteImpl(false);
                ErrorUtils.Failure(ForumActivity.this, error);
            }
        });
    }

    private void getForum(String id) {
        ForumNetwork.getInstance().getForum(id, true, new Callback<Forum>() {
            @Override
            public void success(Forum forum, Response response) {
                // Replaces the intent's forum with the server copy before the layout is chosen
                // from it.
                ForumActivity.this.forum = forum;
                initAfterGetForum();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(ForumActivity.this, error);
            }
        });
    }

    private void getTopics(final String forumId) {
        // Claims the load slot atomically. If a request is pending or paging has stopped, nothing
        // is sent.
        if (canLoadMore.compareAndSet(true, false)) {
            // The offset is topics.size(), so after two full pages the next request starts at
            // twice Constants.DEFAULT_LIMIT. topicListTagId narrows the request to one tag.
            TopicNetwork.getInstance().getTopics(
                    forumId,
                    null,
                    topicListTagId,
                    null,
                    topics.size(),
                    Constants.DEFAULT_LIMIT,
                    null,
                    new Callback<List<Topic>>() {
                        @Override
                        public void success(List<Topic> topics, Response response) {
                            // The page is not added here; it is posted to onEvent, which appends
                            // it and updates canLoadMore.
                            EventBus.getDefault().post(new GetTopicsEvent(topics, GetTopicsEvent.EVENT_SENDER_FORUM_TOPIC_LIST));
                            // onEvent completes the refresh only for non-empty pages, so an empty
                            // page is completed here.
                            if (topics.size() == 0) {
                                ptrTopicList.onRefreshCompleteImpl(true);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // canLoadMore is left false, so further scrolling sends nothing until
                            // a refresh resets it.
                            ptrTopicList.onRefreshCompleteImpl(false);
                            ErrorUtils.Failure(ForumActivity.this, error);
                        }
                    }
            );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // view interface override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Builds a label with the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        //更新“上次刷新”时间标签
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Both the backing list and the adapter are cleared so the next offset is zero.
        topics.clear();
        topicListAdapter.clear();
        // Forces paging on, even after fullLoaded or a failed request, so getTopics passes its
        // gate.
        canLoadMore.set(true);
        getTopics(forum.id);
    }

    @Override
    public void onClick(View v) {
        setVisitClick(v);
    }

    /**
     * Shows the join dialog. For public forums with casual joining, the confirm button reads "join
     * now".
     */
    public void setApplyClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dlgView = getLayoutInflater().inflate(R.layout.dialog_join, null);
        if (ForumOpenness.PUBLIC == forum.openness && forum.howtoJoin == ForumJoining.CASUAL) {
            ((TextView) (dlgView.findViewById(R.id.dialog_join_ok))).setText("立即加入");
        }
        final AlertDialog dialog = builder.setView(dlgView).show();

        dlgView.findViewById(R.id.dialog_join_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dlgView.findViewById(R.id.dialog_join_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forums that do not use casual joining go to toApply; casual forums are joined
                // directly.
                if (forum.howtoJoin != ForumJoining.CASUAL) {
                    toApply();
                } else {
                    joinPublicForum();
                }
                dialog.dismiss();
            }
        });
    }

    public void joinPublicForum() {
        ForumNetwork.getInstance().joinForum(forum.id, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Marks membership locally without refetching the forum, so later checks in this
                // activity see the user as a member.
                forum.currentUser = new CurrentUser();
                forum.currentUser.isMember = true;
                ToastUtils.showMessage(ForumActivity.this, "加入成功");
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(ForumActivity.this, error);
            }
        });
    }

    public void setVisitClick(View v) {
        switch (v.getId()) {
            // Toggles the tag popup, 5dp right of and below the action view.
            case R.id.action_topics_classification:
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(v, parseDP(5), parseDP(5));
                    }

                }
                break;
            // Clears the tag filter, then refreshes so the list reloads unfiltered from offset
            // zero.
            case R.id.ll_popup_menu_list_header:
                isClassify = false;
                topicListTagId = null;
                ptrTopicList.setRefreshing();
                popupWindow.dismiss();
                break;
            // Non-members get a join prompt; members open the editor with the forum attached.
            case R.id.action_publish:
                if (!CheckForumJoinUtil.isJoined(forum)) {
                    CheckForumJoinUtil.doJoinAlert(forum, this);
                } else {
                    Intent toEditorActivity = new Intent(ForumActivity.this, EditorActivity_.class);
                    toEditorActivity.putExtra("forum", Parcels.wrap(forum));
                    startActivity(toEditorActivity);
                }
                break;
        }
    }

    /**
     * Opens the editor with the forum and finishes this activity, so going back does not return
     * here.
     */
    public void toApply() {
        Intent intent = new Intent(this, EditorActivity_.class);
        intent.putExtra("forum", Parcels.wrap(forum));
        startActivity(intent);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnScrollListener interface override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Posts a ScrollEvent when scrolling starts or flings; idle is ignored.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            eventBus.post(new ScrollEvent());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible. For example, first 5 plus 6 visible equals 11 total,
        // which requests the next page if paging is on.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (canLoadMore.get()) {
                getTopics(forum.id);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // AdapterView.OnItemClickListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //不要获取 getPosition，列表有个 headerView.
        topicListTagId = tagsMenuListAdapter.getItem(position - 1).tagId;
        // setRefreshing leads to onRefresh, which reloads from offset zero with the tag id just
        // set. The popup header takes position 0, hence position - 1.
        ptrTopicList.setRefreshing();
        popupWindow.dismiss();
        // Read when results arrive to pick the empty-list image, so it must be set before that
        // happens.
        isClassify = true;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 工具
    ///////////////////////////////////////////////////////////////////////////

    public int parseDP(int dp) {
        // Converts dp to pixels by the screen density; for example, 154dp at density 2.0 is 308px.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, dm);
        // The cast truncates; for example, 5dp at density 1.5 is 7.5, which becomes 7.
        return (int) px;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
