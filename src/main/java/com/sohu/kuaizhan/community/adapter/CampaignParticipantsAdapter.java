/*
 * Supplies avatar cells for a campaign's participants, with at most seven cells. add() swaps in a
 * new user list. When that list holds seven or more users, add() keeps the first seven and sets
 * showMore, so getCount reports exactly 7 and getView turns position 6 into a "more" image that
 * opens ParticipantsActivity with the topic id. Every other cell loads the user's tiny avatar
 * through Ion, falling back to a bundled default, and opens UserActivity_ for that user when
 * tapped.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ParticipantsActivity;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CampaignParticipantsAdapter extends BaseAdapter {
    Context mContext;
    List<User> participantsList;
    LayoutInflater mInflater;
    /**
     * Guards the swap of participantsList and showMore in add and clear; getView reads both
     * without taking it.
     */
    private final Object mLock = new Object();

    /**
     * Sent to ParticipantsActivity under the "participants" extra when the "more" cell is tapped.
     */
    String topicId;

    /**
     * True only after add() received seven or more users; it fixes getCount at 7 and makes
     * position 6 the "more" cell.
     */
    Boolean showMore = false;

    private class ViewHolder {
        AvatarImageView iv;
    }

    public CampaignParticipantsAdapter(Context context, String topicId) {
        this.mContext = context;
        this.participantsList = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
        this.topicId = topicId;
    }

    /**
     * Keeps the given list by reference, not a copy, and leaves showMore false, so every element
     * gets a cell until add() is called.
     */
    public CampaignParticipantsAdapter(Context context, List<User> list, String topicId) {
        this.mContext = context;
        this.participantsList = list;
        this.mInflater = LayoutInflater.from(context);
        this.topicId = topicId;
    }

    @Override
    public int getCount() {
        // With showMore the list is the first seven users, so 7 matches its size. For example, 10
        // users give 7 cells: six avatars and the "more" cell. Without showMore every user gets a
        // cell.
        return showMore ? 7 : participantsList.size();
    }

    @Override
    public Object getItem(int position) {
        return participantsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.campaign_participants_avatar, null);
            viewHolder.iv = (AvatarImageView) convertView.findViewById(R.id.iv_topic_campaign_user_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The seventh slot shows the "more" image instead of the seventh user, and its listener
        // replaces any user listener left on a recycled view.
        if (position == 6 && showMore) {
            viewHolder.iv.setImageResource(R.drawable.more_participants);
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ParticipantsActivity.class);
                    intent.putExtra("participants", topicId);
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }

        if (!StringUtil.isEmpty(participantsList.get(position).avatar.tiny)) {
            // load the participant's avatar
            Ion.with(mContext)
                    .load(participantsList.get(position).avatar.tiny)
                    .withBitmap()
                    .placeholder(R.drawable.default_avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // A failed load swaps the placeholder for the default avatar; a
                            // success shows the fetched bitmap.
                            if (e != null) {
                                viewHolder.iv.setImageResource(R.drawable.default_avatar);
                            } else {
                                viewHolder.iv.setImageBitmap(result);
                            }
                        }
                    });
        } else {
            // A user with an empty tiny avatar gets the bundled avatar_default drawable, loaded by
            // its android.resource URI.
            Ion.with(mContext)
                    .load("android.resource://" + mContext.getPackageName() + "/drawable/avatar_default")
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            viewHolder.iv.setImageBitmap(result);
                        }
                    });
        }
        viewHolder.iv.setPadding(0, 0, 0, 0);

        // Captured as final so the listener opens the user bound now, not whatever a recycled view
        // shows later.
        final User userParticipant = participantsList.get(position);

        // Set on every bind, so a recycled view that was the "more" cell loses its
        // ParticipantsActivity listener.
        viewHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toUserActivity = new Intent(mContext, UserActivity_.class);
                toUserActivity.putExtra("user", Parcels.wrap(userParticipant));
                mContext.startActivity(toUserActivity);
            }
        });

        return convertView;
    }

    public void add(List<User> object) {
        synchronized (mLock) {
            // For seven or more users, subList(0, 7) is a view over the caller's list holding its
            // first seven entries. For fewer users, the list is used whole.
            if (object.size() >= 7) {
                participantsList = object.subList(0, 7);
                showMore = true;
            } else {
                participantsList = object;
                showMore = false;
            }
        }

        // Runs outside the lock, after both fields have been set together.
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            // Empties the current list in place and drops the "more" cell; unlike add, it does not
            // call notifyDataSetChanged.
            participantsList.clear();
            showMore = false;
        }
    }

}
