/*
 * Hosts one topic list, chosen by the "list_type" intent extra: the current account's topics, its
 * replies, or the topics of the user passed in the "user" extra. onCreate reads the extras and the
 * account. initView then runs after the layout is attached, puts the chosen fragment into
 * rl_user_topic_list and sets the back-title action bar. Each fragment gets the chosen user and
 * the list type in its arguments.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.fragment.MyReplyListFragment_;
import com.sohu.kuaizhan.community.fragment.MyTopicListFragment_;
import com.sohu.kuaizhan.community.fragment.OtherTopicListFragment_;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.parceler.Parcels;

@EActivity(R.layout.activity_user_topic_list)
public class UserTopicListActivity extends BaseActivity {

    /**
     * Mode taken from the intent, 0 when the extra is absent. It is also passed on to each
     * fragment.
     */
    int listType;
    User receivedUser;
    User currentAccount;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = this.getIntent().getIntExtra("list_type", 0);
        // Used only in the other-user mode, where its nick forms the title.
        receivedUser = Parcels.unwrap(this.getIntent().getParcelableExtra("user"));
        currentAccount = AccountNetwork.getAccount();
        fragmentManager = getSupportFragmentManager();
    }

    @AfterViews
    public void initView() {
        String actionTitle = null;
        // One mode each for my topics, my replies and another user's topics. Any other value
        // leaves the title null and adds no fragment.
        switch (listType) {
            case Constants.USER_TOPIC_LIST_TAG_MY_TOPIC:
                actionTitle = "我发表的话题";
                initMyTopicList(currentAccount);
                break;
            case Constants.USER_TOPIC_LIST_TAG_MY_REPLY:
                actionTitle = "我回复过的话题";
                initMyReplyList(currentAccount);
                break;
            case Constants.USER_TOPIC_LIST_TAG_OTHER_TOPIC:
                actionTitle = receivedUser.nick + " 发表的话题";
                initOtherTopicList(receivedUser);
                break;
        }
        ActionBarUtils.initBackwardTitleActionBar(this, actionTitle);
    }

    public void initMyTopicList(User currentAccount) {
        MyTopicListFragment_ myTopicListFragment = new MyTopicListFragment_();
        Bundle bundle = new Bundle();
        // This fragment reads the account under "currentAccount", as the reply list does; the
        // other-user fragment uses "otherAccount" instead.
        bundle.putParcelable("currentAccount", Parcels.wrap(currentAccount));
        bundle.putInt("list_type", listType);
        myTopicListFragment.setArguments(bundle);
        // replace removes any fragment already in the container, so only one list is shown at a
        // time.
        fragmentManager.beginTransaction().replace(R.id.rl_user_topic_list, myTopicListFragment).commit();
    }

    public void initMyReplyList(User currentAccount) {
        MyReplyListFragment_ myReplyListFragment = new MyReplyListFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable("currentAccount", Parcels.wrap(currentAccount));
        bundle.putInt("list_type", listType);
        myReplyListFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.rl_user_topic_list, myReplyListFragment).commit();
    }

    public void initOtherTopicList(User otherAccount) {
        OtherTopicListFragment_ otherTopicListFragment = new OtherTopicListFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable("otherAccount", Parcels.wrap(otherAccount));
        bundle.putInt("list_type", listType);
        otherTopicListFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.rl_user_topic_list, otherTopicListFragment).commit();
    }
}
