/*
 * Feeds a ListView with forum topics and picks one of three row layouts for each topic from its
 * formId. Ordinary and announcement topics share the full topic row, activity topics get a
 * campaign card, and pic-show topics get a cover card. getView hands each position to a per-type
 * builder. The builder inflates or reuses a row, spreads a holder over every view in it as the
 * tag, and binds the topic's data. Most row views use this adapter as their click listener, so
 * onClick reads the holder back from the tapped view and acts on topics.get(holder.position). The
 * topics list is shared state: addAll and clear change it, and so do reports, deletes, EventBus
 * report events and the reload after a comment. Text typed in the InputController comes back
 * through onInputFinished and is posted to the topic in currentClickedHolder, which a tap on a
 * topic row must set first.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.CampaignActivity;
import com.sohu.kuaizhan.community.activity.PicShowActivity;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.event.InputEvent;
import com.sohu.kuaizhan.community.event.TopicReportedEvent;
import com.sohu.kuaizhan.community.fragment.InputFragment;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TagUtils;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.GridAttachmentView;
import com.sohu.kuaizhan.community.view.InputController;
import com.sohu.kuaizhan.community.view.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @description 帖子列表的适配器（普通帖子，图蜜，活动)
 */
public class TopicListAdapter extends BaseAdapter implements View.OnClickListener, InputFragment.InputEventListener {

    /**
     * Row type ids that getItemViewType returns. ListView files recycled views under these values,
     * so each one must stay below TOPIC_VIEW_TYPE_COUNT.
     */
    public interface TopicViewType {
        int TOPIC_ORDINARY = 0;
        int TOPIC_ACTIVITY = 1;
        int TOPIC_PIC_SHOW = 2;
        int TOPIC_ANNOUNCEMENT = 3;
    }

    /**
     * Indexes into the popup menu list. They follow the order of the names built in initPopupMenu:
     * the block item always comes first, and the delete item is second and appears only for the
     * topic's author.
     */
    private static final int POPUP_MENU_ITEM_TYPE_REPORT = 0;
    private static final int POPUP_MENU_ITEM_TYPE_DELETE = 1;
    /**
     * formId values that getItemViewType maps to row types. Any other formId, ORDINARY included,
     * falls through to TOPIC_ORDINARY. setContent also compares TOPIC_TYPE_ORDINARY with tag ids,
     * to skip that system tag.
     */
    public static final String TOPIC_TYPE_ORDINARY = "ORDINARY";
    public static final String TOPIC_TYPE_PIC_SHOW = "PIC_SHOW";
    public static final String TOPIC_TYPE_ACTIVITY = "ACTIVITY";
    public static final String TOPIC_TYPE_ANNOUNCEMENT = "ANNOUNCEMENT";

    // 活动（Activity）状态
    public interface CAMPAIGNTYPE {
        /**
         * Values that campaignStatus returns. getViewForCampaign switches on them to pick the join
         * button's text and colour.
         */
        int CAMPAIGN_STATUS_SIGN = 0; // 无报名状态
        int CAMPAIGN_STATUS_SIGNUP = 1; // 已报名
        int CAMPAIGN_STATUS_INPROCESS = 2; // 进行中
        int CAMPAIGN_STATUS_END = 3; // 已结束
    }

    //该列表支持的列表数量,注释之后会出现问题，getView中会出现类似下面的情况：
    //getViewTypeCount() is called, but getItemViewType(int) returns 1 which is larger than the maximum view type count the previous time getViewTypeCount() is called
    public static final int TOPIC_VIEW_TYPE_COUNT = 4; //Topic类型，活动和图蜜

    /**
     * The no-argument constructor alone leaves context, mInflater, inputController and shareDialog
     * null. Rows, popups, toasts and activity starts all use these, so they need one of the
     * constructors that take a Context.
     */
    Context context;
    LayoutInflater mInflater;
    /**
     * Positions stored in the holders index into this list. A removal shifts every later topic
     * down by one, and notifyDataSetChanged makes the list rebind rows with the new positions.
     */
    public List<Topic> topics; //topic列表

    /**
     * Built in the constructor. Every row click checks its inputFragment flag before anything
     * else, and it delivers finished input to onInputFinished.
     */
    InputController inputController;

    /**
     * Null until a topic row is clicked. Taps on pic-show and campaign cards leave it unchanged,
     * so a comment always goes to the last ordinary or announcement row tapped.
     */
    public TopicViewHolder currentClickedHolder; //最后一次点击的view的holder
    ShareDialog shareDialog;

    //弹出菜单
    PopupWindow popupWindow;
    /**
     * Null for lists built with the two-argument constructor. onClick, the report menu item and
     * updateComments all branch on it.
     */
    Forum forum; //当前所在的版块

    /**
     * Read once when the adapter is built. initPopupMenu compares each topic author's id with it
     * to decide whether to offer delete, so an account must exist at construction.
     */
    User mSelf;

    /**
     * The process-wide default bus. Every constructor chains to the no-argument one, which
     * registers this adapter, so onEvent receives TopicReportedEvent posts from anywhere.
     */
    EventBus eventBus = EventBus.getDefault();

    /**
     * Base constructor that every other one reaches through this(). It subscribes to the bus at
     * once and captures the current account.
     */
    public TopicListAdapter() {
        eventBus.register(this);
        topics = new ArrayList<Topic>();
        mSelf = AccountNetwork.getAccount();
    }

    /**
     * Chains to the base constructor for bus registration and the account, then builds the helpers
     * that need a Context. The topics list from this() is replaced with a new empty one, so either
     * list starts empty.
     */
    public TopicListAdapter(Context context, int inputLayout) {
        this();
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The source must match the check in onInputFinished.
        this.inputController = new InputController(context, inputLayout, false, InputEvent.INPUT_EVENT_FROM_TOPIC_LIST);
        // One share dialog serves every row. resolveTopicClickEvent toggles it with the tapped
        // topic.
        this.shareDialog = new ShareDialog(context);
        this.topics = new ArrayList<Topic>();
        // Makes this adapter the listener the controller calls with finished input, which is what
        // feeds onInputFinished.
        inputController.registerInputListener(this);
    }

    /**
     * Forum-bound variant used by forum lists. forum is assigned only after the chained
     * constructor returns, so nothing in that chain can read it.
     */
    public TopicListAdapter(Context context, Forum forum, int inputLayout) {
        this(context, inputLayout);

        this.forum = forum;
    }

