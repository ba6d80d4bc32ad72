/*
 * Builds the header view for a picture post's comment list from a Comment and its Forum: avatar,
 * nickname, time, upvote state, text with emotions, and an attachment image grid. The constructor
 * inflates the layout, binds the holder's views and fills them in one pass, so the header reflects
 * the data at construction time. The builder listens for clicks on the avatar and the upvote
 * controls. Upvote clicks check forum membership first, then send an upvote or un-upvote request.
 * On success the shared mPicShow model and the holder's views are updated together.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.adapter.DetailGridAttachmentViewAdapter;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Counts;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TimeUtils;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One instance owns one inflated header; the same object is the click listener for the avatar, the
 * upvote icon and the count.
 */
public class PicShowHeaderBuilder implements View.OnClickListener {
    Context mContext;
    Comment mPicShow;
    LayoutInflater mInflater;
    Forum mForum;
    /**
     * Public so outside code can reach the holder's views, such as ivNoComments, after the header
     * is built.
     */
    public CommentHeaderHolder holder;
    View view;

    /**
     * The picShow fields read later (user, user.avatar, counts, attachments, content) must be
     * non-null, because initView reads them during construction.
     */
    public PicShowHeaderBuilder(Context context, Comment picShow, Forum forum) {
        this.mContext = context;
        this.mForum = forum;
        this.mPicShow = picShow;
        mInflater = LayoutInflater.from(mContext);
        initView();
    }

    public View getHeader() {
        return view;
    }

    private void initView() {
        // Inflated with no parent, so the header stays detached until a caller adds getHeader() to
        // a container.
        view = mInflater.inflate(R.layout.topic_comment_list_head, null);
        holder = new CommentHeaderHolder();
        holder.ivHeadUserAvatar = (ImageView) view.findViewById(R.id.iv_comment_list_header_user_logo);
        holder.tvHeadUserName = (TextView) view.findViewById(R.id.tv_comment_list_header_username);
        holder.tvHeadPublishTime = (TextView) view.findViewById(R.id.tv_comment_list_header_time);
        holder.ivHeaderUpvote = (ImageView) view.findViewById(R.id.iv_comment_list_header_upvote);
        holder.tvHeaderUpvoteCount = (TextView) view.findViewById(R.id.tv_comment_list_header_upvote_count);
        holder.tvSystemTag = (TextView) view.findViewById(R.id.tv_comment_list_header_system_tag);
        holder.tvUserTag = (TextView) view.findViewById(R.id.tv_comment_list_header_user_tag);
        holder.tvHeaderContent = (TextView) view.findViewById(R.id.tv_comment_list_header_content);
        holder.gridHeaderImages = (DetailGridAttachmentView) view.findViewById(R.id.grid_images);
        holder.ivNoComments = (ImageView) view.findViewById(R.id.iv_no_comments);

        // Runs only after every holder field is bound, because dataToView writes through all of
        // them.
        dataToView();
    }

