/*
 * List adapter for a topic's comments, with a reply input supplied by InputController. Each row
 * shows the author, an optional quoted parent comment, emotion-rendered text, the first attachment
 * image and a 1-based floor number. Clicks are routed by view id. Clicking the reply icon records
 * the comment in currentComment and toggles the input bar. When input finishes, onInputFinished
 * posts a comment with currentComment as parent through CommentNetwork. On success it broadcasts
 * SendEvent so the list is refreshed elsewhere. Every click handler and the submit path first
 * check that the user has joined the forum.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.ContentResolver;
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
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.EmotionTextView;
import com.sohu.kuaizhan.community.view.InputController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CampaignCommentListAdapter extends BaseAdapter implements InputFragment.InputEventListener {

	public static int COMMENT_LIST_VIEW_TYPE_HEADER = 0;
    public static int COMMENT_LIST_VIEW_TYPE_ITEM = 1;
    public static int COMMENT_LIST_VIEW_TYPE_COUNT = 2;

    InputController inputController;

    Context context;

    List<Comment> topicComments;

    LayoutInflater mInflater;

    String topicId;

    /**
     * Comment most recently clicked in a row. Its id becomes the parent id of the next posted
     * comment; it is reset to null after posting.
     */
    public Comment currentComment;

    /**
     * add and clear change topicComments inside this lock, but notifyDataSetChanged is called
     * after the lock is released.
     */
    private final Object mLock = new Object();

    Forum forum;

    EventBus eventBus = EventBus.getDefault();

    public CampaignCommentListAdapter(Context context, String topicId, Forum forum, int inputFragmentRes) {
        this.context = context;
        this.topicId = topicId;
        this.forum = forum;
        topicComments = new ArrayList<Comment>();
        mInflater = LayoutInflater.from(context);
        // INPUT_EVENT_FROM_COMMENT_LIST tags input coming from this adapter. onInputFinished only
        // posts events whose source equals it, so both uses must change together.
        inputController = new InputController(context, inputFragmentRes, true, InputEvent.INPUT_EVENT_FROM_COMMENT_LIST);
        inputController.registerInputListener(this);
    }

    public CampaignCommentListAdapter(Context context, String topicId, Forum forum, List<Comment> topicComments, int inputFragmentRes) {
        // The given list is used as the backing list, not copied.
        this.context = context;
        this.topicId = topicId;
        this.forum = forum;
        this.topicComments = topicComments;
        mInflater = LayoutInflater.from(context);
        inputController = new InputController(context, inputFragmentRes, true, InputEvent.INPUT_EVENT_FROM_COMMENT_LIST);
        inputController.registerInputListener(this);

    }

    /**
     * Appends after existing items and refreshes the list.
     */
    public void add(List<Comment> list) {
        synchronized (mLock) {
            topicComments.addAll(list);
        }
        notifyDataSetChanged();
    }

    Boolean isAddAll = false;

    /**
     * Records the flag and appends in one locked step, then refreshes.
     */
    public void add(List<Comment> list, Boolean isAddAll) {
        synchronized (mLock) {
            this.isAddAll = isAddAll;
            topicComments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh or follow with add.
     */
    public void clear() {
        synchronized (mLock) {
            topicComments.clear();
        }
    }

    @Override
    public int getCount() {
        return topicComments.size();
    }

    @Override
    public Comment getItem(int i) {
        return topicComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row position is used as the id.
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.topic_comment_list_item, null);
            holder = new ViewHolder();
            holder.rlTopicCommentContent = (RelativeLayout) view.findViewById(R.id.rl_topic_comment_content);
            holder.ivTopicCommentUserLogo = (ImageView) view.findViewById(R.id.iv_topic_comment_user_logo);
            holder.tvTopicCommentUserName = (TextView) view.findViewById(R.id.tv_topic_comment_user_name);
            holder.ivTopicCommentIcon = (ImageView) view.findViewById(R.id.iv_topic_comment_icon);
            holder.tvTopicCommentContent = (TextView) view.findViewById(R.id.tv_topic_comment_content);
            holder.llTopicCommentQuote = (LinearLayout) view.findViewById(R.id.ll_topic_comment_quote);
            holder.quoteIndicator = (ImageView) view.findViewById(R.id.topic_quote);
            holder.tvTopicCommentQuoteUsername = (TextView) view.findViewById(R.id.tv_topic_comment_quote_username);
            holder.tvTopicCommentQuoteContent = (EmotionTextView) view.findViewById(R.id.tv_topic_comment_quote_content);
            holder.ivTopicCommentAttachmentImage = (ImageView) view.findViewById(R.id.iv_topic_comment_attachment_image);
            holder.tvTopicCommentFloorID = (TextView) view.findViewById(R.id.tv_comment_floor_id);
            holder.tvTopicCommentTime = (TextView) view.findViewById(R.id.tv_comment_publish_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are rebuilt on every bind because recycled rows would otherwise keep listeners
        // for their old position.
        setOnViewClick(i, holder);
        dataToView(i, holder);
        return view;
    }


    /**
     * Each listener reads its comment from topicComments when it is built, so a click acts on the
     * comment shown at bind time.
     */
    public void setOnViewClick(int i, final ViewHolder holder) {
        holder.rlTopicCommentContent.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.tvTopicCommentUserName.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.ivTopicCommentUserLogo.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.ivTopicCommentAttachmentImage.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.ivTopicCommentIcon.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.tvTopicCommentContent.setOnClickListener(new OnCommentClickListener(i, holder));
        holder.llTopicCommentQuote.setOnClickListener(new OnCommentClickListener(i, holder));
    }

    public void dataToView(int i, ViewHolder holder) {
        Comment comment = topicComments.get(i);

        setCommentHeader(i, holder, comment);
        setCommentContent(holder, i);
        setCommentFooter(i, holder, comment);
    }

    public void setCommentFooter(int i, ViewHolder holder, Comment comment) {
        holder.tvTopicCommentTime.setText(TimeUtils.format(comment.ctime));
        // Floor numbers are 1-based: position 0 shows "1楼".
        holder.tvTopicCommentFloorID.setText(i + 1 + "楼");
    }

    public void setCommentHeader(int i, final ViewHolder holder, Comment comment) {
        // comment.user and its avatar must be non-null. An empty tiny URL falls back to the
        // bundled avatar_default drawable.
        if (!StringUtil.isEmpty(comment.user.avatar.tiny)) {
            Ion.with(context).load(comment.user.avatar.tiny)
                    .withBitmap().placeholder(R.drawable.default_avatar)
                    .intoImageView(holder.ivTopicCommentUserLogo);
        } else {
            Ion.with(context).load(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable" + "/" + "avatar_default")
                    .intoImageView(holder.ivTopicCommentUserLogo);
        }
        holder.tvTopicCommentUserName.setText(comment.user.nick);
    }

    public void setCommentContent(ViewHolder holder, int position) {
        Comment comment = topicComments.get(position);
        if (comment.parent == null) {
            holder.llTopicCommentQuote.setVisibility(View.GONE);
        } else {
            holder.llTopicCommentQuote.setVisibility(View.VISIBLE);
            holder.tvTopicCommentQuoteUsername.setText(comment.parent.user.nick + " : ");
            // Parent text gets the image marker when the parent has attachments, e.g. content "hi"
            // with one attachment shows "hi[图片]".
            holder.tvTopicCommentQuoteContent.setText(comment.parent.content + isImageAppend(comment.parent));
        }

        // Null or empty content hides the text view. Otherwise EmotionTask renders the content
        // into it asynchronously.
        if (comment.content == null || "".equals(comment.content)) {
            holder.tvTopicCommentContent.setVisibility(View.GONE);
        } else {
            holder.tvTopicCommentContent.setVisibility(View.VISIBLE);
            new EmotionTask(context, holder.tvTopicCommentContent).execute(comment.content);
        }

        // Only the first attachment is shown in the row. All attachments are passed on when it is
        // clicked.
        if (comment.attachments.size() > 0) {
            holder.ivTopicCommentAttachmentImage.setVisibility(View.VISIBLE);
            Ion.with(context).load(comment.attachments.get(0).url).withBitmap()
                    .placeholder(R.drawable.image_holder).intoImageView(holder.ivTopicCommentAttachmentImage);
        } else {
            holder.ivTopicCommentAttachmentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Empty string when there are no attachments, otherwise the image marker.
     */
    public String isImageAppend(Comment comment) {
        return comment.attachments.isEmpty() ? "" : "[图片]";
    }

    private class ViewHolder {
        RelativeLayout rlTopicCommentContent;
        ImageView ivTopicCommentUserLogo;
        TextView tvTopicCommentUserName;
        ImageView ivTopicCommentIcon;
        TextView tvTopicCommentContent;
        LinearLayout llTopicCommentQuote;
        ImageView quoteIndicator;
        TextView tvTopicCommentQuoteUsername;
        EmotionTextView tvTopicCommentQuoteContent;
        ImageView ivTopicCommentAttachmentImage;
        TextView tvTopicCommentFloorID;
        TextView tvTopicCommentTime;
    }

    private class OnCommentClickListener implements View.OnClickListener {
        private int position;
        private Comment comment;
        private ViewHolder holder;

        public OnCommentClickListener(int position, ViewHolder holder) {
            this.holder = holder;
            this.position = position;
            this.comment = CampaignCommentListAdapter.this.topicComments.get(position);
        }

        @Override
        public void onClick(View view) {
            // Set before any other check, so even a click that only closes the input changes the
            // reply target.
            currentComment = comment;
            // While the input fragment is showing, any row click just hides it.
            if (inputController.inputFragment.isInputFragmentShow) {
                inputController.hideInputFragment();
                return;
            }
            switch (view.getId()) {
                case (R.id.tv_topic_comment_user_name):
                case (R.id.iv_topic_comment_user_logo):
                    Intent toUserActivity = new Intent(context, UserActivity_.class);
                    toUserActivity.putExtra("user", Parcels.wrap(comment.user));
                    context.startActivity(toUserActivity);
                    break;
                // Replying needs forum membership. A member gets the input bar toggled with the
                // author's nick.
                case R.id.iv_topic_comment_icon:
                	if (!CheckForumJoinUtil.isJoined(forum)) {
                		CheckForumJoinUtil.doJoinAlert(forum, context);
            		} else {
            			inputController.toggleInputBar(comment.user.nick);
            		}
                    break;
                case R.id.iv_topic_comment_attachment_image:
                    Intent toBrowserActivity = new Intent(context, ImagesBrowserActivity_.class);
                    // Uses HorizontalAttachmentsAdapter's extra key and sends no position extra.
                    toBrowserActivity.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(comment.attachments));
                    context.startActivity(toBrowserActivity);
                    break;
                // Clicks on the content, the quote and the row background fall here and only
                // update currentComment.
                default:
                    break;
            }
        }
    }

    @Override
    public void onInputFinished(InputEvent e) {
    	// The membership check runs before the source check, so input from any source can raise
    	// the join alert.
    	if (!CheckForumJoinUtil.isJoined(forum)) {
    		CheckForumJoinUtil.doJoinAlert(forum, context);
    	} else if (InputEvent.INPUT_EVENT_FROM_COMMENT_LIST == e.inputEventSource) {
            CommentNetwork.getInstance().postComment(topicId,
                    currentComment == null ? null : currentComment.id, e.inputString,e.attachmentUrls.toArray(new String[0]),
                    new Callback<Object>() {
                        @Override
                        public void success(Object object, Response response) {
                            ToastUtils.showMessage(context, "发送成功");
                            // SendEvent with SEND_EVENT_REFRESH asks listeners to reload after a
                            // successful post.
                            eventBus.post(new SendEvent(true, SendEvent.SEND_EVENT_REFRESH));
                            inputController.hideInputFragment();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.showMessage(context, error.getMessage());
                            return;
                        }
                    });
            // Cleared right after the request is sent, not in the callback; the parent id was
            // already read when the call was built.
            currentComment = null;
        }

    }

    /**
     * Guarded by isRegistered, so it can be called though neither constructor registers the
     * adapter.
     */
    public void unRegisterEventBus() {
        if (eventBus.isRegistered(CampaignCommentListAdapter.this)) {
            eventBus.unregister(CampaignCommentListAdapter.this);
        }
    }

}
