/*
 * Supplies the rows of a picture-show detail list: position 0 is a header view from the header
 * builder, and every later position shows one comment with its author, text, optional quoted
 * parent, first attachment image, floor number and time. Adapter positions are one ahead of
 * comment indexes, and getView, getItem and the click listeners all subtract that offset. A tap on
 * a comment makes it currentComment, then either hides an open input panel or, depending on the
 * tapped view, opens the author's profile, opens an image browser, or opens the input bar to
 * reply. When the input controller reports finished input from this list, onInputFinished posts
 * the text and attachment URLs as a reply to currentComment, or to the picture show when that is
 * null.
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
import com.sohu.kuaizhan.community.view.EmotionTextView;
import com.sohu.kuaizhan.community.view.InputController;
import com.sohu.kuaizhan.community.view.PicShowHeaderBuilder;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PicShowDetailAdapter extends BaseAdapter implements
		InputFragment.InputEventListener {

	/**
	 * Type 0 is the header row and type 1 a comment row. getViewTypeCount reports 2, so the list
	 * keeps separate recycle pools and never hands a header view to a comment row.
	 */
	public static int COMMENT_LIST_VIEW_TYPE_HEADER = 0;
	public static int COMMENT_LIST_VIEW_TYPE_ITEM = 1;
	public static int COMMENT_LIST_VIEW_TYPE_COUNT = 2;
	private final Object mLock = new Object();

	Context context;
	Forum mForum;
	List<Comment> topicComments;
	Topic mPicShowActivity;
	Comment mPicShow;
	LayoutInflater mInflater;
	PicShowHeaderBuilder headerBuilder;
	InputController inputController;

	/**
	 * Target of the next reply. It is set to the picture show at construction and to the tapped
	 * comment on each click, and it is reset to null after a post is sent. A null value falls back
	 * to the picture show's id.
	 */
	public Comment currentComment;
	EventBus eventBus = EventBus.getDefault();

	public PicShowDetailAdapter(Context context, Forum forum,
			Topic activityTopic, Comment picShow, List<Comment> comments,
			PicShowHeaderBuilder headerBuilder, int fragmentId) {
		super();
		this.context = context;
		mForum = forum;
		mPicShowActivity = activityTopic;
		mPicShow = picShow;
		this.topicComments = comments;
		mInflater = LayoutInflater.from(context);
		this.headerBuilder = headerBuilder;
		// onInputFinished accepts only events whose source is the one given here.
		inputController = new InputController(context, fragmentId, true,
				InputEvent.INPUT_EVENT_FROM_PIC_SHOW_COMMENT_LIST);
		this.currentComment = mPicShow;
		inputController.registerInputListener(this);
	}

	/**
	 * Appends to the list given to the constructor, which is held by reference, so the caller's
	 * list grows as well.
	 */
	public void add(List<Comment> comments) {
		synchronized (mLock) {
			topicComments.addAll(comments);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		synchronized (mLock) {
			topicComments.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the header: with 3 comments the count is 4, and positions 1..3 map to
		// comment indexes 0..2. An empty list still shows the header.
		return topicComments.size() + 1;
	}

	@Override
	public Comment getItem(int position) {
		// Position 0 would ask for index -1, so this is only meaningful for comment rows.
		return topicComments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids run one ahead of the position, so the header gets id 1 and the first comment id 2.
		return position + 1;
	}

	@Override
	public int getViewTypeCount() {
		return COMMENT_LIST_VIEW_TYPE_COUNT;
	}

	public int getItemViewType(int position) {
		return position == 0 ? COMMENT_LIST_VIEW_TYPE_HEADER
				: COMMENT_LIST_VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			if (COMMENT_LIST_VIEW_TYPE_HEADER == getItemViewType(position)) {
				// The header view is used as-is, with no ViewHolder tag. The view-type check
				// further down keeps it from being bound as a comment.
				convertView = headerBuilder.getHeader();
			} else {
				convertView = mInflater.inflate(
						R.layout.topic_comment_list_item, null);

				holder = new ViewHolder();
				holder.rlTopicCommentContent = (RelativeLayout) convertView
						.findViewById(R.id.rl_topic_comment_content);
				holder.ivTopicCommentUserLogo = (ImageView) convertView
						.findViewById(R.id.iv_topic_comment_user_logo);
				holder.tvTopicCommentUserName = (TextView) convertView
						.findViewById(R.id.tv_topic_comment_user_name);
				holder.ivTopicCommentIcon = (ImageView) convertView
						.findViewById(R.id.iv_topic_comment_icon);
				holder.tvTopicCommentContent = (TextView) convertView
						.findViewById(R.id.tv_topic_comment_content);
				holder.llTopicCommentQuote = (LinearLayout) convertView
						.findViewById(R.id.ll_topic_comment_quote);
				holder.quoteIndicator = (ImageView) convertView
						.findViewById(R.id.topic_quote);
				holder.tvTopicCommentQuoteUsername = (TextView) convertView
						.findViewById(R.id.tv_topic_comment_quote_username);
				holder.tvTopicCommentQuoteContent = (EmotionTextView) convertView
						.findViewById(R.id.tv_topic_comment_quote_content);
				holder.ivTopicCommentAttachmentImage = (ImageView) convertView
						.findViewById(R.id.iv_topic_comment_attachment_image);
				holder.tvTopicCommentFloorID = (TextView) convertView
						.findViewById(R.id.tv_comment_floor_id);
				holder.tvTopicCommentTime = (TextView) convertView
						.findViewById(R.id.tv_comment_publish_time);

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (COMMENT_LIST_VIEW_TYPE_HEADER != getItemViewType(position)) {
			// Converts the adapter position to a comment index before binding, so the listener and
			// the data refer to the same comment.
			setOnViewClick(position - 1, holder);
			dataToView(position - 1, holder);
		}
		return convertView;
	}

	/**
	 * One listener instance is shared by seven child views; onClick picks the action from the
	 * clicked view's id.
	 */
	public void setOnViewClick(final int position, ViewHolder holder) {

		View.OnClickListener commentListener = new OnCommentClickListener(position,
				holder);

		holder.rlTopicCommentContent.setOnClickListener(commentListener);
		holder.tvTopicCommentUserName.setOnClickListener(commentListener);
		holder.ivTopicCommentUserLogo.setOnClickListener(commentListener);
		holder.ivTopicCommentAttachmentImage.setOnClickListener(commentListener);
		holder.ivTopicCommentIcon.setOnClickListener(commentListener);
		holder.tvTopicCommentContent.setOnClickListener(commentListener);
		holder.llTopicCommentQuote.setOnClickListener(commentListener);
	}

	public void dataToView(int position, ViewHolder holder) {

		Comment comment = topicComments.get(position);

		setCommentHeader(position, holder, comment);
		setCommentContent(holder, position);
		setCommentFooter(position, holder, comment);
	}

	public void setCommentFooter(int position, ViewHolder holder, Comment comment) {

		holder.tvTopicCommentTime.setText(TimeUtils.format(comment.ctime));
		// The floor label is the index plus one followed by a suffix, so comment index 0 is shown
		// as floor 1.
		holder.tvTopicCommentFloorID.setText(String.valueOf(position + 1) + "楼");
	}

	public void setCommentHeader(int position, final ViewHolder holder,
			Comment comment) {

		// A remote avatar loads with a placeholder while it arrives; with no URL, the bundled
		// drawable is loaded through a resource URI.
		if (!StringUtil.isEmpty(comment.user.avatar.tiny)) {
			Ion.with(context).load(comment.user.avatar.tiny).withBitmap()
					.placeholder(R.drawable.default_avatar).intoImageView(holder.ivTopicCommentUserLogo);
		} else {
			Ion.with(context)
					.load("android.resource://" + context.getPackageName()
							+ "/drawable/avatar_default")
					.intoImageView(holder.ivTopicCommentUserLogo);
		}

		holder.tvTopicCommentUserName.setText(comment.user.nick);
	}

	public void setCommentContent(final ViewHolder holder, int position) {

		Comment comment = topicComments.get(position);

		// The quote block appears only when the comment has a parent. Its text is the parent's
		// content plus the marker from isImageAppend when the parent has attachments.
		if (comment.parent == null) {
			holder.llTopicCommentQuote.setVisibility(View.GONE);
		} else {
			holder.llTopicCommentQuote.setVisibility(View.VISIBLE);
			holder.tvTopicCommentQuoteUsername.setText(comment.parent.user.nick
					+ " : ");
			holder.tvTopicCommentQuoteContent.setText(comment.parent.content
					+ isImageAppend(comment.parent));
		}
		if (comment.content != null && !comment.content.isEmpty()) {

			holder.tvTopicCommentContent.setVisibility(View.VISIBLE);
			// A new EmotionTask is created for every bind and given the content; it writes the
			// rendered text into the content view.
			EmotionTask emotionTask = new EmotionTask(context, holder.tvTopicCommentContent);
			emotionTask.execute(comment.content);
		} else {
			holder.tvTopicCommentContent.setVisibility(View.GONE);
		}

		// Only the first attachment is displayed, even when there are several.
		if (comment.attachments.size() > 0) {
			holder.ivTopicCommentAttachmentImage.setVisibility(View.VISIBLE);

			Ion.with(context).load(comment.attachments.get(0).url).withBitmap()
					.placeholder(R.drawable.image_holder).intoImageView(holder.ivTopicCommentAttachmentImage);

		} else {

			holder.ivTopicCommentAttachmentImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns an empty string when the comment has no attachments, and otherwise an image marker
	 * to append to quoted text.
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
		private ViewHolder holder;
		private Comment comment;

		public OnCommentClickListener(int position, ViewHolder holder) {
			super();
			this.holder = holder;
			this.position = position;
			comment = topicComments.get(position);
		}

		@Override
		public void onClick(View v) {

			// Set before the branch, so even a tap that only hides the input panel changes the
			// target of the next reply.
			currentComment = comment;

			// While the input panel is showing, any tap only hides it; none of the view-specific
			// actions run.
			if (inputController.inputFragment.isInputFragmentShow) {

				inputController.hideInputFragment();

			} else {

				switch (v.getId()) {

				case R.id.iv_topic_comment_user_logo:
				case R.id.tv_topic_comment_user_name:
					Intent toUserActivity = new Intent(context,
							UserActivity_.class);
					toUserActivity.putExtra("user", Parcels.wrap(comment.user));
					context.startActivity(toUserActivity);
					break;
				case R.id.iv_topic_comment_icon:

					// Replying requires forum membership; otherwise a join prompt is shown and the
					// input bar stays closed.
					if (!CheckForumJoinUtil.isJoined(mForum)) {
						CheckForumJoinUtil.doJoinAlert(mForum, context);
						return;
					}

					inputController.toggleInputBar(comment.user.nick);
					break;
				case R.id.iv_topic_comment_attachment_image:
					Intent toBrowserActivity = new Intent(context,
							ImagesBrowserActivity_.class);
					// Passes the comment's full attachment list, under the key defined by
					// HorizontalAttachmentsAdapter, to the image browser.
					toBrowserActivity.putExtra(
							HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES,
							Parcels.wrap(comment.attachments));
					context.startActivity(toBrowserActivity);
					break;
				// Taps on the content area, the text and the quote do nothing beyond updating
				// currentComment.
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onInputFinished(InputEvent event) {

		// Membership is checked again at send time, since the input may have been opened by other
		// means.
		if (!CheckForumJoinUtil.isJoined(mForum)) {
        	CheckForumJoinUtil.doJoinAlert(mForum, context);
        } else {

			// Only events tagged with this list's source are acted on, which matches the source
			// given to the InputController in the constructor.
			if (InputEvent.INPUT_EVENT_FROM_PIC_SHOW_COMMENT_LIST == event.inputEventSource) {

				// Arguments are the activity topic id, the reply target id, the text, and the
				// attachment URLs as an array.
				CommentNetwork.getInstance().postComment(
						mPicShowActivity.id,
						null == currentComment ? mPicShow.id : currentComment.id,
						event.inputString,
						event.attachmentUrls.toArray(new String[0]),

						new Callback<Object>() {

							@Override
							public void failure(RetrofitError error) {
								ToastUtils.showMessage(context, error.getMessage());
							}

							@Override
							public void success(Object result, Response response) {
								ToastUtils.showMessage(context, "发送成功");
								// On success a refresh SendEvent goes out on the default bus so
								// subscribers can reload, and then the input panel is hidden.
								eventBus.post(new SendEvent(true,
										SendEvent.SEND_EVENT_REFRESH));
								inputController.hideInputFragment();
							}
						});
				// Runs as soon as postComment returns, before either callback, so a later send
				// without a new tap replies to the picture show.
				currentComment = null;
			}
		}
	}
	
	/**
	 * Guarded so that calling it when this adapter is not registered does nothing.
	 */
	public void unRegisterEventBus() {
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
	}
}