    //解绑eventbus
    @Override
    public void finalize() {
        // Drops the bus subscription taken in the base constructor. A Throwable from the parent
        // finalizer is printed, not rethrown.
        eventBus.unregister(this);
        try {
            super.finalize();
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Appends a page to the end of the list. A topic is skipped only when isReported is true, and
     * a null flag counts as not reported. For example, [A(null), B(true), C(false)] adds A and C.
     * The single notify at the end redraws the list once per page.
     */
    public void addAll(List<Topic> list) {
        for (Topic topic : list) {
            //只添加未举报的数据
            if (topic.isReported == null || topic.isReported.equals(false)) {
                this.topics.add(topic);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying. The reload in updateComments calls addAll right after,
     * and addAll's notify redraws the list.
     */
    public void clear() {
        this.topics.clear();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // formId is dereferenced, so every topic needs a non-null formId. For example, "PIC_SHOW"
        // gives 2 and "ANNOUNCEMENT" gives 3, while "ORDINARY" or any unlisted string gives 0.
        String formType = topics.get(position).formId;
        return formType.equals(TOPIC_TYPE_ACTIVITY)? TopicViewType.TOPIC_ACTIVITY
                : formType.equals(TOPIC_TYPE_PIC_SHOW) ? TopicViewType.TOPIC_PIC_SHOW
                : formType.equals(TOPIC_TYPE_ANNOUNCEMENT) ? TopicViewType.TOPIC_ANNOUNCEMENT
                : TopicViewType.TOPIC_ORDINARY;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest TopicViewType value, which is 3. The note above records the
        // recycler error that a smaller count causes.
        return TOPIC_VIEW_TYPE_COUNT;
    }

    @Override
    public Topic getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when topics are removed and do not identify a
        // topic across updates.
        return position;
    }

    /////////////各类帖子的布局 holder 定义 start/////////////

    public class TopicViewHolder {
        LinearLayout llTopicItem; //整个item的布局
        RelativeLayout rlTopicUserInfo; //用户信息的布局holder
        ImageView ivUserManager; //用户身份图标
        TextView tvUserName;
        TextView tvTime;
        ImageView ivUserLogo;
        ImageView ivMore; //更多按钮
        LinearLayout llTopicContent; //帖子内容
        ImageView stick; //置顶图标

        TextView tvSystemTag; //系统标签
        TextView tvUserTag; //用户标签
        LinearLayout llTags; //标签布局 2个 tvSystemTag / tvUserTag


        TextView tvContent;
        GridAttachmentView attachments; //图片布局

        RelativeLayout rlGeoAddress; //地址布局
        TextView tvLocation;

        RelativeLayout rlTopicComment; //评论布局

        LinearLayout llUpvoteCount;//支持按钮被点击区域布局view
        TextView tvUpvoteCount;
        ImageView ivUpvoteIcon;

        ImageView ivComment;

        ImageView ivShare;

        LinearLayout llCommentDisplay; //显示前三条评论和所有评论的layout
        LinearLayout llCommentOne; //第一条评论的布局
        TextView tvCommentOneUsername;
        TextView tvCommentOneContent;
        LinearLayout llCommentTwo; //第二条评论的布局
        TextView tvCommentTwoUsername;
        TextView tvCommentTwoContent;
        LinearLayout llCommentThree; //第三条评论的布局
        TextView tvCommentThreeUsername;
        TextView tvCommentThreeContent;
        TextView tvCommentCount;
        LinearLayout llCommentOpen; //显示所有评论的layout

        ListView lvMenuList; //ListPopwindow 菜单list
        /**
         * Set each time getViewForTopic binds the row. Clicks, menu actions and network callbacks
         * index topics with it, so it always points at the topic the recycled row shows at that
         * moment.
         */
        int position;

        /**
         * findViewTopic fills every view field after construction, and getViewForTopic sets
         * position on each bind.
         */
        public TopicViewHolder(View view, int position) {}
    }

    public class PicShowHolder {
        /**
         * Rewritten on every bind. resolvePicShowClickEvent reads it to find the tapped topic.
         */
        int position;
        View rootView;
        ImageView picShowCover;
        ImageView topicSticky;
        TextView picShowTitle;
        TextView picShowTime;
        TextView doJoin;
    }

    public class CampaignHolder {
        /**
         * Rewritten on every bind. resolveCampaignClickEvent reads it to find the tapped campaign.
         */
        int position;
        View rootView;
        ImageView campaignCover;
        ImageView topicSticky;
        TextView campaignTitle;
        TextView campaignTime;
        TextView doJoin;
        TextView campaignAddress;
        /**
         * Row that wraps the address text. It is shown or hidden together with campaignAddress,
         * depending on whether the topic has a geoAddress.
         */
        TableRow tableAddress;
    }

    /////////////各类帖子的布局 holder 定义 end /////////////


    /////////////各类帖子的初始化的view  start /////////////
    public CampaignHolder findViewCampaign(final View convertView, int position) {

        // Looks up the campaign card's views once, when the row is first inflated. Later binds get
        // this holder back through the view tag.
        CampaignHolder holder = new CampaignHolder();
        holder.rootView = convertView.findViewById(R.id.campaign_item_container);
        holder.tableAddress = (TableRow)convertView.findViewById(R.id.campaign_tablerow_address);
        holder.campaignCover = (ImageView)convertView.findViewById(R.id.campaign_cover);
        holder.topicSticky = (ImageView)convertView.findViewById(R.id.topic_stick);
        holder.campaignTitle = (TextView)convertView.findViewById(R.id.campaign_title);
        holder.campaignTime = (TextView)convertView.findViewById(R.id.campaign_time);
        holder.doJoin = (TextView)convertView.findViewById(R.id.campaign_do_join);
        holder.campaignAddress = (TextView) convertView.findViewById(R.id.campaign_address);
        return holder;
    }

    public PicShowHolder findViewPicShow(final View convertView, int position) {

        // Looks up the pic-show card's views once per inflated row. Recycled rows reuse the holder
        // through the tag.
        PicShowHolder holder = new PicShowHolder();

        holder.rootView = convertView.findViewById(R.id.pic_show_item_container);
        holder.picShowCover = (ImageView)convertView.findViewById(R.id.pic_show_cover);
        holder.topicSticky = (ImageView)convertView.findViewById(R.id.topic_stick);
        holder.picShowTitle = (TextView)convertView.findViewById(R.id.pic_show_title);
        holder.picShowTime = (TextView)convertView.findViewById(R.id.pic_show_time);
        holder.doJoin = (TextView)convertView.findViewById(R.id.pic_show_do_join);
        return holder;
    }

    public TopicViewHolder findViewTopic(final View convertView, int position) {
        // Gathers every view the topic row binds or listens on. Each id must exist in
        // topic_list_item, because findViewById returns null for an absent id and binding that
        // view would then fail.
        TopicViewHolder holder = new TopicViewHolder(convertView, position);

        holder.llTopicItem = (LinearLayout)convertView.findViewById(R.id.ll_topic_item);
        holder.rlTopicUserInfo = (RelativeLayout)convertView.findViewById(R.id.rl_topic_userinfo);
        holder.ivUserManager = (ImageView)convertView.findViewById(R.id.user_manager);
        holder.ivUserLogo = (ImageView)convertView.findViewById(R.id.iv_topic_list_item_user_logo);
        holder.tvUserName = (TextView)convertView.findViewById(R.id.tv_topic_list_item_username);
        holder.tvTime = (TextView)convertView.findViewById(R.id.tv_topic_list_item_time);
        holder.ivMore = (ImageView)convertView.findViewById(R.id.iv_topic_list_item_more);
        holder.llTopicContent = (LinearLayout)convertView.findViewById(R.id.ll_topic_content);
        holder.stick = (ImageView)convertView.findViewById(R.id.topic_stick);
        holder.tvSystemTag = (TextView)convertView.findViewById(R.id.tv_topic_list_item_system_tag);
        holder.tvUserTag = (TextView)convertView.findViewById(R.id.tv_topic_list_item_user_tag);
        holder.llTags = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_item_tags);

        holder.tvContent = (TextView)convertView.findViewById(R.id.tv_topic_list_item_content);
        holder.attachments = (GridAttachmentView)convertView.findViewById(R.id.attachment_image);

        holder.rlGeoAddress = (RelativeLayout)convertView.findViewById(R.id.rl_topic_list_item_geo_address);
        holder.tvLocation = (TextView)convertView.findViewById(R.id.tv_topic_list_item_location);

        holder.rlTopicComment = (RelativeLayout)convertView.findViewById(R.id.rl_topic_comment);
        holder.llUpvoteCount = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_item_upvote);
        holder.tvUpvoteCount = (TextView)convertView.findViewById(R.id.tv_topic_list_item_upvote_count);
        holder.ivUpvoteIcon = (ImageView)convertView.findViewById(R.id.iv_topic_list_item_upvote_icon);
        holder.ivComment = (ImageView)convertView.findViewById(R.id.iv_comment);
        holder.ivShare = (ImageView)convertView.findViewById(R.id.iv_share);

        holder.llCommentDisplay = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_comment_display);
        holder.llCommentOne = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_comment_one);
        holder.tvCommentOneUsername = (TextView)convertView.findViewById(R.id.tv_comment_one_username);
        holder.tvCommentOneContent = (TextView)convertView.findViewById(R.id.tv_comment_one_content);

        holder.llCommentTwo = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_comment_two);
        holder.tvCommentTwoUsername = (TextView)convertView.findViewById(R.id.tv_comment_two_username);
        holder.tvCommentTwoContent = (TextView)convertView.findViewById(R.id.tv_comment_two_content);

