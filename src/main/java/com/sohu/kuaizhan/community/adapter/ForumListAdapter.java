/*
 * Feeds a list view of forums split into two groups: forums the user has joined come first, then
 * recommended ones. addAll sorts each incoming forum into joinedForum or recommendedForum and
 * skips ids already in that group. It then rebuilds the shared forums list as joined followed by
 * recommended and notifies the view. getView reuses or inflates a row and sets a click that opens
 * the forum screen. dataToView binds the logo, title, permission icon and counts, and places
 * section headers by comparing the position with joinedForum.size(). That header placement only
 * holds while forums keeps the joined-first order that addAll builds.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ForumActivity_;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.ForumJoining;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ForumListAdapter extends BaseAdapter{
    /**
     * The list the view shows; it is the same list object handed to the constructor, so addAll
     * clears and refills the caller's list in place.
     */
    public List<Forum> forums;
    LayoutInflater mInflater;
    Context context;
    ShareDialog shareDialog;
    /**
     * Both groups build up across every addAll call and are never cleared in this class; the size
     * of joinedForum decides where the second header appears.
     */
    public List<Forum> joinedForum;
    public List<Forum> recommendedForum;

    public ForumListAdapter(Context context, List<Forum> forums){
        this.context = context;
        this.forums = forums;
        this.mInflater = LayoutInflater.from(context);
        shareDialog = new ShareDialog(context);
        joinedForum = new ArrayList<>();
        recommendedForum = new ArrayList<>();
    }

    /**
     * A forum counts as joined only when currentUser is non-null and isMember is true; anything
     * else goes to recommended. A forum whose id is already in its group is skipped, so the first
     * object seen for an id is kept and later data for that id is dropped.
     */
    public synchronized void addAll(List<Forum> forums){
        for(Forum forum : forums){
            if(forum.currentUser != null && forum.currentUser.isMember){
                if(!isContained(joinedForum, forum))
                    joinedForum.add(forum);
            }else{
                if(!isContained(recommendedForum, forum))
                    recommendedForum.add(forum);
            }
        }
        // Rebuilding from both groups keeps joined forums first: with 2 joined and 3 recommended,
        // positions 0 to 1 are joined and 2 to 4 are recommended, which is the order dataToView
        // relies on.
        this.forums.clear();
        this.forums.addAll(joinedForum);
        this.forums.addAll(recommendedForum);
        notifyDataSetChanged();
    }

    /**
     * A linear scan matching on id with equals; a null list counts as not containing the forum.
     * Because addAll calls it for each incoming forum, the cost grows with group size times batch
     * size.
     */
    private boolean isContained(List<Forum> list,Forum forum){
        boolean isContained = false;
        if(list != null){
            for(Forum tmpForum : list){
                if(tmpForum.id.equals(forum.id)){
                    isContained = true;
                    break;
                }
            }
        }
        return isContained;
    }

    @Override
    public int getCount() {
        return forums.size();
    }

    @Override
    public Object getItem(int position) {
        return forums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular forum
        // once addAll reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.forum_list_item, null);
            holder.llForumHeader = (LinearLayout) convertView.findViewById(R.id.ll_forum_list_item_header);
            holder.llForumCommandHeader = (LinearLayout) convertView.findViewById(R.id.ll_forum_classify_command_header);
            holder.llForumJoinedHeader = (LinearLayout) convertView.findViewById(R.id.ll_forum_classify_joined_header);
            holder.tvForumClassifyCommand = (TextView) convertView.findViewById(R.id.tv_forum_list_classify_command);
            holder.tvForumClassifyCommandNotify = (TextView) convertView.findViewById(R.id.tv_forum_list_classify_command_notify);
            holder.tvForumClassifyJoined = (TextView) convertView.findViewById(R.id.tv_forum_list_classify_joined);
            holder.tvForumClassifyJoinedNotify = (TextView) convertView.findViewById(R.id.tv_forum_list_classify_joined_notify);
            holder.itemBody = (LinearLayout) convertView.findViewById(R.id.content);
            holder.ivForumLogo = (ImageView) convertView.findViewById(R.id.iv_forum_logo);
            holder.tvForumTitle = (TextView) convertView.findViewById(R.id.tv_forum_title);
            holder.ivPermission = (ImageView) convertView.findViewById(R.id.iv_forum_permission);
            holder.tvForumIntroduce = (TextView) convertView.findViewById(R.id.tv_forum_introduce);
            holder.tvVisitCount = (TextView) convertView.findViewById(R.id.tv_visit_count);
            holder.tvTopicCount = (TextView) convertView.findViewById(R.id.tv_topic_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind, not only on inflate, because a recycled row may now
        // stand at a different position.
        setupListener(holder,position);
        // Reset to hidden first because dataToView shows the icon only for some forums; without
        // this a recycled row would keep the previous forum's icon.
        holder.ivPermission.setVisibility(View.GONE);
        dataToView(holder,position);
        return convertView;
    }

    /**
     * set listeners to viewholder
     * @param holder
     */
    private void setupListener(final ViewHolder holder, final int position) {

        holder.itemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.e(String.valueOf(position));
                // The forum is looked up at click time, not bind time, so it is whatever forums
                // holds at that index when tapped. It is sent both parceled whole and as a
                // separate id extra.
                Forum forum = (Forum) getItem(position);
                Intent toForumActivity = new Intent(context, ForumActivity_.class);
                toForumActivity.putExtra("forum", Parcels.wrap(forum));
                toForumActivity.putExtra("forum_id",forum.id);
                context.startActivity(toForumActivity);
            }
        });
    }

    /**
     * bind data to view
     * @param holder
     * @param position
     */
    public void dataToView(final ViewHolder holder, int position){
        Forum forum = forums.get(position);
        // A header appears on the first row and on the first recommended row, whose index equals
        // joinedForum.size(). With 2 joined forums, positions 0 and 2 show headers and every other
        // row hides them.
        if(position == 0 || position == joinedForum.size()){
            // With no joined forums the first row is already recommended, so it shows both headers
            // with the joined notice visible, and no second header appears later.
            if(position == 0 && joinedForum.size() == 0){
                holder.llForumHeader.setVisibility(View.VISIBLE);
                holder.llForumJoinedHeader.setVisibility(View.VISIBLE);
                holder.llForumCommandHeader.setVisibility(View.VISIBLE);
                holder.tvForumClassifyJoined.setVisibility(View.VISIBLE);
                holder.tvForumClassifyJoinedNotify.setVisibility(View.VISIBLE);
                holder.tvForumClassifyCommand.setVisibility(View.VISIBLE);
                holder.tvForumClassifyCommandNotify.setVisibility(View.GONE);
            }else if(position == 0 && joinedForum.size() != 0) {
                holder.llForumHeader.setVisibility(View.VISIBLE);
                holder.llForumJoinedHeader.setVisibility(View.VISIBLE);
                holder.llForumCommandHeader.setVisibility(View.GONE);
                holder.tvForumClassifyJoined.setVisibility(View.VISIBLE);
                holder.tvForumClassifyJoinedNotify.setVisibility(View.GONE);
                holder.tvForumClassifyCommand.setVisibility(View.GONE);
                holder.tvForumClassifyCommandNotify.setVisibility(View.GONE);
            }else if(position != 0 && joinedForum.size()!= 0){
                holder.llForumHeader.setVisibility(View.VISIBLE);
                holder.llForumJoinedHeader.setVisibility(View.GONE);
                holder.llForumCommandHeader.setVisibility(View.VISIBLE);
                holder.tvForumClassifyJoined.setVisibility(View.GONE);
                holder.tvForumClassifyJoinedNotify.setVisibility(View.GONE);
                holder.tvForumClassifyCommand.setVisibility(View.VISIBLE);
                holder.tvForumClassifyCommandNotify.setVisibility(View.GONE);
            }else{
                holder.llForumHeader.setVisibility(View.VISIBLE);
                holder.llForumJoinedHeader.setVisibility(View.GONE);
                holder.llForumCommandHeader.setVisibility(View.VISIBLE);
                holder.tvForumClassifyJoined.setVisibility(View.GONE);
                holder.tvForumClassifyJoinedNotify.setVisibility(View.GONE);
                holder.tvForumClassifyCommand.setVisibility(View.VISIBLE);
                holder.tvForumClassifyCommandNotify.setVisibility(View.GONE);
            }
        }else{
            // Hidden explicitly because a recycled row may still carry a header.
            holder.llForumHeader.setVisibility(View.GONE);
        }

        //bind forum logo
        if(!StringUtil.isEmpty(forum.avatar)){
            // A forum with an avatar loads it from its url with a placeholder; one without falls
            // back to a bundled drawable addressed by an android.resource URI built from the
            // package name.
            Ion.with(context)
                    .load(forum.avatar)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .intoImageView(holder.ivForumLogo);
        }else{
            Ion.with(context)
                    .load("android.resource://" + context.getPackageName() + "/drawable/" + "avatar_default")
                    .intoImageView(holder.ivForumLogo);
        }

        holder.tvForumTitle.setText(forum.title);
        // PUBLIC forums show the vip icon only when joining is by INVITE or APPLICATE, PRIVATE
        // forums always show the private icon, and any other openness value leaves the icon hidden
        // as getView set it.
        switch (forum.openness){
            case PUBLIC:
                if(ForumJoining.INVITE == forum.howtoJoin ||
                        ForumJoining.APPLICATE == forum.howtoJoin){
                    holder.ivPermission.setVisibility(View.VISIBLE);
                    holder.ivPermission.setImageDrawable(context.getResources().getDrawable(R.drawable.forum_permission_vip));
                }else{
                    // Only the background changes here; the icon itself stays GONE from getView.
                    holder.ivPermission.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            case PRIVATE:
                holder.ivPermission.setVisibility(View.VISIBLE);
                holder.ivPermission.setImageDrawable(context.getResources().getDrawable(R.drawable.forum_permission_private));
                break;
        }
        holder.tvForumIntroduce.setText(forum.desc);
        // The counts are turned into strings because setText with an int would be read as a string
        // resource id.
        holder.tvTopicCount.setText(forum.counts.topics+"");
        holder.tvVisitCount.setText(forum.counts.visits+"");
    }

    /**
     * ViewHolder for forum list
     */
    private class ViewHolder {
        /**
         * Views are looked up once at inflate time and reached through the row's tag on reuse.
         */
        LinearLayout itemBody;
        ImageView ivForumLogo;
        TextView tvForumTitle;
        ImageView ivPermission;
        TextView tvForumIntroduce;
        TextView tvVisitCount;
        TextView tvTopicCount;


        TextView tvForumClassifyJoined;
        TextView tvForumClassifyJoinedNotify;
        TextView tvForumClassifyCommand;
        TextView tvForumClassifyCommandNotify;

        LinearLayout llForumHeader;
        LinearLayout llForumJoinedHeader;
        LinearLayout llForumCommandHeader;
    }
}
