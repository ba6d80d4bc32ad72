/*
 * Builds the header view shown above a topic's comment list. The constructor inflates the layout,
 * collects its child views into a CommentHeaderHolder and fills them from the Topic at once, so
 * the header is complete when getHeader is called. The avatar, upvote icon and count all route to
 * onClick, which first requires the Forum to be joined. It then opens the author's profile or
 * toggles the upvote through TopicNetwork. The Topic is shared and mutated: the upvote callbacks
 * change its count and flag, and the views are refreshed from it.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.adapter.DetailGridAttachmentViewAdapter;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.TagUtils;
import com.sohu.kuaizhan.community.util.TimeUtils;

import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentHeaderBuilder implements View.OnClickListener {
    LayoutInflater mInflater;
    View view;
    Context context;
    public CommentHeaderHolder holder;
    Topic topic;
    Forum forum;
    /**
     * The topic must carry its user, avatar, counts, tags, attachments and content, because
     * initView binds all of them right away.
     */
    public CommentHeaderBuilder(Context context, Topic topic, Forum forum) {
        this.context = context;
        this.topic = topic;
        mInflater = LayoutInflater.from(context);
        this.forum = forum;
        initView();
    }

    public View getHeader() {
        return view;
    }

    private void initView(){
        // Inflated with a null parent, so the root element's layout params are not applied here.
        view = mInflater.inflate(R.layout.topic_comment_list_head, null);
        holder = new CommentHeaderHolder();
        holder.ivHeadUserAvatar = (ImageView)view.findViewById(R.id.iv_comment_list_header_user_logo);
        holder.tvHeadUserName = (TextView)view.findViewById(R.id.tv_comment_list_header_username);
        holder.tvHeadPublishTime = (TextView)view.findViewById(R.id.tv_comment_list_header_time);
        holder.ivHeaderUpvote = (ImageView)view.findViewById(R.id.iv_comment_list_header_upvote);
        holder.tvHeaderUpvoteCount = (TextView)view.findViewById(R.id.tv_comment_list_header_upvote_count);
        holder.tvSystemTag = (TextView)view.findViewById(R.id.tv_comment_list_header_system_tag);
        holder.tvUserTag = (TextView)view.findViewById(R.id.tv_comment_list_header_user_tag);
       holder.tvHeaderContent = (TextView)view.findViewById(R.id.tv_comment_list_header_content);
        holder.gridHeaderImages = (DetailGridAttachmentView)view.findViewById(R.id.grid_images);
        holder.rlHeaderGeoAddress = (RelativeLayout)view.findViewById(R.id.rl_comment_list_header_geo_address);
        holder.tvHeaderLocation = (TextView)view.findViewById(R.id.tv_comment_list_header_location);
        holder.llTags = (LinearLayout)view.findViewById(R.id.ll_topic_list_item_tags);
        holder.ivNoComments = (ImageView)view.findViewById(R.id.iv_no_comments);
        // Binding runs inside the constructor, so every holder field that dataToView touches must
        // be looked up above first.
        dataToView();
    }

    private void dataToView(){
        holder.ivHeadUserAvatar.setOnClickListener(this);
        // The image loads asynchronously, and the placeholder shows until the callback sets the
        // bitmap. Without a tiny avatar URL, the view keeps the image from its layout.
        if(!StringUtil.isEmpty(topic.user.avatar.tiny)) {
            Ion.with(context)
                    .load(topic.user.avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            holder.ivHeadUserAvatar.setImageBitmap(result);
                        }
                    });
        }

        holder.tvHeadUserName.setText(topic.user.nick);
        // The relative label is computed once and does not refresh while the header stays on
        // screen.
        holder.tvHeadPublishTime.setText(TimeUtils.format(topic.ctime));
        holder.ivHeaderUpvote.setOnClickListener(this);
        holder.tvHeaderUpvoteCount.setOnClickListener(this);
        holder.tvHeaderUpvoteCount.setText(topic.counts.upvotes+"");
        // isUpvoted is a boxed Boolean, so null is checked first and treated as not upvoted.
        if (null!=topic.isUpvoted&&topic.isUpvoted) {

            holder.ivHeaderUpvote.setImageResource(R.drawable.upvote_pressed);
        }
        else {
            holder.ivHeaderUpvote.setImageResource(R.drawable.iv_upvote);
        }
        setContent();

        // The attachment grid is shown only for a non-empty list. DetailGridAttachmentView then
        // sizes itself from the adapter's count.
        if (topic.attachments.size()>0){
            holder.gridHeaderImages.setVisibility(View.VISIBLE);
            DetailGridAttachmentViewAdapter adapter = new DetailGridAttachmentViewAdapter(context, topic.attachments);
            holder.gridHeaderImages.setAdapter(adapter);
            ((DetailGridAttachmentViewAdapter)holder.gridHeaderImages.getAdapter()).notifyDataSetChanged();
        }else {
            holder.gridHeaderImages.setVisibility(View.GONE);
        }


        // The address row and its text are hidden or shown together.
        if(StringUtil.isEmpty(topic.geoAddress)){
            holder.rlHeaderGeoAddress.setVisibility(View.GONE);
            holder.tvHeaderLocation.setVisibility(View.GONE);
        }else {
            holder.rlHeaderGeoAddress.setVisibility(View.VISIBLE);
            holder.tvHeaderLocation.setVisibility(View.VISIBLE);
            holder.tvHeaderLocation.setText(topic.geoAddress);
        }

    }

    /**
     * Holds the header's child views. Callers reach fields such as ivNoComments through the public
     * holder field.
     */
    public class CommentHeaderHolder{
        ImageView ivHeadUserAvatar;
        TextView tvHeadUserName;
        TextView tvHeadPublishTime;
        ImageView ivHeaderUpvote;
        TextView tvHeaderUpvoteCount;
        TextView tvSystemTag;
        TextView tvUserTag;
        ImageView ivHeaderTag;
        TextView tvHeaderContent;
        DetailGridAttachmentView gridHeaderImages;
        RelativeLayout rlHeaderGeoAddress;
        TextView tvHeaderLocation;
        LinearLayout llTags;
        public ImageView ivNoComments;
    }


    /**
     * Rebuilds the header text from scratch. Tags come first as styled spans, each followed by a
     * space, then the content with its emotion codes replaced. Both standalone tag views are
     * hidden up front, so tags show only inside the content text view.
     */
    public void setContent(){
        List<Tag> tags = topic.tags;
        boolean isSystemTagShow = false, isUserTagShow = false;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        holder.tvUserTag.setVisibility(View.GONE);
        holder.tvSystemTag.setVisibility(View.GONE);
        for (Tag tag:tags) {
            if (tag.isExclusive){
                // 系统标签
                if(!StringUtil.isEmpty(tag.name) && !"ORDINARY".equals(tag.tagId)){
                    DebugLog.d("setTag_system:"+tag.name);
                    TagUtils.addBackgroundTag(ssb, tag);
                    ssb.append(" ");
                    isSystemTagShow = true;
                }
            }
            else{
                // 用户自定义标签
                if(!StringUtil.isEmpty(tag.name)) {
                    DebugLog.d("setTag_user:"+tag.name);
                    TagUtils.addBorderTag(ssb, tag);
                    ssb.append(" ");
                    isUserTagShow = true;
                }
            }



        }
        // The text view is hidden only when no tag was added and the content is blank. The content
        // must be non-null, since trim is called on it.
        if(!isUserTagShow && !isSystemTagShow &&  topic.content.trim().length()==0){
            holder.tvHeaderContent.setVisibility(View.GONE);
        }else{
            holder.tvHeaderContent.setVisibility(View.VISIBLE);
            // Two spaces separate the tag spans from the content, added only when at least one tag
            // was written.
            if(ssb.length()>0)
            ssb.append("  ");
            // The content is appended at the builder's current end, so the tag spans stay in front
            // of it.
            EmotionUtil.replace(context, topic.content, (int) holder.tvHeaderContent.getTextSize(), ssb, ssb.length());
            DebugLog.d("content "+ssb.toString());
            holder.tvHeaderContent.setText(ssb);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is gated on forum membership. A non-member gets the join prompt instead of
        // the action.
        if(!CheckForumJoinUtil.isJoined(forum)){
            CheckForumJoinUtil.doJoinAlert(forum, context);
        }else {
            switch (v.getId()) {
                case R.id.iv_comment_list_header_user_logo:
                    Intent toUserActivity = new Intent(context, UserActivity_.class);
                    toUserActivity.putExtra("user", Parcels.wrap(topic.user));
                    context.startActivity(toUserActivity);
                    break;
                case R.id.iv_comment_list_header_upvote:
                // Both the icon and the count toggle the upvote.
                case R.id.tv_comment_list_header_upvote_count:
                    setUpVoteClick();
                    break;
            }
        }
    }

    /**
     * Toggles the upvote on the server. The local count, flag and icon change only in the success
     * callbacks, so a failure leaves the header as it was and reports the error through
     * ErrorUtils.
     */
    public void setUpVoteClick() {
        if (null!=topic.isUpvoted&&topic.isUpvoted) {
            TopicNetwork.getInstance().deleteUpvoteTopic(topic.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // Mirrors the removed upvote locally. This branch also sets the count text to
                    // dark_grey, which the upvote branch does not change back.
                    topic.counts.upvotes--;

                    topic.isUpvoted = false;

                    holder.ivHeaderUpvote.setImageResource(R.drawable.iv_upvote);
                    holder.tvHeaderUpvoteCount.setText(topic.counts.upvotes.toString());
                    holder.tvHeaderUpvoteCount.setTextColor(context.getResources().getColor(R.color.dark_grey));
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
                    topic.counts.upvotes++;

                    topic.isUpvoted = true;

                    holder.ivHeaderUpvote.setImageResource(R.drawable.upvote_pressed);
                    holder.tvHeaderUpvoteCount.setText(topic.counts.upvotes.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(context, error);
                }
            });
        }
        // Runs as soon as the request is queued, before the asynchronous callback, so it rewrites
        // the current unchanged count. The success callback later shows the new count.
        holder.tvHeaderUpvoteCount.setText(topic.counts.upvotes+"");
    }

}
