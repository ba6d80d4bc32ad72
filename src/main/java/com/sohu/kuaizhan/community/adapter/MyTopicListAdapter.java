/*
 * Reuses the base topic list adapter's rows and views but supplies its own popup menu and its own
 * click routing. initPopupMenu builds a dropdown with two entries, one calling reportTopic and one
 * calling deleteTopic, and closes it after either runs. onClick routes taps from a row's child
 * views by view id, using the holder in each view's tag to find the topic position. A showing
 * input fragment takes precedence over every other action.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.TopicActivity_;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.model.Topic;

import org.parceler.Parcels;

public class MyTopicListAdapter extends TopicListAdapter {
    private static final int POPUP_MENU_ITEM_TYPE_REPORT = 0;
    private static final int POPUP_MENU_ITEM_TYPE_DELETE = 1;
    /**
     * The order must match the index constants: row 0 is "屏蔽" and calls reportTopic, row 1 is "删除"
     * and calls deleteTopic.
     */
    String[] menuItemName = {"屏蔽", "删除"};

    public MyTopicListAdapter(Context context, int inputLayoutRes) {
        super(context, inputLayoutRes);
    }

    @Override
    protected void initPopupMenu(View v, final TopicViewHolder holder) {

        // A new layout, adapter and PopupWindow are built on each call, and the holder's
        // lvMenuList is replaced by this call's list.
        View popupLayout =  mInflater.inflate(R.layout.popup_menu, null);
        holder.lvMenuList = (ListView) popupLayout.findViewById(R.id.lv_menu);
        PopupMenuListAdapter popupMenuListAdapter = new PopupMenuListAdapter(context, menuItemName);
        holder.lvMenuList.setAdapter(popupMenuListAdapter);
        final PopupWindow popupWindow = new PopupWindow(popupLayout);
        holder.lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                switch (position) {
                    case POPUP_MENU_ITEM_TYPE_REPORT:
                        reportTopic(holder);
                        break;
                    case POPUP_MENU_ITEM_TYPE_DELETE:
                        deleteTopic(holder);
                        break;
                    default:
                        break;
                }
                // Runs after every item click, including positions that match no case, so the
                // popup always closes once a row is picked.
                popupWindow.dismiss();
            }
        });
        // The background drawable together with outside-touchable and focusable lets a touch
        // outside the popup close it and gives it key focus.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popup));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Width is parseDP(118) and height fits the content; it is shown below the anchor v,
        // shifted by parseDP(5) on both axes.
        popupWindow.setWidth(parseDP(118));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(v, parseDP(5), parseDP(5));
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built entirely by the base adapter.
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onClick(View view) {

        // Campaign and picture-show rows carry their own holders and open as in the base adapter.
        // Topic rows carry a TopicViewHolder, whose position indexes topics.
        if (view.getTag() instanceof PicShowHolder) {
            resolvePicShowClickEvent(view);
            return;
        } else if (view.getTag() instanceof CampaignHolder) {
            resolveCampaignClickEvent(view);
            return;
        }
        final TopicViewHolder holder = (TopicViewHolder) view.getTag();
        // The tapped holder is stored in the shared currentClickedHolder before any action runs,
        // so later code can find the row this tap came from.
        currentClickedHolder = holder;
        final int position = holder.position;
        Topic topic = topics.get(position);
        // While the input fragment is showing, any tap only hides it and none of the actions below
        // runs.
        if (inputController.inputFragment.isInputFragmentShow) {
            inputController.hideInputFragment();
        }
        else {
            // View ids not listed here fall through the switch and do nothing.
            switch (view.getId()) {
                case R.id.ll_topic_list_item_upvote://点赞按钮
                case R.id.iv_topic_list_item_upvote_icon:
                    setUpVoteClick(holder);
                    break;
                case R.id.iv_topic_list_item_more://更多操作按钮
                    setMoreMenuVisible(view);
                    break;
                case R.id.iv_topic_list_item_user_logo://用户logo
                case R.id.tv_topic_list_item_username://用户name
                    Intent toUserActivity = new Intent(context, UserActivity_.class);
                    // The topic's author is wrapped with Parceler and passed under the key "user".
                    toUserActivity.putExtra("user", Parcels.wrap(topics.get(position).user));
                    context.startActivity(toUserActivity);
                    break;
                case R.id.tv_topic_list_item_content:// 话题文字
                case R.id.ll_topic_list_comment_display:// 评论列表
                    Intent toTopicActivity = new Intent(context, TopicActivity_.class);
                    // Only the topic id is passed, under "topic_id".
                    toTopicActivity.putExtra("topic_id", topics.get(position).id);
                    context.startActivity(toTopicActivity);
                    break;
                case R.id.iv_comment:
                    // The input bar is toggled with the topic author's nick.
                    inputController.toggleInputBar(topic.user.nick);
                    break;
                case R.id.iv_share:
                    shareDialog.shareDialogToggle(topics.get(position));
                    break;
            }
        }

    }
}
