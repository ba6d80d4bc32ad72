/*
 * Backs the chat list of one conversation between the signed-in account and one peer. Messages
 * live in a single list guarded by mLock. Bulk loads are merged and re-sorted by creation time,
 * while single messages are replaced by id or appended. The adapter is also the list's scroll
 * listener, so it pages older messages from the IM service when the user drags at the top. getView
 * picks the mine or peer layout for each row, shows text, an image or an animated emoji, and sets
 * up avatar, image and resend taps.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.IMActivity;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.FileUtil;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.IMEmojiTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天消息列表适配器：旧消息在上，自己的消息在右，对方的在左；在顶部拖动列表时加载更早的消息
 */
public class ChatListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    // 视图类型
    public static final int VIEW_TYPE_MINE = 0;
    public static final int VIEW_TYPE_PEER = 1;

    /**
     * Taken for every change to messages; notifyDataSetChanged is called only after the lock is
     * released.
     */
    private final Object mLock = new Object();
    // 按createTime升序
    private List<IMMessage> messages = new ArrayList<IMMessage>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stored as a User although the constructor takes an Account; its user id decides which rows
     * count as mine.
     */
    private User self;
    private User peer;

    public ChatListAdapter(Context context, Account self, User peer) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.self = self;
        this.peer = peer;
    }

    /**
     * 添加消息（传入的列表新消息在前），按时间升序保存
     */
    public void addMessages(List<IMMessage> list) {
        synchronized (mLock) {
            messages.addAll(list);
            // The whole list is re-sorted after each add, so a page of older messages from
            // scrolling ends up at the top. Collections.sort is stable, so messages with equal
            // times keep their insertion order. Nothing removes duplicates, so a message added
            // twice appears twice.
            Collections.sort(messages, new Comparator<IMMessage>() {
                @Override
                public int compare(IMMessage lhs, IMMessage rhs) {
                    // Throws if either message has no create time.
                    return lhs.getCreateTime().compareTo(rhs.getCreateTime());
                }
            });
        }
        notifyDataSetChanged();
    }

    public void clearMessages() {
        synchronized (mLock) {
            messages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 有相同id的消息则替换，否则追加到末尾
     */
    public void insertOrUpdateMessage(IMMessage message) {
        synchronized (mLock) {
            int index = -1;
            for (int i = 0; i < messages.size(); i++) {
                // Messages without an id never match, so a message with a null id is always
                // appended.
                if (messages.get(i).getId() != null && messages.get(i).getId().equals(message.getId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                messages.set(index, message);
            } else {
                // Appended without re-sorting, so a new message goes last even if its time is
                // earlier than the last row's.
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 列表已在顶部时开始拖动：再取MESSAGE_LIMITS条更早的消息放在上面，原来的第一行留在原处
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reacts only when a finger drag starts, not to flings or idle, and only while row 0 is at
        // least partly visible.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && view.getFirstVisiblePosition() == 0) {
            // getCount() is the offset: with 40 rows loaded, the service is asked to skip 40
            // messages and return up to MESSAGE_LIMITS more.
            List<IMMessage> older = IMService.getSingleton().getMessages(self.getUserId(), peer.getUserId(), getCount(), IMActivity.MESSAGE_LIMITS);
            // An empty result leaves the list as it is, and the next drag at the top asks again.
            if (!older.isEmpty()) {
                addMessages(older);
                // After the sort, the older messages fill positions 0 to size-1, so selecting
                // older.size() keeps the former first row at the top. For example, with 20 older
                // rows the old row 0 moves to position 20, and that position is selected.
                view.setSelection(older.size());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift whenever older messages are inserted above.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the two values getItemViewType returns, so the ListView recycles a mine row
        // only into a mine row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A message with a null sender id counts as the peer's.
        return self.getUserId().equals(messages.get(position).getSenderId()) ? VIEW_TYPE_MINE : VIEW_TYPE_PEER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IMMessage message = messages.get(position);
        final boolean isMine = getItemViewType(position) == VIEW_TYPE_MINE;
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the parent does not apply the item root's layout
            // params; recycled views always come from the same view type.
            convertView = mInflater.inflate(isMine ? R.layout.im_chat_item_mine : R.layout.im_chat_item_peer, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.chat_iv_avatar);
            holder.tvContent = (IMEmojiTextView) convertView.findViewById(R.id.chat_tv_content);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.chat_iv_image);
            holder.pbSending = (ProgressBar) convertView.findViewById(R.id.chat_pb_sending);
            holder.tvResend = (TextView) convertView.findViewById(R.id.chat_tv_resend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 头像，点击打开用户页
        final User user = isMine ? self : peer;
        setAvatar(holder.ivAvatar, user);
        // The listener is replaced on every bind, so a recycled row opens the user for its current
        // message.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserActivity_.class);
                intent.putExtra("user", Parcels.wrap(user));
                mContext.startActivity(intent);
            }
        });

        // A recycled row may still hold the click listener from an earlier image message; clearing
        // it first means only image messages, through setImage, become clickable.
        holder.ivImage.setOnClickListener(null);
        holder.ivImage.setClickable(false);
        if (message.getType() == IMMessage.MSG_TYPE_IMAGE) {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivImage.setVisibility(View.VISIBLE);
            setImage(holder.ivImage, message);
        } else if (EmotionUtil.biggerliMap.containsKey(message.getContent())) {
            // 大表情显示GIF
            holder.tvContent.setVisibility(View.GONE);
            holder.ivImage.setVisibility(View.VISIBLE);
            try {
                // Decodes the asset mapped to this content key as a GIF; if the asset cannot be
                // read, the image placeholder is shown instead.
                holder.ivImage.setImageDrawable(new GifDrawable(FileUtil.getEmojiDecFromAssets(EmotionUtil.biggerliMap.get(message.getContent()))));
            } catch (IOException e) {
                DebugLog.e("ChatListAdapter:" + e.getMessage());
                holder.ivImage.setImageResource(R.drawable.image_holder);
            }
        } else {
            holder.ivImage.setVisibility(View.GONE);
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(message.getContent());
        }

        // 发送状态：5发送中，6已发送，7失败（点击重发）
        Integer sendStatus = isMine ? message.getSendStatus() : null;
        holder.pbSending.setVisibility(sendStatus != null && sendStatus == IMMessage.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        holder.tvResend.setVisibility(sendStatus != null && sendStatus == IMMessage.MSG_STATUS_FAILED ? View.VISIBLE : View.GONE);
        // Set on every row, but only reachable while the link is visible, which is for a failed
        // message of mine.
        holder.tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message object and the views change at once, before the service resends, so
                // the row shows sending without waiting for notifyDataSetChanged.
                message.setSendStatus(IMMessage.MSG_STATUS_SENDING);
                holder.tvResend.setVisibility(View.GONE);
                holder.pbSending.setVisibility(View.VISIBLE);
                IMService.getSingleton().reSendMessage(message);
            }
        });
        return convertView;
    }

    private void setAvatar(final ImageView imageView, User user) {
        // If there is no avatar object or its tiny url is empty, the bundled drawable is loaded
        // instead.
        String url = user.avatar == null ? null : user.avatar.tiny;
        if (!StringUtil.isEmpty(url)) {
            Ion.with(mContext).load(url).withBitmap().placeholder(R.drawable.default_avatar)
                    .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // On a load error, the placeholder drawable is set again.
                    if (e != null) {
                        imageView.setImageResource(R.drawable.default_avatar);
                    } else {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        } else {
            // Loads the default avatar from the app's resources by URI; if that fails, nothing is
            // set.
            Ion.with(mContext).load("android.resource://" + mContext.getPackageName() + "/drawable/avatar_default")
                    .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result != null) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }
    }

    /**
     * 图片消息：有本地文件用本地文件，否则用content里的URL；点击打开大图
     */
    private void setImage(ImageView imageView, IMMessage message) {
        // Describes the single image the browser will show; the click listener below captures it.
        final Attachment attachment = new Attachment();
        String localPath = message.getLocalPath();
        // An existing local file takes precedence, and its attachment is marked as local.
        if (localPath != null && new File(localPath).exists()) {
            attachment.type = Constants.BROWSER_IMAGE_TYPE_LOCAL;
            attachment.url = localPath;
            Ion.with(mContext).load(new File(localPath)).withBitmap()
                    .placeholder(R.drawable.image_holder).intoImageView(imageView);
        } else if (!StringUtil.isEmpty(message.getContent())) {
            // Otherwise the content is used as the image URL, and the attachment's type is left
            // unset.
            attachment.url = message.getContent();
            Ion.with(mContext).load(message.getContent()).withBitmap()
                    .placeholder(R.drawable.image_holder).intoImageView(imageView);
        } else {
            imageView.setImageResource(R.drawable.image_holder);
            // Returning here leaves the image without a click listener, since getView already
            // cleared it.
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Attachment> attachments = new ArrayList<Attachment>();
                attachments.add(attachment);
                Intent intent = new Intent(mContext, ImagesBrowserActivity_.class);
                // The list is wrapped with Parceler and passed under
                // HorizontalAttachmentsAdapter's images key.
                intent.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(attachments));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Keeps the row's child views in the row tag, so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        ImageView ivAvatar;
        IMEmojiTextView tvContent;
        ImageView ivImage;
        ProgressBar pbSending;
        TextView tvResend;
    }
}
