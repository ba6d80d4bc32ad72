/*
 * Shows a list of notifications, each in one of three forms: a reply to your comment, a new
 * comment on your topic, or upvotes on your topic. getView fills a recycled row's texts from the
 * notification's nested data according to its form. setupListener re-attaches click listeners on
 * every bind so they capture the current position. A tap on the nickname opens the user page of
 * the person that form points at. A tap anywhere on the row goes through onItemClick to a
 * campaign, picture-show or topic screen chosen by the topic's formId. Both click paths read the
 * notifications list at the time of the click.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.CampaignActivity;
import com.sohu.kuaizhan.community.activity.PicShowActivity;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.CommitForm;
import com.sohu.kuaizhan.community.model.Notification;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.util.NotificationTimeUtil;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.ToastUtils;

import java.util.List;

import org.parceler.Parcels;

public class NotificationAdapter extends BaseAdapter{

    Context mContext;
    /**
     * Holds the same list object passed to the constructor, so addData also grows the caller's
     * list.
     */
    List<Notification> notifications;
    LayoutInflater mInflater;

    public NotificationAdapter(Context context, List<Notification> oriNotifications) {
        mContext = context;
        notifications = oriNotifications;
        mInflater = LayoutInflater.from(mContext);
    }

    public void addData(List<Notification> newNotifications){
        // New items go at the end, so every earlier position keeps its notification and listeners
        // captured with those positions still match.
        notifications.addAll(newNotifications);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Notification notification = notifications.get(position);
        DebugLog.d("data_size:" + notification.data);
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.notification_list, null);
            holder.container = convertView.findViewById(R.id.container);
            holder.replyNick = (TextView) convertView.findViewById(R.id.reply_nick);
            holder.replyTicks = (TextView) convertView.findViewById(R.id.reply_nick_ticks);
            holder.replyForm = (TextView) convertView.findViewById(R.id.reply_form);
            holder.selfNick = (TextView) convertView.findViewById(R.id.topic_owner_nick);
            holder.replyContent = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset to visible on every bind because TOPIC_COMMENTS hides it, and a recycled row would
        // otherwise keep it hidden for other forms.
        holder.replyNick.setVisibility(View.VISIBLE);
        // Listeners are replaced on each bind, so a recycled row's clicks use this position, not
        // the one it was first built for.
        setupListener(holder, position);
        holder.time.setText(NotificationTimeUtil.format(notification.ctime));
        // An exception while reading the nested data, such as a null form, comment, topic, user or
        // attachment list, is printed, and the row is returned with only the fields set before it.
        try {
            String replyContent;
            CommitForm form = notification.form;
            switch (form){
                case COMMENT_REPLIES:
                    // The count suffix belongs only to upvotes, so this form hides it.
                    holder.replyTicks.setVisibility(View.GONE);
                    holder.replyForm.setText("回复了你的评论");
                    holder.selfNick.setText(notification.data.comment.parent.user.nick);
                    holder.replyNick.setText(notification.data.comment.user.nick);
                    replyContent = "";
                    // Content is the text, when not empty, followed by one "[图片]" marker per
                    // attachment; text "hi" with two attachments gives "hi[图片][图片]", and no text
                    // with one attachment gives "[图片]".
                    if (!StringUtil.isEmpty(notification.data.comment.parent.content)) {
                        replyContent += notification.data.comment.parent.content;
                    }
                    for (Attachment attachment : notification.data.comment.parent.attachments) {
                        replyContent += "[图片]";
                    }
                    DebugLog.d("notification-->" + notification.data.comment.user.nick + "回复了你的评论:" + replyContent);
                    holder.replyContent.setText(replyContent);
                    break;
                case TOPIC_COMMENTS:
                    holder.replyTicks.setVisibility(View.GONE);
                    holder.replyForm.setText("你发表的主题收到一条新评论");
                    holder.selfNick.setText(notification.data.topic.user.nick);
                    replyContent = "";
                    if (!StringUtil.isEmpty(notification.data.topic.content)) {
                        replyContent += notification.data.topic.content;
                    }
                    for (Attachment attachment : notification.data.topic.attachments) {
                        replyContent += "[图片]";
                    }
                    DebugLog.d("notification-->你发表的主题收到一条新评论:" + replyContent);
                    holder.replyContent.setText(replyContent);
                    // For a topic comment the row shows no commenter nickname, only the topic
                    // author in selfNick.
                    holder.replyNick.setVisibility(View.GONE);
                    break;
                case TOPIC_UPVOTES:
                    holder.replyForm.setText("赞了你发表的主题");
                    holder.selfNick.setText(notification.data.topic.user.nick);
                    replyContent = "";
                    if (!StringUtil.isEmpty(notification.data.topic.content)) {
                        replyContent += notification.data.topic.content;
                    }
                    for (Attachment attachment : notification.data.topic.attachments) {
                        replyContent += "[图片]";
                    }
                    holder.replyContent.setText(replyContent);
                    // The name comes from the first entry of users while the count comes from
                    // userIds; three ids show the first user's name followed by "等3人", and one id
                    // hides the suffix.
                    holder.replyNick.setText(notification.data.users[0].getUserName());
                    // The tick view's visibility is set in both branches because the row may be
                    // recycled from any form.
                    if(notification.data.userIds.length > 1){
                        holder.replyTicks.setVisibility(View.VISIBLE);
                        holder.replyTicks.setText("等" + String.valueOf(notification.data.userIds.length) + "人");
                    }else {
                        holder.replyTicks.setVisibility(View.GONE);
                    }
                    DebugLog.d("notification-->" + notification.data.users[0].getUserName() + "等" + String.valueOf(notification.data.userIds.length) + "人赞了你发表的主题:" + replyContent);
                    break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return convertView;
        }


    public static class ViewHolder{
        TextView replyForm;//回复了你的评论//你发表的主题收到一条新评论//赞了你发表的主题
        TextView replyNick;
        TextView selfNick;
        TextView replyContent;//评论或主题的内容
        TextView time;
        /**
         * Shows the "等N人" upvote count suffix; hidden for the other forms.
         */
        TextView replyTicks;
        /**
         * The row-wide click target, routed to onItemClick.
         */
        View container;
    }

    /**
     * Both listeners capture only the position and look the notification up again when clicked, so
     * they act on whatever item sits at that index then.
     */
    public void setupListener(ViewHolder holder, final int position) {
        holder.replyNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user;
                try {
                    CommitForm form = notifications.get(position).form;
                    // Picks who the nickname stands for: the reply's author, the topic's author
                    // for topic comments, the first upvoter for upvotes, and the topic's author
                    // for any other form.
                    switch (form) {
                        case COMMENT_REPLIES:
                            user = notifications.get(position).data.comment.user;
                            break;

                        case TOPIC_COMMENTS:
                            user = notifications.get(position).data.topic.user;
                            break;

                        case TOPIC_UPVOTES:
                            user = notifications.get(position).data.users[0];
                            break;
                        default:
                            user = notifications.get(position).data.topic.user;
                            break;
                    }
                    // A null user, or any exception while resolving one, makes the click do
                    // nothing.
                    if (user == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, UserActivity_.class);
                // The user is wrapped with Parceler and passed under the key "user".
                intent.putExtra("user", Parcels.wrap(user));
                mContext.startActivity(intent);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
    }

    /*
     *@param position
     *跳转至相关话题
     */
    public void onItemClick(int position) {
        Notification notification = notifications.get(position);
        // Replies reach the topic through data.comment, every other form through data. A null
        // topic shows the "话题已删除" toast; formId "ACTIVITY" opens CampaignActivity with the whole
        // topic under "topic"; "PIC_SHOW" opens PicShowActivity and anything else opens
        // TopicActivity_, both passing only "topic_id". formId must be non-null, since equals is
        // called on it with no try around it.
        if(notification.form == CommitForm.COMMENT_REPLIES) {
//                跳转至话题详情
            DebugLog.d("COMMENT_REPLIES");
            if(notification.data.comment.topic == null){
                ToastUtils.showMessage(mContext, "话题已删除");
            } else if (notification.data.comment.topic.formId.equals("ACTIVITY")) {
                Intent intent = new Intent();
                intent.setClass(mContext, CampaignActivity.class);
                intent.putExtra("topic", Parcels.wrap(notification.data.comment.topic));
                DebugLog.d("toCampaignActivity");
                mContext.startActivity(intent);

            } else if (notification.data.comment.topic.formId.equals("PIC_SHOW")) {
                Intent intent = new Intent();
                intent.setClass(mContext, PicShowActivity.class);
                // The id is read from comment.topicId, not from the topic object checked above.
                intent.putExtra("topic_id", notification.data.comment.topicId);
                DebugLog.d("toPicShowActivity");
                mContext.startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, TopicActivity_.class);
                intent.putExtra("topic_id", notification.data.comment.topicId);
                DebugLog.d("toTopicActivity");
                mContext.startActivity(intent);

            }

        } else{
//            跳转至话题详情
            if (notification.data.topic == null) {
                ToastUtils.showMessage(mContext, "话题已删除");
            } else if (notification.data.topic.formId.equals("ACTIVITY")) {
                Intent intent = new Intent();
                intent.setClass(mContext, CampaignActivity.class);
                intent.putExtra("topic", Parcels.wrap(notification.data.topic));
                DebugLog.d("toCampaignActivity");
                mContext.startActivity(intent);

            } else if (notification.data.topic.formId.equals("PIC_SHOW")) {
                Intent intent = new Intent();
                intent.setClass(mContext, PicShowActivity.class);
                // The id is read from data.topicId, not from the topic object checked above.
                intent.putExtra("topic_id", notification.data.topicId);
                DebugLog.d("toPicShowActivity");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, TopicActivity_.class);
                intent.putExtra("topic_id", notification.data.topicId);
                DebugLog.d("toTopicActivity");
                mContext.startActivity(intent);

            }
        }
    }
}