    private void dataToView() {
        holder.ivHeadUserAvatar.setOnClickListener(this);

        // An empty tiny-avatar URL skips the load, so the view keeps the image set in the layout.
        if (!StringUtil.isEmpty(mPicShow.user.avatar.tiny)) {
            Ion.with(mContext)
                    .load(mPicShow.user.avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Whatever bitmap Ion passes back is set, including on completion with
                            // an exception.
                            holder.ivHeadUserAvatar.setImageBitmap(result);
                        }
                    });
        }

        holder.tvHeadUserName.setText(mPicShow.user.nick);
        holder.tvHeadPublishTime.setText(TimeUtils.format(mPicShow.ctime));
        holder.ivHeaderUpvote.setOnClickListener(this);
        holder.tvHeaderUpvoteCount.setOnClickListener(this);
        holder.tvHeaderUpvoteCount.setText(mPicShow.counts.upvotes + "");
        // isUpvoted is a Boolean; null counts as not upvoted and shows the plain icon.
        if (mPicShow.isUpvoted != null && mPicShow.isUpvoted) {
            holder.ivHeaderUpvote.setImageResource(R.drawable.upvote_pressed);
        } else {
            holder.ivHeaderUpvote.setImageResource(R.drawable.iv_upvote);
        }

        //图文混排
        setContent();

        //附件图片网格
        if (mPicShow.attachments.size() > 0) {
            holder.gridHeaderImages.setVisibility(View.VISIBLE);
            DetailGridAttachmentViewAdapter adapter =
                    new DetailGridAttachmentViewAdapter(mContext, mPicShow.attachments);
            holder.gridHeaderImages.setAdapter(adapter);
            ((DetailGridAttachmentViewAdapter) holder.gridHeaderImages.getAdapter()).notifyDataSetChanged();
        } else {
            holder.gridHeaderImages.setVisibility(View.GONE);
        }
    }

    // 设置图文混排
    public void setContent() {
        // The builder starts empty, so builder.length() passed below is 0 and EmotionUtil writes
        // from the start.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        holder.tvUserTag.setVisibility(View.GONE);
        holder.tvSystemTag.setVisibility(View.GONE);

        // Whitespace-only content counts as empty and hides the content view; content itself must
        // not be null.
        if (mPicShow.content.trim().length() != 0) {
            // 替换文字。
            holder.tvHeaderContent.setVisibility(View.VISIBLE);
            // The text view's size is passed, truncated to int pixels, so EmotionUtil can size
            // inserted images to match the text.
            EmotionUtil.replace(mContext, mPicShow.content,
                    (int) holder.tvHeaderContent.getTextSize(), builder, builder.length());
            DebugLog.d("content " + builder.toString());
            holder.tvHeaderContent.setText(builder);

        } else {
            holder.tvHeaderContent.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_comment_list_header_user_logo:
                Intent toUserActivity = new Intent(mContext, UserActivity_.class);
                // The user is wrapped with Parceler under the key "user" for UserActivity_ to read
                // back.
                toUserActivity.putExtra("user", Parcels.wrap(mPicShow.user));
                mContext.startActivity(toUserActivity);
                break;
            case R.id.iv_comment_list_header_upvote:
            case R.id.tv_comment_list_header_upvote_count:
                // A user who has not joined the forum gets the join alert instead of an upvote
                // request.
                if (!CheckForumJoinUtil.isJoined(mForum)) {
                    //未关注，弹出关注提示框
                    CheckForumJoinUtil.doJoinAlert(mForum, mContext);
                } else {
                    setUpVoteClick();
                }
                break;
            default:
                break;
        }
    }

    public void setUpVoteClick() {
        // The current isUpvoted state picks the request: true removes the upvote, false or null
        // adds one.
        if (mPicShow.isUpvoted != null && mPicShow.isUpvoted) {
            TopicNetwork.getInstance().deleteUpvoteComment(mPicShow.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // Example: upvotes 5 and isUpvoted true become 4 and false once the server
                    // confirms. The model changes only in success, so a failure leaves it
                    // untouched.
                    mPicShow.counts.upvotes--;
                    mPicShow.isUpvoted = false;
                    holder.ivHeaderUpvote.setImageResource(R.drawable.iv_upvote);
                    holder.tvHeaderUpvoteCount.setText(mPicShow.counts.upvotes.toString());
                    holder.tvHeaderUpvoteCount.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(mContext, error);
                }
            });
        } else {
            TopicNetwork.getInstance().upvoteComment(mPicShow.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // Example: upvotes 4 becomes 5 and the pressed icon shows. This branch does
                    // not reset the count's text color.
                    mPicShow.counts.upvotes++;
                    mPicShow.isUpvoted = true;
                    holder.ivHeaderUpvote.setImageResource(R.drawable.upvote_pressed);
                    holder.tvHeaderUpvoteCount.setText(mPicShow.counts.upvotes.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(mContext, error);
                }
            });
        }
        // Runs as soon as the request is queued, before the Retrofit callback fires, so it shows
        // the count as it was before the click.
        holder.tvHeaderUpvoteCount.setText(mPicShow.counts.upvotes + "");
    }

    /**
     * An inner class, so each holder belongs to a builder instance; most fields are
     * package-private and are set only in initView.
     */
    public class CommentHeaderHolder {
        ImageView ivHeadUserAvatar;
        TextView tvHeadUserName;
        TextView tvHeadPublishTime;
        ImageView ivHeaderUpvote;
        TextView tvHeaderUpvoteCount;
        TextView tvSystemTag;
        TextView tvUserTag;
        TextView tvHeaderContent;
        DetailGridAttachmentView gridHeaderImages;
        public ImageView ivNoComments;
    }
}
