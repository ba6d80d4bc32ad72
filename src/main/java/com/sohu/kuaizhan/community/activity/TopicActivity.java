/*
 * Displays one topic and pages its comments into a pull-to-refresh list, with a popup menu for
 * sharing or blocking the topic. Control runs from onCreate (sign-in check, intent extras) to
 * initViews, which fetches the topic; that callback fetches the forum, whose arrival is posted on
 * the default EventBus and handled by onEvent(GetForumEvent), which builds the list and requests
 * the first page. Each page request is gated by the canLoadMore flag. After a failed or empty page
 * no further page starts until a pull-to-refresh sets the flag again.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.CommentListAdapter;
import com.sohu.kuaizhan.community.adapter.PopupMenuListAdapter;
import com.sohu.kuaizhan.community.event.GetCommentsEvent;
import com.sohu.kuaizhan.community.event.GetForumEvent;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.event.TopicReportedEvent;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.CommentHeaderBuilder;
import com.sohu.kuaizhan.community.view.ShareDialog;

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
 * Shows one topic with its paged comments. Loading is chained: the topic first, then its forum,
 * then comments. The list adapter, action bar title and popup menu are built only when the forum
 * arrives, and stay null until then.
 */
@EActivity(R.layout.activity_topic)
public class TopicActivity extends BaseActivity implements AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.ptr_comment_list)
    PullToRefreshListView ptrCommentList;

    /**
     * Popup entries; their order matches the position cases in onItemClick, where 0 shares and 1
     * blocks the topic.
     */
    String[] menuItems = {"分享", "屏蔽"};


    /**
     * getComments flips this from true to false before asking. Only a non-empty page or onRefresh
     * sets it back, so at most one page request runs at a time.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true); // 是否可以拉取数据
    CommentHeaderBuilder headerBuilder;
    /**
     * Backing list handed to CommentListAdapter; its size is the offset of the next page request.
     */
    List<Comment> commentList;
    CommentListAdapter commentListAdapter;

    String topicID;
    Topic topic;
    Forum forum;
    /**
     * Intent extra; when it equals "notification", going back also opens the topic's forum screen.
     */
    String from;

    View commentListHeader;

    // EventBus
    EventBus eventBus;

    // PopupWindow
    PopupMenuListAdapter popupMenuListAdapter;
    /**
     * Built in initPopupLayout only once the forum arrives, so onClick checks it for null.
     */
    PopupWindow popupWindow;
    ListView menuList;
    View popupLayout;

    // ShareDialog
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 跳转登录
        if (StringUtil.isEmpty(AccountNetwork.getAccessToken())) {
            Intent intent = new Intent(this, LoginActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            topicID = getIntent().getStringExtra("topic_id");
            from = getIntent().getStringExtra("from");
            commentList = new ArrayList<Comment>();
            shareDialog = new ShareDialog(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so events posted while the screen is stopped are
        // not delivered here. A forum that arrived meanwhile is handed over now.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        if (forum != null && commentListAdapter == null) {
            onEvent(new GetForumEvent(forum));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    void getTopic(String topicID) {
        TopicNetwork.getInstance().getTopic(topicID, true, new Callback<Topic>() {
            @Override
            public void success(Topic topic, Response response) {
                TopicActivity.this.topic = topic;
                // The comments are asked for once the forum has arrived (onEvent(GetForumEvent)),
                // since the list that takes them is built then.
                getForum(topic);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(TopicActivity.this, error);
            }
        });
    }

    public void getForum(Topic topic) {
        ForumNetwork.getInstance().getForum(topic.forumId, true, new Callback<Forum>() {
            @Override
            public void success(Forum forum, Response response) {
                // The forum is handed over through the EventBus, and onEvent(GetForumEvent) does
                // the setup; onStart does it for a forum that arrives while the screen is stopped.
                TopicActivity.this.forum = forum;
                GetForumEvent getForumEvent = new GetForumEvent(forum);
                eventBus.post(getForumEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(TopicActivity.this, error);
            }
        });
    }

    /**
     * Builds the list before requesting comments, because the comment callback writes into
     * commentListAdapter and headerBuilder. It reads topic.id, which getTopic stored before
     * getForum ran.
     */
    public void onEvent(GetForumEvent e) {
        if (null != e.forum) {
            forum = e.forum;
            initCommentList();
            ActionBarUtils.initBackwardTitleActionBar(this, forum.title);
            initPopupLayout();
            getComments(topic.id);
        }
    }

    @AfterViews
    public void initViews() {
        // Runs after view injection, so ptrCommentList is bound before any network callback
        // touches it. A signed-out user has already been sent to sign in.
        if (!isFinishing()) {
            getTopic(topicID);
        }
    }

    public void initPopupLayout() {
        popupLayout = getLayoutInflater().inflate(R.layout.popup_menu, null);
        menuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
        popupMenuListAdapter = new PopupMenuListAdapter(this, menuItems);
        menuList.setAdapter(popupMenuListAdapter);
        menuList.setOnItemClickListener(this);
        popupWindow = new PopupWindow(popupLayout);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Width is given in dp and converted to pixels for the current density; height follows the
        // menu's content.
        popupWindow.setWidth(parseDP(118));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void initCommentList() {
        headerBuilder = new CommentHeaderBuilder(TopicActivity.this, topic, forum);
        commentListHeader = headerBuilder.getHeader();
        ptrCommentList.getRefreshableView().setDividerHeight(parseDP(0));
        commentListAdapter = new CommentListAdapter(
                this,
                topic,
                forum,
                commentList,
                headerBuilder,
                R.id.fl_comment_input_fragment
        );
        // Wraps the comment adapter so rows fade in; the wrapper is given the list view it
        // animates before it becomes that list's adapter.
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(commentListAdapter);
        animAdapter.setAbsListView(ptrCommentList.getRefreshableView());
        ptrCommentList.getRefreshableView().setAdapter(animAdapter);
        // Scrolling drives paging through onScroll, and pulling the list drives onRefresh.
        ptrCommentList.getRefreshableView().setOnScrollListener(this);
        ptrCommentList.setOnRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topic_detail, menu);
        // Clicks on the first item's action view go to onClick, which toggles the popup when the
        // view's id is topic_detail_extend.
        MenuItem menuItem = menu.getItem(0);
        menuItem.getActionView().setOnClickListener(this);
        return true;
    }

    private void getComments(String topicId) {
        // A call made while the flag is already false does nothing. The offset is the current list
        // size: with 20 comments loaded, the next page starts at 20 and asks for DEFAULT_LIMIT
        // more.
        if (canLoadMore.compareAndSet(true, false)) {
            CommentNetwork.getInstance().getComments(topicId, null, commentList.size(), Constants.DEFAULT_LIMIT, new Callback<List<Comment>>() {
                @Override
                public void success(List<Comment> comments, Response response) {
                    // The result is handled by a direct call, not through the EventBus.
                    onEvent(new GetCommentsEvent(comments));
                }

                @Override
                public void failure(RetrofitError error) {
                    // Stops the refresh spinner; canLoadMore stays false, so scrolling starts no
                    // new request until a refresh.
                    ptrCommentList.onRefreshComplete();
                    ErrorUtils.Failure(TopicActivity.this, error);
                }
            });
        }
    }

    public void onEvent(GetCommentsEvent e) {
        // Ends the spinner for every result. An empty page leaves canLoadMore false, which ends
        // paging, and leaves the no-comments image as it was.
        ptrCommentList.onRefreshComplete();
        if (e.commentList.size() != 0) {
            commentListAdapter.add(e.commentList);
            canLoadMore.compareAndSet(false,true);
            if (commentList.size() == 0) {
                headerBuilder.holder.ivNoComments.setVisibility(View.VISIBLE);
            } else {
                headerBuilder.holder.ivNoComments.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Posts a ScrollEvent to other subscribers whenever the list starts scrolling or flinging,
        // but not when it stops.
        if (scrollState != SCROLL_STATE_IDLE) {
            eventBus.post(new ScrollEvent());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page once the last row is visible and the list holds more than
        // DEFAULT_LIMIT rows. With a limit of 20 and 25 rows, showing 10 rows from row 15 reaches
        // 25 and triggers it; repeats during a request are dropped by the flag in getComments.
        if (totalItemCount > Constants.DEFAULT_LIMIT && (firstVisibleItem + visibleItemCount) == (totalItemCount)) {
            getComments(topic.id);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The flag is set unconditionally so a refresh works even after a failed or empty page
        // ended paging.
        commentListAdapter.clear();
        canLoadMore.set(true);
        getComments(topic.id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topic_detail_extend :
                if (null != popupWindow) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        // Drops the menu below the clicked view, shifted 5 dp right and 9 dp down.
                        popupWindow.showAsDropDown(view, parseDP(5), parseDP(9));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position) {
            case 0 :
                // 分享
                shareDialog.shareDialogToggle(topic);
                break;
            case 1 :
                // 屏蔽
                reportTopic();
                break;
            default:
                break;
        }
        // Closes the popup after any tap, including positions with no action.
        popupWindow.dismiss();
    }

    public void reportTopic() {
        // On success it posts TopicReportedEvent, opens the forum screen with the forum both
        // parceled and by id, and finishes this screen. It reads forum, which the popup's
        // existence guarantees is set.
        TopicNetwork.getInstance().reportTopic(topic.id, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                ToastUtils.showMessage(TopicActivity.this, "屏蔽成功！");
                EventBus.getDefault().post(new TopicReportedEvent(topic));
                Intent toForumActivity = new Intent(TopicActivity.this, ForumActivity_.class);
                toForumActivity.putExtra("forum", Parcels.wrap(forum));
                toForumActivity.putExtra("forum_id", forum.id);
                startActivity(toForumActivity);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(TopicActivity.this, error);
            }
        });
    }

    public void onEvent(SendEvent sendEvent) {
        // Puts the list into its refreshing state when a SendEvent arrives.
        ptrCommentList.setRefreshing();
    }

    public int parseDP(float dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels by the screen density and truncates; at density 2.0, parseDP(118)
        // returns 236.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when the screen was opened from a notification and the topic has loaded does it
        // also open the topic's forum.
        if ((topic != null) && "notification".equals(from)) {
            Intent intent = new Intent(TopicActivity.this, ForumActivity_.class);
            intent.putExtra("forum_id", topic.forumId);
            startActivity(intent);
        }
        super.onBackPressed();
    }

}
