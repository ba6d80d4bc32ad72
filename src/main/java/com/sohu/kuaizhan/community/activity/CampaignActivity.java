/*
 * Shows one campaign topic passed in by the launching intent and keeps it in step with the server.
 * The forum is fetched first, then the topic, and each topic result rebuilds the cover, signup
 * button, details and picture strip before participants and the first page of comments reload.
 * Network callbacks hand results to the onEvent handlers, some through the default EventBus, which
 * this activity joins only between onStart and onStop, and some by direct call. Pulling down
 * refetches the topic, reaching the scroll bottom asks for the next comment page, and a one-shot
 * location fix adds the distance to the campaign address.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.CampaignCommentListAdapter;
import com.sohu.kuaizhan.community.adapter.CampaignParticipantsAdapter;
import com.sohu.kuaizhan.community.adapter.CampaignPicListAdapter;
import com.sohu.kuaizhan.community.adapter.PopupMenuListAdapter;
import com.sohu.kuaizhan.community.event.GetCampaignEvent;
import com.sohu.kuaizhan.community.event.GetCommentsEvent;
import com.sohu.kuaizhan.community.event.GetForumEvent;
import com.sohu.kuaizhan.community.event.GetParticipantsEvent;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.EllipsizeEndTextView;
import com.sohu.kuaizhan.community.view.ExpandableLinearLayout;
import com.sohu.kuaizhan.community.view.ExpandableParticipantsGridLayout;
import com.sohu.kuaizhan.community.view.ImageGallery;
import com.sohu.kuaizhan.community.view.RatioImageView;
import com.sohu.kuaizhan.community.view.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for scroll, click, pull-refresh, popup item, ellipsize and location
 * callbacks, which is why onClick dispatches on the view id.
 */
public class CampaignActivity extends BaseActivity implements StickyScrollView.OnScrollListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, EllipsizeEndTextView.OnEllipsizeListener, BDLocationListener {
    /**
     * Phase codes that getStatus stores in status: before the start time, between start and end,
     * and from the end time on.
     */
    public static int BEFORE_CAMPAIGN = 0;
    public static int IN_CAMPAIGN = 1;
    public static int AFTER_CAMPAIGN = 2;
    TextView mCampaignMember;
    RatioImageView mCampaignCover;
    TextView mCampaignTitle;
    TextView mCampaignTime;
    TextView mCampaignAddress;
    TextView mCampaignAddressLook;
    TextView mCampaignDetailContent;
    TextView mCampaignDetailContentLook;
    TextView mCampaignParticipantsText;
    FrameLayout mCampaignCommentInputFragment;
    ImageView mCampaignNoComments;
    LinearLayout mCampaignParticipants;
    LinearLayout mCampaignPictures;
    TextView mCampaignPicturesText;

    ImageGallery mCampaignPicturesGallery;
    PullToRefreshScrollView ptrCampaign;
    ListView menuList;
    EventBus eventBus;

    CampaignPicListAdapter campaignPicListAdapter;
    CampaignCommentListAdapter campaignCommentListAdapter;
    CampaignParticipantsAdapter campaignParticipantsAdapter;
    ExpandableParticipantsGridLayout mCampaignParticipantsGridLayout;
    ExpandableLinearLayout commentListView;

    PopupWindow popupWindow;
    View popupLayout;
    PopupMenuListAdapter popupMenuListAdapter;
    ShareDialog shareDialog;

    /**
     * Replaced with the server copy after every topic fetch; initCover then removes its first
     * attachment, so the attachment list no longer matches the server data.
     */
    Topic campaign;
    Forum mForum;
    /**
     * Seeded from campaign.isParticipated when that is non-null and flipped by the signup and
     * cancel callbacks; it decides which branch a tap on the signup button takes.
     */
    Boolean isParticipated = false;
    String campaignId;
    int status;

    /**
     * Keeps at most one comment request outstanding: getComments clears it when a request starts,
     * and it is set again on failure or after the result is shown.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);
    /**
     * Entries of the popup menu; onItemClick treats position 0 as share.
     */
    String[] menuItems = {"分享"};

    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Campaign coordinates, set only when the topic carries a two-element geo array;
     * onReceiveLocation measures the distance from here.
     */
    LatLng llCampaign;
    LatLng llMyLocation;
    Double distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        // The launching intent must carry the campaign as a Parcels-wrapped "topic" extra; its id
        // is kept in campaignId for every later fetch.
        campaign = Parcels.unwrap(getIntent().getParcelableExtra("topic"));
        campaignId = campaign.id;

