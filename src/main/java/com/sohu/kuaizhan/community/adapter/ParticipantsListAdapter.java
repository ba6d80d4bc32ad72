/*
 * Binds a list of User records to list rows, each showing avatar, sex icon, nickname and
 * signature, and opens that user's profile screen when a row is tapped. The adapter keeps the list
 * by reference in one field: add swaps in a new list and clear empties the current one in place,
 * and both then ask the attached view to redraw. Rows are recycled through a ViewHolder stored as
 * the view tag, so child lookups happen only when a row is first inflated. Each bind attaches a
 * fresh click listener that captures the User at that position.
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
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ParticipantsListAdapter extends BaseAdapter{

	/**
	 * Taken only while the list is swapped or cleared; getCount, getItem and getView read the list
	 * without it.
	 */
	private final Object mLock = new Object();
	Context context;
	/**
	 * Starts empty, so an adapter built with the one-argument constructor shows zero rows until
	 * add is called.
	 */
	List<User> participants = new ArrayList<User>();
	LayoutInflater inflater;

	public ParticipantsListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ParticipantsListAdapter(Context context, List<User> participants) {
		super();
		this.participants = participants;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

    /**
     * Replaces the list rather than appending: after add(a) then add(b), only b's users are shown.
     * The list is kept by reference, so later changes the caller makes to it appear on the next
     * redraw.
     */
    public void add(List<User> users) {
        synchronized (mLock) {
            this.participants = users;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Empties the held list object itself, which may be the same list a caller passed to the
     * constructor or to add.
     */
    public void clear() {
        synchronized (mLock) {
            participants.clear();
        }
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
        return participants.size();
	}

	@Override
	public Object getItem(int position) {
		return participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than a particular user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.campaign_participants_listview, null);
            holder.avatar = (AvatarImageView) convertView.findViewById(R.id.campaign_participant_avatar);
            holder.sex = (ImageView) convertView.findViewById(R.id.campaign_participant_sex);
            holder.brief = (TextView) convertView.findViewById(R.id.campaign_participant_brief);
            holder.name = (TextView) convertView.findViewById(R.id.campaign_participant_name);

            // Storing the holder as the tag lets a recycled row skip the findViewById calls in the
            // branch above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-empty tiny URL is fetched with the default avatar as placeholder. If the load
        // fails, the default avatar is shown.
        if (!StringUtil.isEmpty(participants.get(position).avatar.tiny)) {
        	
            Ion.with(context)
                    .load(participants.get(position).avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .intoImageView(holder.avatar);
        } else {
            // With no remote URL, the bundled drawable is loaded through an android.resource URI
            // built from the package name.
            Ion.with(context)
                    .load("android.resource://" + context.getPackageName() + "/drawable/avatar_default")
                    .intoImageView(holder.avatar);
        }

        // Any value other than "M" shows the female icon.
        if ("M".equals(participants.get(position).sex))
        	holder.sex.setImageResource(R.drawable.male_pressed);
        else
        	holder.sex.setImageResource(R.drawable.female_pressed);
        holder.name.setText(participants.get(position).nick);
        holder.brief.setText(participants.get(position).signature);

        // A new listener is set on every bind, so a recycled row opens the user now at this
        // position, not the one it showed before.
        convertView.setOnClickListener(new OnParticipantsListClickListener(position));
        
		return convertView;
	}

    private class ViewHolder {

        AvatarImageView avatar;
        ImageView sex;
        TextView name;
        TextView brief;
    }
    
    private class OnParticipantsListClickListener implements View.OnClickListener {

    	User participant;
    	
    	public OnParticipantsListClickListener(int position) {
    		// The User is captured when the row is bound, so a later add does not change which
    		// profile opens until the row is bound again.
    		participant = participants.get(position);
    	}
    	
		@Override
		public void onClick(View v) {
        	Intent toUserActivity = new Intent(context, UserActivity_.class);
			// The User is wrapped as a Parcelable and passed under the "user" extra.
			toUserActivity.putExtra("user", Parcels.wrap(participant));
			context.startActivity(toUserActivity);
		}
    	
    }

}
