/*
 * Feeds a list of chat partners to a list view, one row per partner, showing avatar, nickname, the
 * last message's time and preview, and an unread badge. The last message is looked up from
 * IMService for the signed-in account and that partner on each row bind and on each sort
 * comparison. Every call to notifyDataSetChanged goes through the override, which sorts the list
 * newest-first before the base refresh. addConversation skips a partner whose user id is already
 * listed and then refreshes; addConversations appends with no check and no refresh. Tapping an
 * avatar opens the user page with the partner parceled under "user".
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.NotificationTimeUtil;
import com.sohu.kuaizhan.community.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 * 会话适配器
 * 
 */
public class ConversationAdapter extends BaseAdapter {
	/**
	 * Public and shared with callers: rows are this list in its current order, and the sort
	 * reorders it in place.
	 */
	public  List<User> chatFriends = new ArrayList<User>();
	private Context mContext ;
	private LayoutInflater mInflater ;
	
	public ConversationAdapter(Context context){
		mContext = context ;
		mInflater=LayoutInflater.from(context);
	}
	/**
	 * 增加所有会话
	 * @param conversations
	 */
	public void addConversations(List<User> conversations) {
		// Every element is appended, duplicates included, and nothing is notified, so the list is
		// neither sorted nor redrawn until a later notifyDataSetChanged.
		chatFriends.addAll(conversations);
	}

	/**
	 * 增加单个会话，如果已经存在则直接返回
	 * 
	 * @param userNew
	 */
	public void addConversation(User userNew) {
		// Matches on user id with equals, so an already listed partner keeps its place and data
		// and nothing is refreshed.
		for (User user:chatFriends) {
			if (user.getUserId().equals(userNew.getUserId()))
				return;
		}
		chatFriends.add(userNew);
		// Runs the overriding notifyDataSetChanged, so the new entry is sorted into place before
		// the view redraws.
		notifyDataSetChanged();
	}

	/**
	 * 删除单个会话
	 * 
	 * @param user
	 */
	public void removeConversation(User user) {
		// Removal uses the list's equals test on User, unlike addConversation, which matches on
		// user id.
		chatFriends.remove(user);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return chatFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the sort moves rows.
		return position;
	}		
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		DebugLog.d("chatFriends------" + String.valueOf(chatFriends.size()));
		final User user=chatFriends.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.im_chat_list_item, null);
			holder.avatar=(ImageView) convertView.findViewById(R.id.avatar);
			holder.nickName=(TextView) convertView.findViewById(R.id.tv_user_nick);
			holder.lastMessage=(TextView) convertView.findViewById(R.id.last_message);
			holder.timeStamp=(TextView) convertView.findViewById(R.id.latest_message_time);
			holder.newConversation=(ImageView)convertView.findViewById(R.id.iv_have_new_message);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//点击头像打开用户页
		holder.position=position;
		// A new listener is set on every bind and captures this row's user, so a recycled view
		// opens the partner it now shows.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserActivity_.class);
				intent.putExtra("user", Parcels.wrap(user));
				mContext.startActivity(intent);
			}
		});
		// The result is used below with no null check, so each listed partner needs a stored last
		// message.
		IMMessage message = IMService.getSingleton().getLastMessage(AccountNetwork.getAccount().getUserId(), user.getUserId());
		//选取头像预览图
		if (!StringUtil.isEmpty(user.avatar.tiny)){
			Ion.with(mContext).load(user.avatar.tiny).withBitmap() .placeholder(R.drawable.default_avatar).intoImageView(holder.avatar);
		}else {
			Ion.with(mContext).load("android.resource://" + mContext.getPackageName() + "/drawable/avatar_default").intoImageView(holder.avatar);
		}
		//查看Message中是否有新消息
		holder.newConversation.setVisibility(View.GONE);
		// The badge was hidden just above so a recycled row drops an earlier badge. It is shown
		// only for an unread message.
		if (message.getReadStatus()==IMMessage.MSG_STATUS_UNREAD) {
			holder.newConversation.setVisibility(View.VISIBLE);
		}
		holder.timeStamp.setText(NotificationTimeUtil.format(message.getCreateTime()));
		holder.nickName.setText(user.nick);
		//文字及图片判断
		if (message.getType() == IMMessage.MSG_TYPE_IMAGE) {
			// 图片消息
			holder.lastMessage.setText("[图片]");
		}
		if (message.getType()==IMMessage.MSG_TYPE_TXT){
			// Passing the text size lets EmotionUtil.replace draw emoticon codes at the height of
			// the line's text.
			holder.lastMessage.setText(EmotionUtil.replace(mContext, message.getContent(), (int)holder.lastMessage.getTextSize()));
		}
		return convertView;
	}
//viewHolder
	public static class ViewHolder{
		int position;
		ImageView avatar;
		TextView nickName;
		TextView lastMessage;
		TextView timeStamp;
		ImageView newConversation;
	}
//通知数据适配器,依照创建时间排列
	@Override
	public void notifyDataSetChanged() {
		// The comparator does two getLastMessage lookups per comparison, so a sort costs roughly
		// two lookups per comparison over the whole list.
		Collections.sort(chatFriends, new SortByDate());
		super.notifyDataSetChanged();
	}
	class SortByDate implements Comparator<User> {
		@Override
		public int compare(User lhs, User rhs) {
			IMMessage lhsMessage = IMService.getSingleton().getLastMessage(AccountNetwork.getAccount().getUserId(), lhs.getUserId());
			IMMessage rhsMessage = IMService.getSingleton().getLastMessage(AccountNetwork.getAccount().getUserId(), rhs.getUserId());
			// A later create time sorts first. Equal times compare as 0.
			return rhsMessage.getCreateTime().compareTo(lhsMessage.getCreateTime());
		}
	}					
}
