/*
 * Renders a topic's comment thread. Position 0 is a header view from CommentHeaderBuilder. Each
 * position n ≥ 1 shows comment n-1 with avatar, name, optional quoted parent, emotion-processed
 * text, the first attachment, time and floor number. Taps on a row go through
 * OnCommentClickListener: it records the comment as currentComment, then either hides an open
 * input fragment or opens the user page, the image browser, or the reply input bar. When the
 * InputController reports finished input from this list, onInputFinished posts a reply to
 * currentComment, or to the topic when it is null, and then resets currentComment.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.asynctask.EmotionTask;
import com.sohu.kuaizhan.community.event.InputEvent;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.fragment.InputFragment;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.CommentHeaderBuilder;
import com.sohu.kuaizhan.community.view.EmotionTextView;
import com.sohu.kuaizhan.community.view.InputController;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentListAdapter extends BaseAdapter implements InputFragment.InputEventListener {
    /**
     * View types: 0 for the header row and 1 for comment rows. The count of 2 is returned by
     * getViewTypeCount, so ListView recycles header and comment views separately.
     */
    public static int COMMENT_LIST_VIEW_TYPE_HEADER = 0;
    public static int COMMENT_LIST_VIEW_TYPE_ITEM = 1;
    public static int COMMENT_LIST_VIEW_TYPE_COUNT = 2;

    CommentHeaderBuilder headerBuilder;
    List<Comment> topicComments;

    Context context;
    Topic topic;
    Forum forum;

    InputController inputController;

    LayoutInflater mInflater;

    /**
     * Guards additions to and clearing of topicComments.
     */
    private final Object mLock = new Object();

    EventBus eventBus = EventBus.getDefault();

    /**
     * The comment last tapped. Its id becomes the parent id in onInputFinished; null posts a reply
     * to the topic itself.
     */
    public Comment currentComment;

    /**
     * topicComments is kept by reference, so add and clear change the caller's list.
     */
    public CommentListAdapter(Context context, Topic topic, Forum forum, List<Comment> topicComments, CommentHeaderBuilder headerBuilder, int inputFragRes) {
        this.context = context;
        this.topic = topic;
        this.forum = forum;
        this.topicComments = topicComments;
        this.mInflater = LayoutInflater.from(context);
        this.headerBuilder = headerBuilder;
        // The same source is checked against inputEvent.inputEventSource in onInputFinished, and
        // input from any other source is not posted here.
        this.inputController = new InputController(context, inputFragRes, true, InputEvent.INPUT_EVENT_FROM_COMMENT_LIST);
        // Makes this adapter receive onInputFinished when the controller's input completes.
        inputController.registerInputListener(this);
    }

    public void add(List<Comment> object) {
        synchronized (mLock) {
            topicComments.addAll(object);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            topicComments.clear();
        }
        notifyDataSetChanged();
    }


    public int getCount() {
        // One more than the comments, for the header at position 0; an empty list still shows the
        // header.
        return topicComments.size() + 1;
    }

    @Override
    public Comment getItem(int i) {
        // Shifted by one for the header: getItem(1) returns the first comment, and position 0 has
        // no comment.
        return topicComments.get(i - 1);
    }

    @Override
    public long getItemId(int position) {
        // Comment index k sits at position k+1 and gets id k+2; the header gets id 1.
        return position + 1;
    }

    @Override
    public int getViewTypeCount() {
        return COMMENT_LIST_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return COMMENT_LIST_VIEW_TYPE_HEADER;
        } else {
            return COMMENT_LIST_VIEW_TYPE_ITEM;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /**
         * init all the view related objects in view holder
         * */

        ViewHolder viewHolder = null;

        View v = convertView;
        if (convertView == null) {

            // A header slot returns the builder's view with no ViewHolder; viewHolder stays null,
            // and header rows are never bound below.
            if (COMMENT_LIST_VIEW_TYPE_HEADER == getItemViewType(position)) {

                v = headerBuilder.getHeader();

            } else {

                v = mInflater.inflate(R.layout.topic_comment_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.rlTopicCommentContent = (RelativeLayout) v.findViewById(R.id.rl_topic_comment_content);

                viewHolder.ivTopicCommentUserLogo = (ImageView) v.findViewById(R.id.iv_topic_comment_user_logo);
                viewHolder.tvTopicCommentUserName = (TextView) v.findViewById(R.id.tv_topic_comment_user_name);
                viewHolder.ivTopicCommentIcon = (ImageView) v.findViewById(R.id.iv_topic_comment_icon);

                viewHolder.tvTopicCommentContent = (TextView) v.findViewById(R.id.tv_topic_comment_content);

                viewHolder.llTopicCommentQuote = (LinearLayout) v.findViewById(R.id.ll_topic_comment_quote);
                viewHolder.quoteIndicator = (ImageView) v.findViewById(R.id.topic_quote);
                viewHolder.tvTopicCommentQuoteUsername = (TextView) v.findViewById(R.id.tv_topic_comment_quote_username);
                viewHolder.tvTopicCommentQuoteContent = (EmotionTextView) v.findViewById(R.id.tv_topic_comment_quote_content);
                viewHolder.ivTopicCommentAttachmentImage = (ImageView) v.findViewById(R.id.iv_topic_comment_attachment_image);

                viewHolder.tvTopicCommentFloorID = (TextView) v.findViewById(R.id.tv_comment_floor_id);
                viewHolder.tvTopicCommentTime = (TextView) v.findViewById(R.id.tv_comment_publish_time);

                v.setTag(viewHolder);

            }
        } else {
            // ListView recycles by view type, so a non-null convertView for a comment row carries
            // the ViewHolder set above.
            viewHolder = (ViewHolder) v.getTag();
        }

        if (COMMENT_LIST_VIEW_TYPE_HEADER != getItemViewType(position)) {

            // Converts the list position to a comment index, e.g. position 3 binds
            // topicComments.get(2). Listeners are rebound so a recycled row acts on the comment it
            // now shows.
            setOnViewClick(position - 1, viewHolder);

            dataToView(position - 1, viewHolder);

        }
        return v;
    }

    /**
     * Each of the seven views gets its own listener holding this index and its comment; onClick
     * picks the action by the clicked view's id.
     */
    public void setOnViewClick(int position, ViewHolder viewHolder) {
        viewHolder.rlTopicCommentContent.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.tvTopicCommentUserName.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.ivTopicCommentUserLogo.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.ivTopicCommentAttachmentImage.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.ivTopicCommentIcon.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.tvTopicCommentContent.setOnClickListener(new OnCommentClickListener(position, viewHolder));
        viewHolder.llTopicCommentQuote.setOnClickListener(new OnCommentClickListener(position, viewHolder));
    }

    public void dataToView(int position, ViewHolder viewHolder) {
        Comment comment = topicComments.get(position);

        setCommentHeader(position, viewHolder, comment);
        setCommentContent(viewHolder, position);
        setCommentFooter(position, viewHolder, comment);
    }

    public void setCommentFooter(int position, ViewHolder viewHolder, Comment comment) {
        viewHolder.tvTopicCommentTime.setText(TimeUtils.format(comment.ctime));
        // The floor is index + 1 followed by a fixed suffix, so the first comment shows 1 and the
        // suffix.
        viewHolder.tvTopicCommentFloorID.setText((position + 1) + "\u697c");
    }

    public void setCommentHeader(int position, final ViewHolder viewHolder, Comment comment) {
        // An empty tiny avatar URL falls back to the bundled avatar_default drawable.
        if (!StringUtil.isEmpty(comment.user.avatar.tiny)) {
            // load the commenter's avatar
            Ion.with(context)
                    .load(comment.user.avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .intoImageView(viewHolder.ivTopicCommentUserLogo);
        } else {
            Ion.with(context)
                    .load("android.resource://" + context.getPackageName() + "/drawable/avatar_default")
                    .intoImageView(viewHolder.ivTopicCommentUserLogo);
        }
        viewHolder.tvTopicCommentUserName.setText(comment.user.nick);

    }

    public void setCommentContent(final ViewHolder viewHolder, int position) {
        Comment comment = topicComments.get(position);
        /** if there is quote comment */
        if (comment.parent == null) {
            viewHolder.llTopicCommentQuote.setVisibility(View.GONE);
        } else {
            viewHolder.llTopicCommentQuote.setVisibility(View.VISIBLE);
            // The quote shows the parent's nick with a " : " separator, then the parent's content
            // plus a marker when the parent has attachments.
            viewHolder.tvTopicCommentQuoteUsername.setText(comment.parent.user.nick+" : ");

            viewHolder.tvTopicCommentQuoteContent.setText(comment.parent.content+ isImageAppend(comment.parent));
        }

        if (comment.content == null || "".equals(comment.content)) {
            /** if no comment given */
            viewHolder.tvTopicCommentContent.setVisibility(View.GONE);
        } else {
            /** if user give some comments */
            viewHolder.tvTopicCommentContent.setVisibility(View.VISIBLE);
            // The content and the text view are handed to EmotionTask and started with execute;
            // the text is not set directly here.
            new EmotionTask(context, viewHolder.tvTopicCommentContent).execute(comment.content);
        }

        /** if there is at least one attachment, show the first */
        if (comment.attachments.size() > 0) {

            viewHolder.ivTopicCommentAttachmentImage.setVisibility(View.VISIBLE);

            // Only the first attachment is previewed; tapping it opens the browser with all of
            // this comment's attachments.
            Ion.with(context)
                    .load(comment.attachments.get(0).url)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .intoImageView(viewHolder.ivTopicCommentAttachmentImage);
        } else {
            viewHolder.ivTopicCommentAttachmentImage.setVisibility(View.GONE);
        }
    }

    /**
     * returns an image marker if the given comment has attachments
     */
    public String isImageAppend(Comment comment) {
        // No attachments gives an empty string, so the quoted content is shown unchanged.
        if (comment.attachments.isEmpty()) {
            return "";
        } else {
            return "[\u56fe\u7247]";
        }
    }

    @Override
    public void onInputFinished(InputEvent inputEvent) {

        // Forum membership is checked first. A user who has not joined gets the join alert,
        // nothing is posted, and currentComment stays set.
        if (!CheckForumJoinUtil.isJoined(forum)) {
            CheckForumJoinUtil.doJoinAlert(forum, context);
        } else if (InputEvent.INPUT_EVENT_FROM_COMMENT_LIST == inputEvent.inputEventSource) {


            // The parent id is currentComment's id, or null for a reply to the topic. The
            // attachment URL list is converted to an array.
            CommentNetwork.getInstance().postComment(topic.id,
                    currentComment == null ? null : currentComment.id,
                    inputEvent.inputString,
                    inputEvent.attachmentUrls.toArray(new String[0]),
                    new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            ToastUtils.showMessage(context, "\u53d1\u9001\u6210\u529f");
                            // Posts SEND_EVENT_REFRESH on the default EventBus for any subscriber,
                            // then hides the input.
                            eventBus.post(new SendEvent(true, SendEvent.SEND_EVENT_REFRESH));
                            inputController.hideInputFragment();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.showMessage(context, error.getMessage());
                        }
                    });

            // Reset right after the request starts, not inside the callback, so the next input
            // defaults to a topic reply even while this post is pending.
            currentComment = null;
        }
    }

    private class OnCommentClickListener implements View.OnClickListener {

        private ViewHolder viewHolder;
        private int position;
        private Comment comment;

        public OnCommentClickListener(int position, ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            this.position = position;
            // The comment is fetched when the listener is built during binding, tying the listener
            // to the comment shown at that time.
            comment = topicComments.get(position);
        }

        @Override
        public void onClick(View v) {

            // Set before any branch, so a tap that only hides the input or opens a profile still
            // changes the reply target.
            currentComment=comment;

            // While the input fragment is visible, any tap on the row only hides it.
            if (inputController.inputFragment.isInputFragmentShow) {
                inputController.hideInputFragment();
            } else {
                switch (v.getId()) {

                    case R.id.iv_topic_comment_user_logo:
                    case R.id.tv_topic_comment_user_name:
                        Intent toUserActivity = new Intent(context, UserActivity_.class);
                        toUserActivity.putExtra("user", Parcels.wrap(comment.user));
                        context.startActivity(toUserActivity);
                        break;
                    case R.id.iv_topic_comment_icon:

                        if (!CheckForumJoinUtil.isJoined(forum)) {
                            CheckForumJoinUtil.doJoinAlert(forum, context);
                        } else {
                            // Toggles the input bar addressed to the commenter; the later
                            // submission replies to currentComment.
                            inputController.toggleInputBar(comment.user.nick);
                        }
                        break;

                    case R.id.iv_topic_comment_attachment_image:
                        Intent toBrowserActivity = new Intent(context, ImagesBrowserActivity_.class);
                        // Uses HorizontalAttachmentsAdapter's key and sends no position extra.
                        toBrowserActivity.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(comment.attachments));
                        context.startActivity(toBrowserActivity);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * internal class for view holder
     */
    private class ViewHolder {

        RelativeLayout rlTopicCommentContent;

        //comment header
        ImageView ivTopicCommentUserLogo;
        TextView tvTopicCommentUserName;
        ImageView ivTopicCommentIcon;

        //comment content
        TextView tvTopicCommentContent;
        LinearLayout llTopicCommentQuote;
        ImageView quoteIndicator;
        TextView tvTopicCommentQuoteUsername;
        EmotionTextView tvTopicCommentQuoteContent;
        ImageView ivTopicCommentAttachmentImage;

        //comment footer
        TextView tvTopicCommentFloorID;
        TextView tvTopicCommentTime;
    }

    /**
     * Unregisters only when registered, so repeated calls do nothing; the constructor does not
     * register this adapter with the bus.
     */
    public void unRegisterEventBus() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

}