        holder.llCommentThree = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_comment_three);
        holder.tvCommentThreeUsername = (TextView)convertView.findViewById(R.id.tv_comment_three_username);
        holder.tvCommentThreeContent = (TextView)convertView.findViewById(R.id.tv_comment_three_content);
        holder.tvCommentCount = (TextView)convertView.findViewById(R.id.tv_topic_list_comment_count);
        holder.llCommentOpen = (LinearLayout)convertView.findViewById(R.id.ll_topic_list_comment_open);

        return holder;
    }


    ///////////////////////////初始化的view  end /////////////////////////

    public View inflateView(int viewType) {
        // Announcement and unknown types reuse the ordinary topic layout, which matches getView
        // sending them to getViewForTopic. With a null parent, the layout root's own layout_
        // attributes are not applied, and the ListView gives the row its default params.
        View view = null;
        switch (viewType) {
            case TopicViewType.TOPIC_ORDINARY:
                view = mInflater.inflate(R.layout.topic_list_item, null);
                break;
            case TopicViewType.TOPIC_ACTIVITY:
                view = mInflater.inflate(R.layout.campaign_item, null);
                break;
            case TopicViewType.TOPIC_PIC_SHOW:
                view = mInflater.inflate(R.layout.pic_show_item, null);
                break;
            case TopicViewType.TOPIC_ANNOUNCEMENT:
                view = mInflater.inflate(R.layout.topic_list_item, null);
                break;
            default:
                view = mInflater.inflate(R.layout.topic_list_item, null);

        }
        return view;
    }

    //递归给子组件设置tag
    public void setViewTag(View v, Object tag) {
        // Puts the same holder on every descendant, not only the root. onClick can then recover it
        // from whichever inner view was tapped, such as the username text or the upvote icon, and
        // each of those sees the same position.
        v.setTag(tag);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                setViewTag(((ViewGroup)v).getChildAt(i), tag);
            }
        }
    }

    public View getViewForPicShow(final int position, View convertView, ViewGroup parent) {
        // ListView passes back only views of the same row type, so a recycled convertView here
        // always carries a PicShowHolder tag.
        Topic topic = topics.get(position);
        int viewType = getItemViewType(position);

        final PicShowHolder holder;
        if (convertView == null) {
            convertView = inflateView(viewType);
            holder = findViewPicShow(convertView, position);
            setViewTag(convertView, holder);

        }else {
            holder = (PicShowHolder)convertView.getTag();
        }
        // Position and listener are set on every bind, not only at inflation, because a recycled
        // row may now show a different topic.
        holder.position = position;
        holder.rootView.setOnClickListener(this);

        // Hiding the icon first keeps a recycled row from a sticky topic from showing it for a
        // topic that is not sticky.
        holder.topicSticky.setVisibility(View.GONE);
        if (topic.isSticking) {
            holder.topicSticky.setVisibility(View.VISIBLE);
        }
        holder.picShowTitle.setText(topic.title);
        holder.picShowTime.setText(TimeUtils.getTimeRegion(topic.startTime, topic.endTime));
        // startTime and endTime must both be non-null, because setJoinBtnStatus passes them to
        // Calendar.setTime.
        setJoinBtnStatus(topic.startTime, topic.endTime, holder);

        // Only the first attachment is used as the cover. The callback writes the decoded bitmap
        // into the cover view of the holder captured here.
        if (topic.attachments.size() > 0) {
            Ion.with(context)
                    .load(topic.attachments.get(0).url)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            //显示图片
                            holder.picShowCover.setImageBitmap(result);
                        }
                    });
        }

        return convertView;
    }

    // 图蜜帖子参与按钮的状态
    public void setJoinBtnStatus (Date startDate, Date endDate, PicShowHolder holder){
        // Places the current time against the window from start to end: before start it shows a
        // countdown, after end it offers results, and otherwise it invites a post. For example,
        // with start on the 20th of this month and today the 17th, the text reads "3天后开始". A start
        // later today reads "即将开始", and a start in another month or year reads "未开始".
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date()); // 当前时间

        if (now.before(start)) { // 未开始
            holder.doJoin.setTextColor(context.getResources().getColor(R.color.activity_not_start));
            // 未开始
            if ((start.get(Calendar.YEAR) == now.get(Calendar.YEAR))
                    && (start.get(Calendar.MONTH) == now.get(Calendar.MONTH)) // 取值是从0开始的
                    && (start.get(Calendar.DATE) == now.get(Calendar.DATE))){
                // 即将开始
                holder.doJoin.setText("即将开始");
            }else if ((start.get(Calendar.YEAR) == now.get(Calendar.YEAR))
                    && (start.get(Calendar.MONTH) == now.get(Calendar.MONTH))){
                // The day-of-month difference applies only in the same year and month, so the
                // count is always positive here and never crosses a month end.
                holder.doJoin.setText(String.valueOf(start.get(Calendar.DATE) - now.get(Calendar.DATE)) + "天后开始");
            }else {
                holder.doJoin.setText("未开始");
            }
        }else if (now.after(end)) { // 已结束
            holder.doJoin.setTextColor(context.getResources().getColor(R.color.activity_over));
            holder.doJoin.setText("查看结果");
        }else { // 进行中
            holder.doJoin.setTextColor(context.getResources().getColor(R.color.activity_ongoing));
            holder.doJoin.setText("我要晒图");
        }
    }

    public View getViewForCampaign(final int position, View convertView, ViewGroup parent) {
        // The campaign card follows the same inflate-or-reuse steps as the pic-show card. Its
        // button text comes from campaignStatus rather than from dates compared here.
        Topic topic = topics.get(position);
        int viewType = getItemViewType(position);
        final CampaignHolder holder;

        if (convertView == null) {
            convertView = inflateView(viewType);
            holder = findViewCampaign(convertView, position);

            setViewTag(convertView, holder);
        }
        else {
            holder = (CampaignHolder)convertView.getTag();
        }

        // Rebound every time, because this recycled card may have held another campaign before.
        holder.position = position;
        holder.rootView.setOnClickListener(this);
        
        // Resetting before the check keeps a sticky icon from leaking into a recycled row.
        holder.topicSticky.setVisibility(View.GONE);
        if (topic.isSticking) {
            holder.topicSticky.setVisibility(View.VISIBLE);
        }
        holder.campaignTitle.setText(topic.title);
        // Each status sets both text and colour, so a recycled card never keeps the last
        // campaign's colour. Colours are literal ARGB values, not resources.
        switch (campaignStatus(topic)) {
            case CAMPAIGNTYPE.CAMPAIGN_STATUS_SIGN:
                holder.doJoin.setText("我要报名");
                holder.doJoin.setTextColor(0xFF37A2D7);
                break;
            case CAMPAIGNTYPE.CAMPAIGN_STATUS_SIGNUP:
                holder.doJoin.setText("我已报名");
                holder.doJoin.setTextColor(0xFF37A2D7);
                break;
            case CAMPAIGNTYPE.CAMPAIGN_STATUS_INPROCESS:
                holder.doJoin.setText("进行中");
                holder.doJoin.setTextColor(0xFF333333);
                break;
            case CAMPAIGNTYPE.CAMPAIGN_STATUS_END:
                holder.doJoin.setText("已结束");
                holder.doJoin.setTextColor(0xFF999999);
                break;
            default:
                holder.doJoin.setText("我要报名");
                holder.doJoin.setTextColor(0xFF37A2D7);
                break;
        }

        // Both the text and its table row are toggled, so a campaign without an address leaves no
        // empty labelled row.
        if (!StringUtil.isEmpty(topic.geoAddress)) {
            holder.campaignAddress.setText(topic.geoAddress);

            holder.campaignAddress.setVisibility(View.VISIBLE);
            holder.tableAddress.setVisibility(View.VISIBLE);
        }else {
            holder.campaignAddress.setVisibility(View.GONE);
            holder.tableAddress.setVisibility(View.GONE);
        }

        // campaignStatus and getTimeRegion both read startTime and endTime, so campaigns need both
        // dates.
        holder.campaignTime.setText(TimeUtils.getTimeRegion(topic.startTime, topic.endTime));
        // Only the first attachment is used as the card cover. It goes into this holder's
        // campaignCover when the load completes.
        if (topic.attachments.size() > 0) {
            Ion.with(context)
                    .load(topic.attachments.get(0).url)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            //显示图片
                            holder.campaignCover.setImageBitmap(result);
                        }
                    });
        }

        return convertView;
    }

    public View getViewForTopic(final int position, View convertView, ViewGroup parent) {
        // All three steps run on every bind, not only at inflation. Listeners that capture the
        // current position replace those from the row's previous topic.
        Topic topic = topics.get(position);
        int viewType = getItemViewType(position);
        TopicViewHolder holder;
        if (convertView == null) {
            convertView = inflateView(viewType);

            holder = findViewTopic(convertView, position);
            setViewTag(convertView, holder);

        }else {

            holder = (TopicViewHolder) convertView.getTag();
        }

        // Must be set before the binding calls below, because they and the click handlers index
        // topics through holder.position.
        holder.position = position;
        setAttachments(topic, holder);


        // Listeners go on before the data. The more-button and blank-cell listeners are new
        // objects that capture this row's position and holder.
        initViewListener(position, holder);
        dataToView(position, holder);


        return convertView;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Announcement and unknown types go to the topic builder, which matches inflateView's
        // choice of layout. The row type must therefore match the holder class that each builder
        // casts the tag to.
        View view = null;
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TopicViewType.TOPIC_ORDINARY:
                view = getViewForTopic(position, convertView, parent);
                break;
            case TopicViewType.TOPIC_ACTIVITY:
                view = getViewForCampaign(position, convertView, parent);
                break;
            case TopicViewType.TOPIC_PIC_SHOW:
                view = getViewForPicShow(position, convertView, parent);
                break;
            case TopicViewType.TOPIC_ANNOUNCEMENT:
                view = getViewForTopic(position, convertView, parent);
                break;
            default:
                view = getViewForTopic(position, convertView, parent);
        }
        return view;
    }



    //关联数据和attachments
    public void setAttachments(Topic topic, TopicViewHolder holder) {
        // 附件的图片布局
        if(topic.attachments.size() <= 0){
            // A topic with no attachments only hides the grid. Its old adapter stays attached
            // until a later bind with images replaces it.
            holder.attachments.setVisibility(View.GONE);
        }else {
            // Columns follow the image count: 1 image gives 1 column, 2 give 2, 3 give 3, 4 give a
            // 2 by 2 grid, and 5 or more give 3 columns.
            holder.attachments.setNumColumns(3);
            if(topic.attachments.size() == 4) {
                holder.attachments.setNumColumns(2);
            }
            if (topic.attachments.size() < 3) {
                holder.attachments.setNumColumns(topic.attachments.size());
            }

            holder.attachments.setVisibility(View.VISIBLE);
            // A new grid adapter is made on every bind, so a recycled row never shows the previous
            // topic's images.
            GridAttachmentViewAdapter gridAttachmentViewAdapter = new GridAttachmentViewAdapter(context, topic.attachments);
            holder.attachments.setAdapter(gridAttachmentViewAdapter);
            ((GridAttachmentViewAdapter)holder.attachments.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Most views point at this adapter's onClick, which finds the holder through the tag that
     * setViewTag spread over the row. The blank-cell and more-button listeners are separate
     * objects, rebuilt on every bind.
     */
    protected void initViewListener(final int position, TopicViewHolder holder) {

        //点击帖子详情跳转
        holder.llTopicItem.setOnClickListener(this);
        // The user-info block opens the topic, while the avatar and name inside it open the user.
        // The routing is in resolveTopicClickEvent.
        holder.rlTopicUserInfo.setOnClickListener(this);
        //跳转到用户信息
        holder.ivUserLogo.setOnClickListener(this);
        holder.tvUserName.setOnClickListener(this);
        //图片布局点击跳转
        holder.attachments.registerBlankItemClickListener(new GridAttachmentView.OnBlankItemClicked() {
            @Override
            public void onBlankItemClicked() {
                //点击帖子详情跳转
                Intent toTopicActivity = new Intent(context, TopicActivity_.class);
                // position is the one captured when this row was bound. The grid's blank cells
                // therefore open the topic shown at that bind, and skip the forum check and the
                // input-bar check in onClick.
                toTopicActivity.putExtra("topic_id", topics.get(position).id);
                context.startActivity(toTopicActivity);
            }
        });

        //评论布局点击跳转
        holder.rlTopicComment.setOnClickListener(this);
        holder.llTopicContent.setOnClickListener(this);
        holder.tvContent.setOnClickListener(this);

        //更多菜单按钮点击事件
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens a new popup directly, so it does not go through onClick or
                // its forum membership check.
                initPopupMenu(v, holder);
            }
        });

        //支持按钮事件处理
        holder.llUpvoteCount.setOnClickListener(this);
        // The whole upvote area and its icon share one handler, so a tap on either toggles the
        // vote once.
        holder.ivUpvoteIcon.setOnClickListener(this);

        holder.ivComment.setOnClickListener(this);
        holder.ivShare.setOnClickListener(this);

        //评论列表点击跳转
        holder.llCommentDisplay.setOnClickListener(this);
        // The comment preview and the "view all" link both open the topic detail.
        holder.llCommentOpen.setOnClickListener(this);

    }

    /**
     * Runs in a fixed order: header, tagged content, address, upvote state, then the comment
     * preview. Each step resets the views it touches, so recycled rows are fully rebound.
     */
    public void dataToView(int position, TopicViewHolder holder) {

        Topic topic = topics.get(position);

        setTopicHeader(position, holder, topic);

        setContent(position, holder);

        setGeoAddress(holder, topic);

        setUpvote(position, holder, topic);

        setComments(holder, topic);
    }

    /**
     * topic.user and its avatar must be non-null. An empty tiny URL falls back to a bitmap
     * packaged with the app, loaded through an android.resource URI.
     */
    public void setTopicHeader(final int position, final TopicViewHolder holder, Topic topic) {
        // 获取头像
        if(!StringUtil.isEmpty(topic.user.avatar.tiny)){
            Ion.with(context)
                    .load(topic.user.avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            //显示图片
                            holder.ivUserLogo.setImageBitmap(result);
                        }
                    });
        }else {
            //加载本地默认头像
            Ion.with(context)
                    .load("android.resource://" + context.getPackageName() + "/2130837604")
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            //显示图片
                            holder.ivUserLogo.setImageBitmap(result);
                        }
                    });
        }

        // 用户名 时间 管理员图标
        holder.ivUserManager.setVisibility(View.GONE);
        // The admin icon was hidden just above, so only admins' rows show it, even on recycled
        // rows.
        holder.tvUserName.setText(topic.user.nick);
        holder.tvTime.setText(TimeUtils.format(topic.ctime));
        if(topic.user.isAdmin) {
            holder.ivUserManager.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Builds a new popup on each tap of the more button. The block item is always listed, and
     * delete is added only when the topic's author has the same id as mSelf.
     */
    protected void initPopupMenu(View v, TopicViewHolder holder) {
        View menuView = mInflater.inflate(R.layout.popup_menu, null);
        //动态生成菜单栏数组
        String []menuItemName;
        // getUserId() must be non-null for this equals call. A mismatch, including another user's
        // topic, gives the single-item menu.
        if (topics.get(holder.position).user.getUserId().equals(mSelf.id)) {
            menuItemName = new String[]{"屏蔽", "删除"};
        } else {
            menuItemName = new String[]{"屏蔽"};
        }

        holder.lvMenuList = (ListView)menuView.findViewById(R.id.lv_menu);
        PopupMenuListAdapter adapter = new PopupMenuListAdapter(context, menuItemName);
        holder.lvMenuList.setAdapter(adapter);
        // This local popup is separate from the popupWindow field. The item listener captures it
        // so that any choice dismisses it.
        final PopupWindow popupWindow = new PopupWindow(menuView);
        holder.lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position here is the tapped menu item's index, not the list row. The row's topic
                // comes from holder.position inside reportTopic and deleteTopic.
                switch (position) {
                    // 举报
                    case POPUP_MENU_ITEM_TYPE_REPORT :
                        // Reporting in a forum's list needs membership. When forum.currentUser is
                        // null, the join alert is shown instead. The users' lists have no forum
                        // and report at once.
                        if (forum != null && forum.currentUser == null) {
                            CheckForumJoinUtil.doJoinAlert(forum, context);
                        }else {
                            reportTopic(holder);
                        }
                        break;

                    //删除
                    case POPUP_MENU_ITEM_TYPE_DELETE:
                        // Index 1 exists only in the author's two-item menu, so other users never
                        // reach delete.
                        deleteTopic(holder);
                        break;

                }
                // Dismisses after every choice, including when the join alert is shown instead of
                // a report.
                popupWindow.dismiss();
            }
        });


        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The 118 dp width and 5 dp offsets go through parseDP, so the menu keeps its physical
        // size on every screen density.
        popupWindow.setWidth(parseDP(118));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(v, parseDP(5) ,parseDP(5));
    }

    /**
     * Builds one spannable: the tags come first, each followed by a space, and the
     * emoticon-rendered content comes after them in a single TextView.
     */
    public void setContent(int position, TopicViewHolder holder) {
        Topic topic = topics.get(position);

        List<Tag> tags = topic.tags;
        boolean isSystemTagShow = false;
        boolean isUserTagShow = false;

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Both tag views and the sticky icon are reset first, so a recycled row shows only what
        // this topic sets.
        holder.tvUserTag.setVisibility(View.GONE);
        holder.tvSystemTag.setVisibility(View.GONE);
        holder.stick.setVisibility(View.GONE);

        if (topic.isSticking) {
            holder.stick.setVisibility(View.VISIBLE);
        }

        DebugLog.d("setTag_start:---------------------");
        // Exclusive tags are drawn with a background and other tags with a border. Tags with empty
        // names are skipped, and so is the exclusive ORDINARY tag. For example, [exclusive
        // ORDINARY, exclusive "A", plain "B"] yields "A B ", with A in the background style and B
        // in the border style.
        for (Tag tag : tags) {
            if (tag.isExclusive) {
                if (StringUtil.isEmpty(tag.name) || TOPIC_TYPE_ORDINARY.equals(tag.tagId)) {
                    continue;
                }
                DebugLog.d("setTag_system:" + tag.name);
                TagUtils.addBackgroundTag(text, tag);
                text.append(" ");

                isSystemTagShow = true;
            } else {
                //如果name为null则不显示
                if (StringUtil.isEmpty(tag.name)) {
                    continue;
                }
                DebugLog.d("setTag_user:" + tag.name);
                TagUtils.addBorderTag(text, tag);
                text.append(" ");

                isUserTagShow = true;
            }
        }


        DebugLog.d("text :" + text.toString());

        // The content view is hidden only when no tag was drawn and the trimmed content is empty.
        // content must be non-null for trim.
        if(!isUserTagShow && !isSystemTagShow && topics.get(position).content.trim().length() == 0){

            holder.tvContent.setVisibility(View.GONE);
        }else{
            holder.tvContent.setVisibility(View.VISIBLE);

            // The text size in pixels is passed to EmotionUtil so that emoticon images scale to
            // the surrounding text. The current length tells it the offset just past the tags.
            int textSize = (int)holder.tvContent.getTextSize();
            EmotionUtil.replace(context, topic.content, textSize, text, text.length());
            holder.tvContent.setText(text);
        }
        DebugLog.d("setTag_end:---------------------");
    }

    /**
     * Sets the height field in the row's layout params as well as the visibility. The empty case
     * sets height 0, and the filled case sets WRAP_CONTENT, which a recycled row needs to get its
     * space back.
     */
    public void setGeoAddress(TopicViewHolder holder, Topic topic) {
        // 设置地址位置
        if(StringUtil.isEmpty(topic.geoAddress)){
            //高度设为0，不占用布局空间
            ViewGroup.LayoutParams lp1 = holder.rlGeoAddress.getLayoutParams();
            lp1.height = 0;
            holder.rlGeoAddress.setVisibility(View.INVISIBLE);
            holder.tvLocation.setVisibility(View.INVISIBLE);

        }else {
            // Restores the wrap height that an address-less topic may have set to zero on this
            // recycled row.
            ViewGroup.LayoutParams lp1 = holder.rlGeoAddress.getLayoutParams();
            lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.rlGeoAddress.setVisibility(View.VISIBLE);
            holder.tvLocation.setVisibility(View.VISIBLE);
            holder.tvLocation.setText(topic.geoAddress);

        }
    }

    /**
     * Mixes two counts: counts.replies, the server total, and comments.size(), the preview
     * comments that came with the topic. The rows show the preview, and the "view all" link uses
     * the total.
     */
    public void setComments(TopicViewHolder holder, Topic topic) {
        // 用户评论列表
        long commentCount = topic.counts.replies;
        long lastestCommentNum = topic.comments.size();
        List<Comment> commentList = topic.comments;

        // At most the first three comments in topic.comments are shown. Each later comment branch
        // sets every visibility again, so the last matching one decides which rows show.
        if(lastestCommentNum < 1){
            setCommentListVisible(View.GONE, View.GONE, View.GONE, View.GONE, holder);
        }else {
            if(lastestCommentNum >= 1) {
                setCommentListVisible(View.VISIBLE, View.GONE, View.GONE, View.GONE, holder);
                // Each preview line trims the nick and content and appends "[图片]" when the comment
                // has attachments. Each listed comment therefore needs a user and an attachments
                // list.
                holder.tvCommentOneUsername.setText(StringUtil.trim(commentList.get(0).user.nick) + " : ");
                holder.tvCommentOneContent.setText(StringUtil.trim(commentList.get(0).content) + isImageAppend(commentList.get(0)));

            }
            if(lastestCommentNum >= 2) {
                setCommentListVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, holder);
                holder.tvCommentTwoUsername.setText(StringUtil.trim(commentList.get(1).user.nick) + " : ");
                holder.tvCommentTwoContent.setText(StringUtil.trim(commentList.get(1).content) + isImageAppend(commentList.get(1)));
            }
            if(lastestCommentNum >= 3) {
                setCommentListVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, holder);
                holder.tvCommentThreeUsername.setText(StringUtil.trim(commentList.get(2).user.nick) + " : ");
                holder.tvCommentThreeContent.setText(StringUtil.trim(commentList.get(2).content) + isImageAppend(commentList.get(2)));
            }
            // Every branch above hid the link through setCommentListVisible, so it shows only with
            // 4 or more total replies. For example, with three preview comments and replies at 10,
            // the three rows show and the link reads "查看全部10条回复". A topic with no preview comments
            // keeps the link hidden whatever the total.
            if(commentCount >= 4) {
                holder.llCommentOpen.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText("查看全部" + commentCount + "条回复");
            }

        }
    }

    /**
     * attachments must be non-null. An empty list adds nothing, so text-only comments show no
     * image marker.
     */
    public String isImageAppend(Comment comment) {
        return comment.attachments.isEmpty() ? "" : "[图片]";
    }

    /**
     * A null isUpvoted counts as not upvoted. The count is read straight from the topic, so it
     * includes any change made by setUpVoteClick's callback.
     */
    public void setUpvote(int position, TopicViewHolder holder, Topic topic) {
        // 设置赞的初始状态
        holder.tvUpvoteCount.setText(topics.get(position).counts.upvotes + "");
        if (topic.isUpvoted != null && topic.isUpvoted) {
            holder.ivUpvoteIcon.setImageResource(R.drawable.upvote_pressed);
        } else {
            holder.ivUpvoteIcon.setImageResource(R.drawable.iv_upvote);
        }
    }

    /**
     * Row one has no switch of its own: it shows whenever llCommentDisplay does. Callers pass GONE
     * for openVisibility, and setComments turns the link back on when needed.
     */
    public void setCommentListVisible(int displayVisibility, int twoVisibility, int threeVisibility, int openVisibility, TopicViewHolder holder) {
        holder.llCommentDisplay.setVisibility(displayVisibility);
        holder.llCommentTwo.setVisibility(twoVisibility);
        holder.llCommentThree.setVisibility(threeVisibility);
        holder.llCommentOpen.setVisibility(openVisibility);

    }



    /**
     * currentClickedHolder is recorded before any other check. A tap that only closes the input
     * bar still moves the comment target to this row's topic.
     */
    public void resolveTopicClickEvent(View v) {
        TopicViewHolder holder = (TopicViewHolder)v.getTag();
        currentClickedHolder = holder;
        final int position = holder.position;
        DebugLog.d("position:" + position);
        final Topic topic = topics.get(position);
        // While the input bar is open, any tap on a row closes it and does nothing else.
        if (inputController.inputFragment.isInputFragmentShow) {
            inputController.hideInputFragment();
        } else {
            switch (v.getId()) {
                // topic 内容跳转
                case R.id.ll_topic_content:
                case R.id.rl_topic_userinfo:
                case R.id.tv_topic_list_item_content:
                case R.id.rl_topic_comment:
                case R.id.ll_topic_list_comment_display:
                case R.id.ll_topic_list_comment_open:
                    Intent toTopicActivity = new Intent(context, TopicActivity_.class);
                    toTopicActivity.putExtra("topic_id", topics.get(position).id);
                    context.startActivity(toTopicActivity);
                    break;

                // user info 跳转
                case R.id.iv_topic_list_item_user_logo:
                case R.id.tv_topic_list_item_username:
                    Intent toUserActivity = new Intent(context, UserActivity_.class);
                    toUserActivity.putExtra("user", Parcels.wrap(topics.get(position).user));
                    context.startActivity(toUserActivity);
                    break;

                // menu
                case R.id.iv_topic_list_item_more:

                    setMoreMenuVisible(v);
                    break;

                // upvote
                case R.id.ll_topic_list_item_upvote:
                case R.id.iv_topic_list_item_upvote_icon:
                    // The vote is toggled on the server first. The icon and count change only in
                    // the request's success callback.
                    setUpVoteClick(holder);
                    break;

                // comment
                case R.id.iv_comment:
                    // Opens or closes the input bar with the author's nick. The submitted text
                    // returns through onInputFinished for the holder stored above.
                    inputController.toggleInputBar(topic.user.nick);
                    break;

                // share
                case R.id.iv_share:
                    // Toggles the one shared share dialog with the tapped topic.
                    shareDialog.shareDialogToggle(topics.get(position));
                    break;


            }
        }
    }

    /**
     * Reads the tag to find the card's topic. While the input bar is open, a tap only closes it,
     * as on topic rows.
     */
    public void resolvePicShowClickEvent(View v) {
        PicShowHolder holder = (PicShowHolder)v.getTag();
        final int position = holder.position;
        DebugLog.d("position:" + position);
        final Topic topic = topics.get(position);
        if (inputController.inputFragment.isInputFragmentShow) {
            inputController.hideInputFragment();
        } else {
            switch (v.getId()) {
                // topic 内容跳转
                case R.id.pic_show_item_container:
                    Intent toPicShowActivity = new Intent(context, PicShowActivity.class);
                    // The pic-show screen gets only the topic id.
                    toPicShowActivity.putExtra("topic_id", topic.id);
                    context.startActivity(toPicShowActivity);
                    break;

            }
        }
    }

    /**
     * Same gate as the other handlers: an open input bar is closed, and nothing else happens.
     */
    public void resolveCampaignClickEvent(View v) {

        CampaignHolder holder = (CampaignHolder)v.getTag();
        final int position = holder.position;
        DebugLog.d("position:" + position);
        final Topic topic = topics.get(position);

        if (inputController.inputFragment.isInputFragmentShow) {
            inputController.hideInputFragment();
        } else {
            switch (v.getId()) {
                // topic 内容跳转
                case R.id.campaign_item_container:
                    Intent toCampaignActivity = new Intent(context, CampaignActivity.class);
                    // The campaign screen gets the whole topic wrapped with Parcels, not just its
                    // id.
                    toCampaignActivity.putExtra("topic", Parcels.wrap(topic));
                    context.startActivity(toCampaignActivity);
                    break;

            }
        }
    }


    @Override
    public void onClick(View v) {

        // Unless the forum is public, or the user has joined it or is VIP, any row tap shows the
        // join dialog and stops there. This applies to all three row types.
        if (!CheckForumJoinUtil.isPublic(forum) && !CheckForumJoinUtil.isJoined(forum) && !CheckForumJoinUtil.isVip(forum)) {
            //弹出加入对话框
            CheckForumJoinUtil.doJoinAlert(forum, context);
            return;
        }
        //根据Tag的不同来区分事件源是哪种Holder
        if (v.getTag() instanceof TopicViewHolder) {
            // The class of the tag identifies the row type. A view without one of the three holder
            // tags is ignored.
            resolveTopicClickEvent(v);
        }else if (v.getTag() instanceof PicShowHolder) {
            resolvePicShowClickEvent(v);
        }else if (v.getTag() instanceof CampaignHolder) {
            resolveCampaignClickEvent(v);
        }

    }


    public void setMoreMenuVisible(View v) {

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(v, parseDP(5) ,parseDP(5));
        }

    }

    /**
     * Chooses between removing and adding a vote from the topic's isUpvoted flag, where null
     * counts as not upvoted. The topic and holder are captured, so the callback updates this topic
     * object and the row the holder shows when the reply arrives.
     */
    public void setUpVoteClick(final TopicViewHolder holder) {
        final Topic topic = topics.get(holder.position);
        if (topic.isUpvoted != null && topic.isUpvoted) {
            TopicNetwork.getInstance().deleteUpvoteTopic(topic.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // The count and flag change only after the server confirms. On failure the
                    // topic stays as it was, and ErrorUtils reports the error.
                    topic.counts.upvotes -= 1;
                    topic.isUpvoted = false;
                    holder.ivUpvoteIcon.setImageResource(R.drawable.iv_upvote);
                    holder.tvUpvoteCount.setText(topic.counts.upvotes.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(context, error);
                }
            });
        } else {
            TopicNetwork.getInstance().upvoteTopic(topic.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    topic.counts.upvotes += 1;
                    topic.isUpvoted = true;
                    holder.ivUpvoteIcon.setImageResource(R.drawable.upvote_pressed);
                    holder.tvUpvoteCount.setText(topic.counts.upvotes.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(context, error);
                }
            });
        }
        // Runs right after the request starts, so the current count is shown first. For example, 7
        // stays 7 until success, then becomes 8 with the pressed icon.
        holder.tvUpvoteCount.setText(topic.counts.upvotes + "");
    }


    /**
     * 输入完成后，向当前被点击的帖子发送评论
     */
    @Override
    public void onInputFinished(final InputEvent inputEvent) {

        // This is the source id this adapter gave its InputController in the constructor. Input
        // events from other sources are ignored.
        if(InputEvent.INPUT_EVENT_FROM_TOPIC_LIST == inputEvent.inputEventSource) {

            // The comment is built locally with the current account, so it can be shown in the
            // preview without fetching the topic again.
            final Comment comment = new Comment(inputEvent.inputString, inputEvent.attachmentUrls, AccountNetwork.getAccount());

            // A topic row must have been tapped first. The holder and position are taken now, and
            // the topic is looked up from that position.
            final TopicViewHolder holder = currentClickedHolder;
            //根据currentClickedHolder 获取当前被点击的topic
            final int position = holder.position;
            final Topic topic = topics.get(position);
            // Attachment URLs are sent as an array. The topic id comes from the row tapped, not
            // from the event.
            CommentNetwork.getInstance().postComment(topic.id, null, inputEvent.inputString, inputEvent.attachmentUrls.toArray(new String[0]), new Callback<Object>() {

                @Override
                public void success(Object o, Response response) {
                    ToastUtils.showMessage(context, "发送成功");
                    inputController.hideInputFragment();
                    // Reads the currentClickedHolder field again at callback time, but uses the
                    // position captured before the request.
                    updateComments(currentClickedHolder, position, comment);
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(context, error);
                }
            });
        }


    }

    //收到帖子举报的事件处理,应该刷新列表
    public void onEvent(TopicReportedEvent event) {
        // Removes the first topic whose id matches. Stopping right after remove is needed, because
        // continuing the for-each loop over a changed ArrayList would throw
        // ConcurrentModificationException. Both ids must be non-null for equals.
        for (Topic tp : topics) {
            if (tp.id.equals(event.topic.id)) {
                topics.remove(tp);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Updates the topic locally first, so the new comment shows at once. For forum lists it then
     * reloads the list from the server.
     */
    private void updateComments(final TopicViewHolder holder ,final int currentClickedPosition, final Comment comment) {
        final Topic topic = topics.get(currentClickedPosition);
        // The new comment goes to the end of topic.comments, and replies goes up by one.
        // setComments shows only the first three, so with three already loaded the new one appears
        // only in the "view all" count.
        topic.comments.add(comment);
        topic.counts.replies ++;
        setComments(holder, topic);
        // Only a forum's list is reloaded. The users' lists have no forum and keep the local update.
        if (forum == null) {
            return;
        }
        // The reload calls getTopics with only the forum id. The list then holds what that single
        // call returns, in place of whatever pages were loaded before.
        TopicNetwork.getInstance().getTopics(forum.id, new Callback<List<Topic>>() {

            @Override
            public void success(List<Topic> tempTopics, Response response) {
                // The reload replaces the whole list, with reported topics filtered out again. The
                // row is then redrawn from the reloaded copy of the commented topic, if it is listed.
                clear();
                addAll(tempTopics);
                for (Topic t : TopicListAdapter.this.topics) {
                    if (t.id.equals(topic.id)) {
                        // Only the row in the holder is redrawn from the reloaded copy. The notify
                        // inside addAll refreshes the rest.
                        setComments(holder, t);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(context, error);
            }
        });
    }

    protected void reportTopic(final TopicViewHolder holder) {
        // The topic is read through holder.position when the menu item is tapped, before the
        // request starts.
        final Topic topic = topics.get(holder.position);
        TopicNetwork.getInstance().reportTopic(topic.id, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                ToastUtils.showMessage(context, "屏蔽成功");
                // The topic reported is removed, whatever row the holder shows by now.
                topics.remove(topic);
                notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(context, error);
            }
        });
    }

    protected void deleteTopic(final TopicViewHolder holder) {
        // Like a report, the topic is fixed before the request. Only the author's menu reaches
        // this method.
        final Topic topic = topics.get(holder.position);
        TopicNetwork.getInstance().deleteTopic(topic.id, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                ToastUtils.showMessage(context, "删除成功");
                // As with a report, the topic removed is the one deleted.
                topics.remove(topic);
                notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(context, error);
            }
        });
    }

    // 计算活动帖子 status
    public int campaignStatus (Topic campaign) {

        // Boundaries are inclusive at the start: now equal to start counts as in progress, and now
        // equal to end counts as ended. For example, a campaign that starts tomorrow, where the
        // user has signed up, returns SIGNUP, while any campaign already running returns INPROCESS
        // whether or not the user joined.
        int status = CAMPAIGNTYPE.CAMPAIGN_STATUS_SIGN; //参考活动类型枚举类

        // A null participation flag is set to false on the topic itself, so it stays false for
        // later binds and for the Parcels copy passed when the card is tapped.
        if(campaign.isParticipated == null)
            campaign.isParticipated = false;

        Boolean isParticipated = campaign.isParticipated;
        long start = campaign.startTime.getTime();
        long end = campaign.endTime.getTime();
        long now = System.currentTimeMillis();
        if (now < start) {
            status = isParticipated ? CAMPAIGNTYPE.CAMPAIGN_STATUS_SIGNUP : CAMPAIGNTYPE.CAMPAIGN_STATUS_SIGN;
        }else if (now < end) {
            status = CAMPAIGNTYPE.CAMPAIGN_STATUS_INPROCESS;
        }else {
            status = CAMPAIGNTYPE.CAMPAIGN_STATUS_END;
        }

        return status;
    }

    //PX、DP转换
    public int parseDP(int pix) {
        // Converts dp to pixels with the screen density and truncates the result. For example, on
        // a 1.5 density, 118 dp gives 177 px and 5 dp gives 7.5, cut to 7.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, dm);
    }
}