        initView();
        // The forum loads first; its GetForumEvent handler builds the comment adapter and only then
        // calls getTopic, so the adapter exists before getTopic's success calls getComments, which
        // reads and clears it.
        getForum(campaign);
    }

    /**
     * 初始化Campaign Ui的方法
     */
    public void initView() {
        shareDialog = new ShareDialog(this);
        ActionBarUtils.initBackwardTitleActionBar(this, "活动详情");

        // The map and location client are set up here, but locating starts only in
        // initCampaignInformation, once campaign coordinates are known.
        initBaiduMap();

        mCampaignMember = (TextView) findViewById(R.id.campaign_tv_member);
        mCampaignCover = (RatioImageView) findViewById(R.id.campaign_cover);
        mCampaignTitle = (TextView) findViewById(R.id.campaign_tv_title);
        mCampaignTime = (TextView) findViewById(R.id.campaign_tv_time);
        mCampaignAddress = (TextView) findViewById(R.id.campaign_tv_address);
        mCampaignAddressLook = (TextView) findViewById(R.id.campaign_tv_address_look);

        mCampaignDetailContent = (TextView) findViewById(R.id.campaign_tv_detail_content);

        mCampaignPicturesGallery = (ImageGallery) findViewById(R.id.campaign_gl_pictures);
        campaignPicListAdapter = new CampaignPicListAdapter(this);

        mCampaignPicturesGallery.setAdapter(campaignPicListAdapter);
        mCampaignPictures = (LinearLayout) findViewById(R.id.campaign_ll_pictures);
        mCampaignDetailContentLook = (TextView) findViewById(R.id.campaign_tv_detail_content_look);
        mCampaignPicturesText = (TextView) findViewById(R.id.campaign_gl_pictures_text);
        mCampaignParticipantsGridLayout = (ExpandableParticipantsGridLayout) findViewById(R.id.campaign_iv_participants);
        campaignParticipantsAdapter = new CampaignParticipantsAdapter(this, campaignId);
        mCampaignParticipantsGridLayout.setAdapter(campaignParticipantsAdapter);
        mCampaignParticipantsText = (TextView) findViewById(R.id.campaign_iv_participants_text);
        mCampaignParticipants = (LinearLayout) findViewById(R.id.campaign_ll_participants);

        mCampaignMember.setOnClickListener(this);


        mCampaignCommentInputFragment = (FrameLayout) findViewById(R.id.campaign_fl_comment_input_fragment);

        mCampaignNoComments = (ImageView) findViewById(R.id.campaign_iv_no_comments);

        ptrCampaign = (PullToRefreshScrollView) findViewById(R.id.ptr_event_scroll);
        // Pulling down calls onRefresh, and the inner scroll view reports reaching the bottom to
        // onBottom, which loads the next comment page.
        ptrCampaign.setOnRefreshListener(this);
        ptrCampaign.getRefreshableView().registerScrollListener(this);

    }

    /**
     * Built from the GetForumEvent handler, so until the forum arrives popupWindow is null and the
     * overflow tap in onClick does nothing.
     */
    public void initPopupLayout() {
        popupLayout = getLayoutInflater().inflate(R.layout.popup_menu, null);
        menuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
        popupMenuListAdapter = new PopupMenuListAdapter(this, menuItems);
        menuList.setAdapter(popupMenuListAdapter);
        menuList.setOnItemClickListener(this);
        popupWindow = new PopupWindow(popupLayout);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
        // Outside touches and focus, together with the background drawable, let a tap elsewhere
        // close the window; it is 118dp wide and as tall as its list.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(DensityUtil.dip2px(this, 118));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.campaign_baidumap);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Whatever the scan span, onReceiveLocation stops the client after its first fix, so one
        // distance is shown per start.
        option.setScanSpan(100);
        mLocClient.setLocOption(option);
    }

    @Override
    protected void onStart() {
        super.onStart();

        eventBus = EventBus.getDefault();
        // Paired with unregister in onStop; events posted to the default bus while the activity is
        // stopped reach no handler here.
        eventBus.register(this);
        // A forum that arrived while the activity was stopped is handled now.
        if (mForum != null && campaignCommentListAdapter == null) {
            onEvent(new GetForumEvent(mForum));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic_detail, menu);
        MenuItem menuItem = menu.getItem(0);
        View view = menuItem.getActionView();
        // The action view reuses onClick; the case that toggles the popup matches
        // topic_detail_extend.
        view.setOnClickListener(this);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // With mMapView null, any location callback that still arrives returns early in
        // onReceiveLocation.
        mMapView = null;
        // 退出时销毁定位
        mLocClient.stop();
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every menu action requires forum membership; without it the join prompt is shown
        // instead.
        if (!CheckForumJoinUtil.isJoined(mForum)) {

            CheckForumJoinUtil.doJoinAlert(mForum, this);
            return;
        }

        switch (position) {
            case 0:
                shareDialog.shareDialogToggle(campaign);
                break;
        }

    }

    /**
     * Order matters: initCampaignMember runs getStatus before labelling the button, and initCover
     * removes the cover attachment before initPicList adds the rest to the gallery.
     */
    private void initUiWithCampaign() {
        initCover();
        initCampaignMember();
        initCampaignInformation();
        initPicList();
    }

    /*
    初始化封面的方法
     */

    public void initCover() {
        if (campaign.attachments.size() > 0) {
            // The cover is requested at a fixed 304x304 size by appending the size suffix and
            // dimensions to the first attachment's url.
            String imageUrlSub = String.valueOf(304) + "x" + String.valueOf(304);
            Ion.with(this)
                    .load(campaign.attachments.get(0).url + Constants.IMAGE_URL_SIZE_SUBFIX + imageUrlSub)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            mCampaignCover.setImageBitmap(result);
                        }

                    });
            // Dropping the cover from attachments keeps it out of the picture gallery that
            // initPicList fills next.
            campaign.attachments.remove(0);
        }
    }


    public void initCampaignInformation() {

        mCampaignTitle.setText(campaign.title);
        mCampaignTime.setText(TimeUtils.getTimeRegion(campaign.startTime, campaign.endTime));
        if (campaign.geoAddress != null) {
            mCampaignAddress.setVisibility(View.VISIBLE);
            mCampaignAddress.setText(campaign.geoAddress);
            if (campaign.geo.length == 2) {
                mCampaignAddressLook.setVisibility(View.VISIBLE);
                mCampaignAddressLook.setOnClickListener(this);
                // geo holds longitude first and latitude second, since LatLng takes latitude then
                // longitude.
                llCampaign = new LatLng(campaign.geo[1], campaign.geo[0]);
                // Starting the client only here means no location is requested for campaigns
                // without two coordinates.
                mLocClient.start();
            }
        }
        String tmp = campaign.content;
        // Content longer than 140 characters is cut to its first 140 plus an ellipsis, and the
        // look-more link is shown; 200 characters become 140 and "…", while exactly 140 are shown
        // whole.
        if (campaign.content.length() > 140) {
            tmp = campaign.content.substring(0, 140);
            initCampaignContentEllipsize();
            tmp = tmp + "…";
        }
        mCampaignDetailContent.setText(tmp);
    }

    private void initPicList() {

        // Only a non-empty list makes the picture section visible; a campaign whose only
        // attachment became the cover adds nothing here.
        if (campaign.attachments.size() != 0) {
            mCampaignPictures.setVisibility(View.VISIBLE);
            campaignPicListAdapter.add(campaign.attachments);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campaign_tv_member:
                // Signing up or cancelling requires forum membership; otherwise the join prompt
                // replaces the action.
                if (!CheckForumJoinUtil.isJoined(mForum)) {
                    CheckForumJoinUtil.doJoinAlert(mForum, this);
                    break;
                }
                // A participant must confirm in a dialog before the cancel request is sent; a
                // non-participant is signed up straight away.
                if (isParticipated) {
                    new AlertDialog.Builder(this)
                            .setTitle("取消报名")
                            .setMessage("确定要取消报名吗？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TopicNetwork.getInstance().delParticipations(campaignId,
                                            new Callback<Object>() {
                                                @Override
                                                public void success(Object statusResponse, Response response) {
                                                    // On success the flag and label flip and
                                                    // participants are fetched again so the grid and
                                                    // count reflect the change; on failure only a toast
                                                    // is shown and the state stays as it was.
                                                    isParticipated = false;
                                                    getParticipants(campaignId);
                                                    mCampaignMember.setText("我要报名");
                                                    ToastUtils.showMessage(CampaignActivity.this, "您已经取消报名！");
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    ToastUtils.showMessage(CampaignActivity.this, "您取消报名失败！");
                                                }
                                            }
                                    );
                                }
                            })
                            .setNegativeButton("否", null)
                            .show();
                } else {
                    TopicNetwork.getInstance().putParticipations(campaignId, new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            isParticipated = true;
                            getParticipants(campaignId);
                            mCampaignMember.setText("我已报名");
                            ToastUtils.showMessage(CampaignActivity.this, "您已经报名成功");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.showMessage(CampaignActivity.this, "您报名失败");
                        }
                    });
                }
                break;
            case R.id.campaign_tv_address_look:
                // Opens the map screen only when two coordinates exist, the same condition under
                // which the look link was made visible.
                if (campaign.geo.length == 2) {
                    Intent toGeoAddressActivity = new Intent(this, GeoAddressActivity.class);
                    toGeoAddressActivity.putExtra("topic", Parcels.wrap(campaign));
                    startActivity(toGeoAddressActivity);
                } else
                    ToastUtils.showMessage(this, "没有提供地理位置");
                break;
            case R.id.campaign_tv_detail_content_look:
                // Opens the full-text screen with the whole campaign; this link is shown only for
                // truncated or ellipsized content.
                Intent toCampaignDetailActivity = new Intent(this, CampaignDetailActivity.class);
                toCampaignDetailActivity.putExtra("topic", Parcels.wrap(campaign));
                startActivity(toCampaignDetailActivity);
                break;
            case R.id.topic_detail_extend:
                // The overflow button does nothing until the forum has loaded, then requires
                // membership before toggling the popup 5dp right of and 9dp below the button.
                if (mForum != null) {
                    if (!CheckForumJoinUtil.isJoined(mForum)) {
                        CheckForumJoinUtil.doJoinAlert(mForum, this);
                        break;
                    }
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();// 关闭
                        } else {
                            popupWindow.showAsDropDown(v, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 9));// 显示
                        }
                    }
                }
                break;
        }
    }

    /**
     * 从服务器拿到最新的Topic 信息 在Campaign中调用
     * Activity初始化的时候也会调的
     */
    private void getTopic(String topicID) {

        // The GetCampaignEvent handler also assigns campaign from the event, so the UI is built
        // from t; participants and the first comment page (offset 0) then reload.
        TopicNetwork.getInstance().getTopic(topicID, true, new Callback<Topic>() {
            @Override
            public void success(Topic t, Response response) {
                GetCampaignEvent getCampaignEvent = new GetCampaignEvent(t);
                EventBus.getDefault().post(getCampaignEvent);
                campaign = t;
                getParticipants(t.id);
                getComments(t.id, true);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure ends the pull-to-refresh indicator so the user can pull again.
                ptrCampaign.onRefreshCompleteImpl(true);
                ErrorUtils.Failure(CampaignActivity.this, error);
            }
        });
    }

    /**
     * Runs only while the activity is registered on the bus, and is the only caller of
     * initUiWithCampaign.
     */
    public void onEvent(GetCampaignEvent e) {
        campaign = e.campaign;
        initUiWithCampaign();
    }

    public void getParticipants(String topicId) {
        TopicNetwork.getInstance().getParticipations(topicId, new Callback<List<User>>() {
            @Override
            public void success(List<User> users, Response response) {
                GetParticipantsEvent getParticipantsEvent = new GetParticipantsEvent(users);
                // The result reaches the GetParticipantsEvent handler by direct call rather than
                // through the bus, so it is applied even while the activity is stopped.
                onEvent(getParticipantsEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                ptrCampaign.onRefreshCompleteImpl(true);
                ErrorUtils.Failure(CampaignActivity.this, error);
            }
        });
    }


    public void onEvent(GetParticipantsEvent e) {

        // The header shows the participant count in gray inside the parentheses, for example 3 for
        // three users; an empty list hides the whole section.
        if (e.participantsList.size() != 0) {
            mCampaignParticipants.setVisibility(View.VISIBLE);
            SpannableString sb = new SpannableString("参与者(" + e.participantsList.size() + ")");
            sb.setSpan(new ForegroundColorSpan(0xff999999), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCampaignParticipantsText.setText(sb);
            campaignParticipantsAdapter.add(e.participantsList);
        } else {
            mCampaignParticipants.setVisibility(View.GONE);
        }
    }

    private void getComments(String topicId, final Boolean isRefresh) {
        // Only one comment request may be in flight. The flag turns back on in the failure path or
        // once GetCommentsEvent is handled, so scroll-bottom calls made meanwhile are dropped. Calls
        // made before the forum has arrived and the adapter exists are dropped too.
        if (campaignCommentListAdapter != null && canLoadMore.compareAndSet(true, false)) {
            // Offset is 0 for a refresh and the current item count otherwise; with 20 comments
            // loaded, reaching the bottom asks for items from 20 on, DEFAULT_LIMIT at a time.
            CommentNetwork.getInstance().getComments(topicId, null, !isRefresh ? campaignCommentListAdapter.getCount() : 0, Constants.DEFAULT_LIMIT, new Callback<List<Comment>>() {
                @Override
                public void success(List<Comment> comments, Response response) {
                    // Clearing waits until the new first page has arrived, so a failed refresh
                    // leaves the old comments in place.
                    if (isRefresh) {
                        campaignCommentListAdapter.clear();
                    }
                    onEvent(new GetCommentsEvent(comments));
                    System.out.println("campaignCommentListAdapter.getCount():" + campaignCommentListAdapter.getCount());
                }

                @Override
                public void failure(RetrofitError error) {
                    ptrCampaign.onRefreshCompleteImpl(false);
                    ErrorUtils.Failure(CampaignActivity.this, error);
                    // Re-enabling on failure lets the next bottom scroll or refresh retry.
                    canLoadMore.compareAndSet(false, true);
                }
            });
        }

    }

    public void onEvent(GetCommentsEvent e) {

        // Three outcomes follow: a non-empty page is appended and the list shown, an empty page
        // after earlier ones means the end and shows a toast, and an empty page with nothing
        // loaded shows the no-comments image.
        ptrCampaign.onRefreshCompleteImpl(true);
        if (e.commentList.size() != 0) {
            mCampaignNoComments.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);

            campaignCommentListAdapter.add(e.commentList, false);
        } else if (e.commentList.size() == 0 && campaignCommentListAdapter.getCount() != 0) {
            mCampaignNoComments.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
            ToastUtils.showMessage(this, "已加载全部");
        } else if (e.commentList.size() == 0 && campaignCommentListAdapter.getCount() == 0) {
            mCampaignNoComments.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
        }
        // Released last, after the adapter is updated, so the next offset counts the new items.
        canLoadMore.compareAndSet(false, true);
    }


    public void getForum(Topic t) {
        ForumNetwork.getInstance().getForum(t.forumId, true, new Callback<Forum>() {
            @Override
            public void success(Forum forum, Response response) {
                // Stored before posting, so onStart can still handle the forum if the post found
                // this activity unregistered.
                mForum = forum;
                GetForumEvent getForumEvent = new GetForumEvent(forum);
                eventBus.post(getForumEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(CampaignActivity.this, error);
            }
        });
    }

    /**
     * Reached from the bus or from onStart, and rebuilds the popup and comment adapter each time
     * before requesting the topic.
     */
    public void onEvent(GetForumEvent e) {
        mForum = e.forum;
        initPopupLayout();
        initComment();
        getTopic(campaignId);
    }

    public void initComment() {

        commentListView = (ExpandableLinearLayout) findViewById(R.id.campaign_comment_list);
        // The adapter gets the forum and the id of the comment-input container; a new adapter
        // replaces any earlier one, so loaded comments start over.
        campaignCommentListAdapter = new CampaignCommentListAdapter(this, campaignId, mForum, R.id.campaign_fl_comment_input_fragment);
        commentListView.setAdapter(campaignCommentListAdapter);

    }

    public void onEvent(SendEvent sendEvent) {
        // A sent comment puts the scroll view into its refreshing state.
        ptrCampaign.setRefreshing();
    }


    public int parseDP(float dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels with the display density; at density 2.0, 12.5dp gives 25px, and
        // any fraction is cut off by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    @Override
    public void onBackPressed() {
        if (campaign != null) {
            // The forum screen gets the forum id and the current participation flag under the key
            // isParticipted before this activity finishes; with a null campaign only the default
            // back handling runs.
            Intent intent = new Intent(this, ForumActivity_.class);
            intent.putExtra("forum_id", campaign.forumId);
            intent.putExtra("isParticipted", isParticipated);
            startActivity(intent);
        }
        super.onBackPressed();
    }


    private void initCampaignMember() {
        getStatus();
        // A null server flag leaves the local value unchanged.
        if (campaign.isParticipated != null) {
            isParticipated = campaign.isParticipated;
        }
        // Only before the start does the button show signup state and stay tappable; during and
        // after the campaign it becomes a non-clickable label, and after the end it also gets a
        // different background.
        if (status == BEFORE_CAMPAIGN) {
            if (isParticipated == true) {
                mCampaignMember.setText("我已报名");
            } else {
                mCampaignMember.setText("我要报名");
            }
        } else if (status == IN_CAMPAIGN) {
            mCampaignMember.setText("进行中");
            mCampaignMember.setClickable(false);
        } else {
            mCampaignMember.setText("活动结束");
            mCampaignMember.setClickable(false);
            mCampaignMember.setBackgroundResource(R.drawable.bg_pic_hide_btn);
        }
    }

    public void getStatus() {

        // Both comparisons are strict: with start 10:00 and end 12:00, 09:59 gives before, 10:00
        // or 11:59 gives in, and 12:00 or later gives after.
        long start = campaign.startTime.getTime();
        long end = campaign.endTime.getTime();
        long now = System.currentTimeMillis();
        if (now < start) {
            status = BEFORE_CAMPAIGN;
        } else if (now < end) {
            status = IN_CAMPAIGN;
        } else {
            status = AFTER_CAMPAIGN;
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull reloads the topic, which in turn refreshes participants and restarts comments
        // from offset 0.
        getTopic(campaignId);
    }

    @Override
    public void onBottom() {
        // Reaching the bottom loads the next comment page; the call is dropped while a comment
        // request is pending.
        getComments(campaignId, false);
    }

    @Override
    public void onEllipsize() {
        // When the text view reports ellipsizing, the same look-more link is shown as for content
        // over 140 characters.
        initCampaignContentEllipsize();
    }


    public void initCampaignContentEllipsize() {

        mCampaignDetailContentLook.setVisibility(View.VISIBLE);
        mCampaignDetailContentLook.setOnClickListener(this);

    }

    // 百度地图实现的

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // mMapView is null after onDestroy, so a late fix is ignored.
        if (bdLocation == null || mMapView == null) {
            return;
        }
        llMyLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // llCampaign is set wherever the client is started, so this is the distance between
        // campaign and device, which showDistance reads as meters.
        distance = DistanceUtil.getDistance(llCampaign, llMyLocation);
        SpannableString sb = new SpannableString(showDistance(distance));
        sb.setSpan(new ForegroundColorSpan(0xff999999), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCampaignAddress.append(sb);
        // Stopping after the first fix means the gray distance is appended to the address once per
        // start.
        mLocClient.stop();
    }

    private String showDistance(double dist) {
        String ret;
        // Below 500 gives " <500m", below 1000 the whole meters, otherwise whole kilometers cut
        // down: 750.6 gives " 750m" and 2300 gives " 2km"; the leading space separates it from the
        // address.
        if (dist < 500)
            ret = " <500m";
        else if (dist < 1000)
            ret = " " + (int) dist + "m";
        else
            ret = " " + (int) (dist / 1000) + "km";
        return ret;
    }

}
