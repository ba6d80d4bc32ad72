/*
 * Lists a user's topics with the base topic adapter's layout but its own click handling. onClick
 * sorts clicks by the clicked view's tag: picture-show and campaign holders go to the base
 * handlers, while a TopicViewHolder's position picks the topic and the view id picks the action.
 * While the input fragment is shown, a topic click just hides it.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.model.Topic;

import org.parceler.Parcels;

public class UserTopicListAdapter extends TopicListAdapter {

    public UserTopicListAdapter(Context context, int inputLayout) {
        super(context, inputLayout);
    }

    /**
     * The holder comes from the clicked view's tag, and its position indexes topics. Campaign and
     * picture-show rows carry their own holders and open as in the base adapter.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof PicShowHolder) {
            resolvePicShowClickEvent(v);
            return;
        } else if (v.getTag() instanceof CampaignHolder) {
            resolveCampaignClickEvent(v);
            return;
        }
        TopicViewHolder holder = (TopicViewHolder) v.getTag();
        // Recorded before any action runs, so the base adapter's current row matches this click.
        currentClickedHolder = holder;
        int position = holder.position;
        final Topic topic = topics.get(position);
        if (inputController.inputFragment.isInputFragmentShow)
            inputController.hideInputFragment();
        else {
            // Ids are paired so an icon and its surrounding layout trigger the same action.
            switch (v.getId()) {
                case R.id.iv_topic_list_item_upvote_icon:
                case R.id.ll_topic_list_item_upvote:
                    setUpVoteClick(holder);
                    break;

                case R.id.tv_topic_list_item_content:
                case R.id.ll_topic_list_comment_display:
                    Intent toTopicActivity = new Intent(context, TopicActivity_.class);
                    // Only the topic id is passed; the topic screen gets nothing else from this
                    // list.
                    toTopicActivity.putExtra("topic_id", topics.get(position).id);
                    context.startActivity(toTopicActivity);
                    break;

                case R.id.iv_topic_list_item_user_logo:
                case R.id.tv_topic_list_item_username:
                    Intent toAccountActivity = new Intent(context, UserActivity_.class);
                    // The topic's author is passed whole, wrapped by Parcels.
                    toAccountActivity.putExtra("user", Parcels.wrap(topics.get(position).user));
                    context.startActivity(toAccountActivity);
                    break;

                case R.id.iv_comment:
                    // Opens or closes the input bar addressed to the topic author's nick.
                    inputController.toggleInputBar(topic.user.nick);
                    break;

                case R.id.iv_share :
                    shareDialog.shareDialogToggle(topics.get(position));
                    break;


                case R.id.iv_topic_list_item_more:
                    // Receives the clicked view itself rather than the holder.
                    setMoreMenuVisible(v);
                    break;
                default:
                    break;
            }
        }

    }
}
