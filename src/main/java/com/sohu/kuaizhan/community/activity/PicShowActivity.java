/*
 * Shows one photo-sharing activity topic, loaded as a chain where each step starts from the
 * previous step's success callback: a refresh fetches the topic by the id from the launching
 * intent, then its forum, then the first page of photo posts. The forum's arrival builds the grid
 * adapter, fills the header views and builds the share popup, so paging and the menu work only
 * after that step succeeds. Reaching the bottom asks for more posts from the adapter's offset, and
 * the canLoadMore flag keeps at most one post request running. The join button is enabled only
 * inside the activity's time window and opens the editor only for forum members.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.PicShowListAdapter;
import com.sohu.kuaizhan.community.adapter.PopupMenuListAdapter;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.view.EllipsizeEndTextView;
import com.sohu.kuaizhan.community.view.ExpandableGridLayout;
import com.sohu.kuaizhan.community.view.RatioImageView;
import com.sohu.kuaizhan.community.view.ShareDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PicShowActivity extends BaseActivity implements
    PullToRefreshBase.OnRefreshListener, StickyScrollView.OnScrollListener, View.OnClickListener ,AdapterView.OnItemClickListener,
    EllipsizeEndTextView.OnEllipsizeListener{

  PullToRefreshScrollView mScrollRootView;
  ImageView mNoPicShow;
  RatioImageView mPicShowCover;
  TextView mPicShowTitle;
  TextView mPicShowJoin;
  TextView mPicShowTime;
  TextView mPicShowContent;
  TextView mLookAllContent;
  PicShowListAdapter adapter;
  ExpandableGridLayout mPicContainer;
  /**
   * Gate for getPicShows: true while no post request runs. It is cleared by compareAndSet before a
   * request and set back in both the success and the failure callback.
   */
  AtomicBoolean canLoadMore = new AtomicBoolean(true);

  PopupWindow popupWindow;
  View popupLayout;

  /**
   * Popup menu labels. onItemClick maps row position 0 to sharing, so the order of entries
   * matters.
   */
  String[] menuItems={"分享"};
  ListView menuList;
  PopupMenuListAdapter popupMenuListAdapter;

  /**
   * Set by getForum's success callback and null until then. While it is null, join button taps and
   * menu row taps do nothing.
   */
  Forum mForum;
  String mTopicId;
  /**
   * Set by getTopic's success callback. getForum, initUiWithTopic, showPic, paging and the detail
   * screen all read it.
   */
  Topic mTopic;
  ShareDialog shareDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only the id is read here. The topic itself is loaded by the refresh that onStart starts.
    mTopicId = getIntent().getStringExtra("topic_id");

    // Layout
    setContentView(R.layout.activity_pic_show);
    ActionBarUtils.initBackwardTitleActionBar(this, "活动详情");

    mScrollRootView = (PullToRefreshScrollView) findViewById(R.id.pic_show_ptr); //活动主要内容
    mPicShowCover = (RatioImageView) findViewById(R.id.pic_show_cover);
    mPicShowTitle = (TextView) findViewById(R.id.pic_show_title);
    mPicShowJoin = (TextView) findViewById(R.id.pic_show_join);
    mPicShowTime = (TextView) findViewById(R.id.pic_show_time);

    mNoPicShow = (ImageView) findViewById(R.id.pic_show_no);
    mPicShowContent = (TextView) findViewById(R.id.pic_show_detail_content);
    mPicContainer = (ExpandableGridLayout) findViewById(R.id.pic_show_items);
    mLookAllContent = (TextView) findViewById(R.id.pic_show_detail_content_look);

    mLookAllContent.setOnClickListener(this);
    mPicShowJoin.setOnClickListener(this);

    mScrollRootView.setOnRefreshListener(this);
    mScrollRootView.getRefreshableView().registerScrollListener(this);

    shareDialog=new ShareDialog(this);

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Entering the refreshing state calls onRefresh, which starts the topic, forum, posts chain.
    // This runs on every start, so coming back to the screen reloads everything.
    mScrollRootView.setRefreshing(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.topic_detail, menu);
    MenuItem item = menu.getItem(0);
    // The first menu item's action view sends its clicks to onClick, where its id
    // topic_detail_extend toggles the popup.
    View menu_detail_extend = item.getActionView();
    menu_detail_extend.setOnClickListener(this);
    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pic_show_join:
        // Before the forum has loaded, the tap is ignored. Non-members get the join prompt, and
        // members go to the editor.
        if(mForum!=null){
          if(!CheckForumJoinUtil.isJoined(mForum)){
            CheckForumJoinUtil.doJoinAlert(mForum,PicShowActivity.this);
          }else{
            showPic();
          }
        }
        break;
      case R.id.pic_show_detail_content_look:
        // Opens the full text. The link is visible when the content was cut at 140 characters or
        // the text view reported ellipsizing.
        Intent intent = new Intent(PicShowActivity.this, CampaignDetailActivity.class);
        intent.putExtra("topic", Parcels.wrap(mTopic));
        startActivity(intent);
        break;
      case R.id.topic_detail_extend:
        // popupWindow exists only after a forum load succeeded. The popup is shown 5 dp right of
        // and 9 dp below the menu view.
        if (popupWindow != null) {
          if (popupWindow.isShowing()) {
            popupWindow.dismiss();
          } else {
            popupWindow.showAsDropDown(v, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 9));
          }
        }
        break;
    }
  }

  /**
   * Hands the loaded topic, wrapped with Parceler, to the editor screen under the key pic_show.
   */
  public void showPic() {
    DebugLog.d("showPic");
    Intent intent = new Intent();
    intent.setClass(this, EditorActivity_.class);
    intent.putExtra("pic_show",Parcels.wrap(mTopic));
    startActivity(intent);
  }

  /**
   * Built again on each successful forum load, so each refresh replaces the previous popup and its
   * list.
   */
  public void initPopupLayout() {
    popupLayout = getLayoutInflater().inflate(R.layout.popup_menu, null);
    menuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
    popupMenuListAdapter = new PopupMenuListAdapter(this, menuItems);
    menuList.setAdapter(popupMenuListAdapter);
    menuList.setOnItemClickListener(this);
    // A PopupWindow made from a bare view has no size, so width is fixed at 118 dp and height
    // follows the list content.
    popupWindow = new PopupWindow(popupLayout);
    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
    // With the background drawable set above, these let a touch outside the window dismiss it.
    popupWindow.setOutsideTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setWidth(DensityUtil.dip2px(this, 118));
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void getForum(Topic topic) {
    ForumNetwork.getInstance().getForum(topic.forumId,true, new Callback<Forum>() {
      @Override
      public void success(Forum forum, Response response) {
        mForum = forum;
        // A fresh adapter on each refresh drops posts from the earlier load. It must exist before
        // getPicShows, which reads adapter.getOffset().
        adapter = new PicShowListAdapter(PicShowActivity.this, mForum);
        adapter.setPicShowActivity(mTopic);
        mPicContainer.setAdapter(adapter); //设置Adapter

        initUiWithTopic();
        initPopupLayout();
        // true requests offset 0 and clears the adapter before the result is added.
        getPicShows(mTopic.id, true);
      }

      @Override
      public void failure(RetrofitError error) {
        mScrollRootView.onRefreshCompleteImpl(false);
        ErrorUtils.Failure(PicShowActivity.this, error);
      }
    });
  }

  @Override
  public void onRefresh(PullToRefreshBase refreshView) {
    getTopic(mTopicId);
  }

  @Override
  public void onBottom() {
    // The next page starts at the adapter's offset. The call is dropped while another request is
    // in flight, and before the forum has loaded and the grid's adapter exists.
    if (adapter != null) {
      getPicShows(mTopic.id, false);
    }
  }

  //填充数据
  public void initUiWithTopic() {
    DebugLog.d("initUiWithTopic");
    if (mTopic != null) {

      // Only the first attachment becomes the cover. A topic without attachments keeps the cover
      // view's layout default.
      if (mTopic.attachments.size() > 0) {
        Ion.with(this).load(mTopic.attachments.get(0).url).withBitmap()
            .placeholder(R.drawable.image_holder)
            .asBitmap()
            .setCallback(
                new FutureCallback<Bitmap>() {
                  @Override
                  public void onCompleted(Exception e, Bitmap bitmap) {
                    mPicShowCover.setImageBitmap(bitmap);
                  }
                });
      }

      if (!StringUtil.isEmpty(mTopic.title)) {
        mPicShowTitle.setText(mTopic.title);
      }

      setJoinBtnStatus(mTopic.startTime, mTopic.endTime);

      mPicShowTime.setText(TimeUtils.getTimeRegion(mTopic.startTime, mTopic.endTime));

      String tmp = null;
      if(!StringUtil.isEmpty(mTopic.content)) {
        tmp = mTopic.content;
        // Longer text is cut to its first 140 characters plus an ellipsis, and the look-all link
        // is shown. For example, 200 characters show as 140 plus "…". Shorter text shows whole,
        // and the link keeps its layout visibility.
        if (mTopic.content.length() > 140) {
          tmp = mTopic.content.substring(0, 140);
          tmp += "…";
          mLookAllContent.setVisibility(View.VISIBLE);
        }
        mPicShowContent.setText(tmp);
      }
    }
  }

  /**
   * Enables the button only strictly between start and end, then picks its label by comparing now
   * with the start. For example, now on the 3rd with a start on the 10th of the same month and
   * year gives "7天后开始", a start on the same day gives "即将开始", and a start in a later month gives
   * "未开始".
   */
  public void setJoinBtnStatus(Date start, Date end) {
    Calendar startTime = Calendar.getInstance();
    startTime.setTime(start);
    Calendar endTime = Calendar.getInstance();
    endTime.setTime(end);
    Calendar nowTime = Calendar.getInstance();
    nowTime.setTime(new Date());

    // Comparisons are strict, so at exactly the start or end instant the button is disabled.
    if (nowTime.after(startTime) && nowTime.before(endTime)) {
      mPicShowJoin.setEnabled(true);
    }
    else {
      // Outside the window the button gets bg_pic_show_btn_enabled. The after-end branch below
      // replaces it with bg_pic_show_btn_disabled.
      mPicShowJoin.setEnabled(false);
      mPicShowJoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pic_show_btn_enabled));
    }

    if (nowTime.before(startTime)) {
      if (startTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)
          && startTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH)
          && startTime.get(Calendar.DATE) == nowTime.get(Calendar.DATE)) {
        mPicShowJoin.setText("即将开始");
      } else if (startTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)
          && startTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH)) {
        // Only the day-of-month values are subtracted, which is why this branch requires the same
        // year and month.
        mPicShowJoin.setText(String.valueOf(startTime.get(Calendar.DATE) - nowTime.get(Calendar.DATE)) + "天后开始");
      } else {
        mPicShowJoin.setText("未开始");
      }
    } else {
      if (nowTime.after(endTime)) {
        mPicShowJoin.setText("活动结束");
        mPicShowJoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pic_show_btn_disabled));
      }
      else {
        mPicShowJoin.setText("我要晒图");
      }
    }
  }

  /**
   * First step of the chain. A failure at any step ends the pull-to-refresh spinner.
   */
  void getTopic(String topicID) {
    DebugLog.d("getTopic");
    TopicNetwork.getInstance().getTopic(topicID, true, new Callback<Topic>() {
      @Override
      public void success(Topic topic, Response response) {
        DebugLog.d("getTopic Success");
        // Stored before getForum so the forum callback and the UI code read this topic.
        mTopic = topic;
        getForum(mTopic);
      }

      @Override
      public void failure(RetrofitError error) {
        DebugLog.d("getTopic Failure");
        mScrollRootView.onRefreshCompleteImpl(true);
        ErrorUtils.Failure(PicShowActivity.this, error);
      }
    });
  }

  /**
   * synchronized plus compareAndSet lets only one request be in flight, and a call made while one
   * runs is dropped, not queued. A refresh always starts at offset 0, and paging starts from the
   * adapter's offset.
   */
  private synchronized void getPicShows(String topicId, final boolean isRefresh) {
    DebugLog.d("offset:" + String.valueOf(adapter.getOffset()));
    DebugLog.d("listSize:" + String.valueOf(adapter.getCount()));
    if (canLoadMore.compareAndSet(true, false)) {
      canLoadMore.set(false);
      CommentNetwork.getInstance().getPicShow(topicId, "", null, isRefresh ? 0 : adapter.getOffset(),
          Constants.DEFAULT_LIMIT, "topness", new Callback<List<Comment>>() {
        @Override
        public void success(List<Comment> picShowList, Response response) {
          DebugLog.d("picShowSize:" + String.valueOf(picShowList.size()));
          if (isRefresh) {
            adapter.clearPicShows();
          }

          DebugLog.d("getComment Success");
          adapter.addPicShows(picShowList);
          mScrollRootView.onRefreshCompleteImpl(true);
          // The empty-state image shows only when the adapter holds no posts after adding, for
          // example when a refresh returns an empty list.
          if (adapter.getCount() == 0) {
            mNoPicShow.setVisibility(View.VISIBLE);
          }
          else {
            mNoPicShow.setVisibility(View.GONE);
          }
          // Reset in both callbacks so that onBottom can page again after either outcome.
          canLoadMore.set(true);
        }

        @Override
        public void failure(RetrofitError error) {
          DebugLog.d("getComment Failure");
          mScrollRootView.onRefreshCompleteImpl(false);
          ErrorUtils.Failure(PicShowActivity.this, error);
          canLoadMore.set(true);
        }
      });
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Menu rows act only for members, and row 0 shares the topic. The popup is dismissed only on
    // the member path, so a join prompt leaves it open.
    if(mForum!=null) {
      if (!CheckForumJoinUtil.isJoined(mForum)) {//如果没有加入需要首先加入
        CheckForumJoinUtil.doJoinAlert(mForum, this);
      } else {
        switch (position) {
          case 0:
            shareDialog.shareDialogToggle(mTopic);
            break;
          default:
            break;
        }
        popupWindow.dismiss();
      }
    }
  }

  @Override
  public void onEllipsize() {
    mLookAllContent.setVisibility(View.VISIBLE);
  }
}
