/*
 * Shows one photo post of an activity with its comment list. Both objects arrive wrapped in the
 * launching intent, and a refresh reloads the post, then the forum, then the first comment page.
 * The forum step builds the list header, adapter and share popup. Comment pages reach the list
 * through onEvent(GetCommentsEvent), and reaching the list end asks for the next page from the
 * current comment count. An EventBus registration from onStart to onStop lets a posted SendEvent
 * start a refresh, and scrolling posts ScrollEvents to other subscribers.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mustafaferhan.debuglog.DebugLog;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.PicShowDetailAdapter;
import com.sohu.kuaizhan.community.adapter.PopupMenuListAdapter;
import com.sohu.kuaizhan.community.event.GetCommentsEvent;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.view.PicShowHeaderBuilder;
import com.sohu.kuaizhan.community.view.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PicShowDetailActivity extends BaseActivity
    implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener,
    AdapterView.OnItemClickListener {

  PullToRefreshListView ptrCommentList;
  View commentListHeader;

  /**
   * Passed to the adapter. getComments uses its size as the next page offset, and onEvent uses its
   * size to pick the no-comments image state.
   */
  List<Comment> commentList;
  PicShowDetailAdapter commentListAdapter;

  PopupWindow popupWindow;
  View popupLayout;

  String[] menuItems = {"分享"};
  ListView menuList;
  PopupMenuListAdapter popupMenuListAdapter;

  /**
   * true when a comment page may be requested. It is cleared when a request starts and set back
   * only by onRefresh or by a non-empty page in onEvent. An empty page or a failed request leaves
   * it false, so scrolling asks for nothing more until the next refresh.
   */
  AtomicBoolean canLoadMore = new AtomicBoolean(true);

  Forum mForum;
  Topic mPicShowActivity;
  Comment mPicShow;
  EventBus eventBus;
  ShareDialog shareDialog;
  PicShowHeaderBuilder headerBuilder ;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both objects come from the intent. Each refresh replaces the post with the server copy,
    // while the activity topic is kept as received.
    mPicShowActivity = Parcels.unwrap(getIntent().getParcelableExtra("pic_show_activity"));
    mPicShow = Parcels.unwrap(getIntent().getParcelableExtra("pic_show"));
    setContentView(R.layout.activity_pic_show_detail);
    ActionBarUtils.initBackwardTitleActionBar(this, "活动详情");

    ptrCommentList = (PullToRefreshListView) findViewById(R.id.ptr_comment_list);
    commentList = new ArrayList<Comment>();
    shareDialog=new ShareDialog(this);

    ptrCommentList.getRefreshableView().setOnScrollListener(this);
    ptrCommentList.getRefreshableView().setDividerHeight(parseDP(0f));
    ptrCommentList.setOnRefreshListener(this);
    // Entering the refreshing state at once calls onRefresh, which starts the post, forum,
    // comments chain.
    ptrCommentList.setRefreshing(false);

  }

  @Override
  protected void onStart() {
    super.onStart();
    eventBus =  EventBus.getDefault();
    // Registered only from onStart to onStop. Events posted while stopped do not reach this
    // activity.
    eventBus.register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    eventBus.unregister(this);
  }

  /**
   * activityId is not read. The post is fetched by its own id, and the forum is then taken from
   * the activity topic.
   */
  public void getPicShow(String activityId, String picShowId) {
    CommentNetwork.getInstance().getComment(picShowId, new Callback<Comment>() {
      @Override
      public void success(Comment serverPicShow, Response response) {
        DebugLog.d("get pic show success!");
        mPicShow = serverPicShow;
        getForum(mPicShowActivity);
      }

      @Override
      public void failure(RetrofitError error) {
        ptrCommentList.onRefreshCompleteImpl(false);
        ErrorUtils.Failure(PicShowDetailActivity.this, error);
      }
    });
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
    popupWindow.setWidth(parseDP(118));
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Rebuilt on each forum load, so the header and adapter reflect the current post and forum. The
   * alpha-in wrapper is given the list view before it is set as that list's adapter.
   */
  public void initCommentList() {
      headerBuilder = new PicShowHeaderBuilder(this, mPicShow, mForum);
      commentListHeader = headerBuilder.getHeader();
      commentListAdapter = new PicShowDetailAdapter(this, mForum, mPicShowActivity, mPicShow, commentList,headerBuilder, R.id.fl_comment_input_fragment);
      AnimationAdapter animAdapter = new AlphaInAnimationAdapter(commentListAdapter);
      animAdapter.setAbsListView(ptrCommentList.getRefreshableView());
      ptrCommentList.getRefreshableView().setAdapter(animAdapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.topic_detail, menu);
    MenuItem item = menu.getItem(0);
    View menu_detail_extend = item.getActionView();
    menu_detail_extend.setOnClickListener(this);
    return true;
  }

  // 获取晒图的评论列表
  private void getComments(String topicId, String activityId, final boolean isRefresh) {
    // Dropped when a request is already running or when paging was closed by an empty or failed
    // page.
    if (canLoadMore.compareAndSet(true, false)) {
      CommentNetwork.getInstance().getComments(topicId, activityId, null, isRefresh ? 0 : commentList.size(),
          Constants.DEFAULT_LIMIT, new Callback<List<Comment>>() {
        @Override
        public void success(List<Comment> comments, Response response) {
          ptrCommentList.onRefreshCompleteImpl(true);
          if (isRefresh) {
            // A refresh clears old comments before the new first page is added.
            commentListAdapter.clear();
          }
          DebugLog.d("get comment success!");
          // Results go to onEvent directly, so they reach the list even while the screen is stopped.
          onEvent(new GetCommentsEvent(comments));
        }

        @Override
        public void failure(RetrofitError error) {
          ptrCommentList.onRefreshCompleteImpl(false);
          ErrorUtils.Failure(PicShowDetailActivity.this, error);
        }
      });
    }
  }

  public void getForum(Topic topic) {
    ForumNetwork.getInstance().getForum(topic.forumId, true, new Callback<Forum>() {
      @Override
      public void success(Forum forum, Response response) {
        mForum = forum;
        initCommentList();
        initPopupLayout();
        // true requests offset 0 and clears the list before adding.
        getComments(mPicShowActivity.id, mPicShow.id, true);
      }

      @Override
      public void failure(RetrofitError error) {
        ptrCommentList.onRefreshCompleteImpl(false);
        ErrorUtils.Failure(PicShowDetailActivity.this, error);
      }
    });
  }

  /**
   * Empty pages are ignored entirely, so paging stays closed after them. A non-empty page is added
   * and reopens paging.
   */
  public void onEvent(GetCommentsEvent e) {
    if (e.commentList.size() != 0) {
      commentListAdapter.add(e.commentList);
      canLoadMore.compareAndSet(false, true);
      if(commentList.size()==0){
        headerBuilder.holder.ivNoComments.setVisibility(View.VISIBLE);
      }else{
        headerBuilder.holder.ivNoComments.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    // Any move out of idle, whether touch scrolling or a fling, posts a ScrollEvent.
    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      eventBus.post(new ScrollEvent());
    }
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Pages only when the list holds more rows than one page's limit and its last row is visible.
    // totalItemCount counts every row the list view holds.
    if (totalItemCount > Constants.DEFAULT_LIMIT && firstVisibleItem + visibleItemCount == totalItemCount) {
      getComments(mPicShowActivity.id, mPicShow.id, false);
    }
  }

  @Override
  public void onRefresh(PullToRefreshBase refreshView) {
    // Reopens paging before the reload. This is the only path that does so after a failed or empty
    // page.
    canLoadMore.set(true);
    getPicShow(mPicShowActivity.id, mPicShow.id);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.topic_detail_extend:
        if (popupWindow != null) {
          if (popupWindow.isShowing()) {
            popupWindow.dismiss();
          } else {
            popupWindow.showAsDropDown(view, parseDP(5), parseDP(9));
          }
        }
        break;
    }
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if(mForum!=null) {
      if (!CheckForumJoinUtil.isJoined(mForum)) {//如果没有加入需要首先加入
        CheckForumJoinUtil.doJoinAlert(mForum, this);
      } else {
        switch (position) {
          case 0:
            shareDialog.shareDialogToggle(mPicShow);
            break;
          default:
            break;
        }
        popupWindow.dismiss();
      }
    }
  }

  public void onEvent(SendEvent sendEvent) {
    // A posted SendEvent restarts the refresh, reloading the post and its comments.
    ptrCommentList.setRefreshing();

  }

  /**
   * Converts dp to pixels with the screen density and truncates. For example, 118 dp at density
   * 2.0 gives 236 px, and 0 dp gives 0.
   */
  public int parseDP(float dp) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
  }
}
