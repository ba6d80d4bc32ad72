/*
 * Shows the signed-in user's chat conversations as a list. On start it opens the IM session if
 * needed, binds the adapter and reloads. Each conversation's user id is resolved from the local
 * user store or, failing that, fetched from the server and then saved locally. A header row is
 * shown while loading and hidden once the adapter holds as many users as there are conversations.
 * The fragment listens on the default EventBus from onCreate to onDestroy: CheckMessageNewEvent
 * and received-message events trigger a reload, and clicks and the delete dialog post
 * CheckMessageNewEvent after changing unread state. The static active flag is true only between
 * onResume and onPause.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.IMActivity_;
import com.sohu.kuaizhan.community.adapter.ConversationAdapter;
import com.sohu.kuaizhan.community.entity.UserLocal;
import com.sohu.kuaizhan.community.event.CheckMessageNewEvent;
import com.sohu.kuaizhan.community.event.MessageEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.network.UserNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.service.UserService;
import com.sohu.kuaizhan.community.util.ErrorUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 取出所有会话，用于显示在ListView上
 */
@EFragment(R.layout.fragment_im)
public class IMFragment extends BaseFragment{

    @ViewById(R.id.conversation_list)
    ListView conversationList;
    @ViewById(R.id.no_conversation_back)
    ImageView noConversation;

    ConversationAdapter conversationAdapter;
    private LinearLayout headerViewContainer;
    private View headerView;

    // check if the current fragment is active.
    public static boolean active = false;
    private EventBus eventBus;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Inflated once with no parent. showHeaderView acts on the item container inside it.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.im_fragment_header,null);
        headerViewContainer = (LinearLayout) headerView.findViewById(R.id.item_container);

        eventBus = EventBus.getDefault();
        // Priority 9 delivers events to this subscriber ahead of lower-priority subscribers.
        // Registration lasts until onDestroy, so events also arrive while the fragment is stopped.
        eventBus.register(this,9);

        conversationAdapter = new ConversationAdapter(getActivity());

    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    private void showHeaderView() {
        headerViewContainer.setVisibility(View.VISIBLE);
    }

    private void hideHeaderView() {
        headerView.setVisibility(View.GONE);
    }

    /*
     * 获取Users，如果存在本地的SQLite则从数据库读取数据，否则从Remote读取，
     * 根据Userid
     * */
    public void getUsers(List<String> newConvers){
        // Users found locally are added at once, and missing ones are fetched asynchronously. The
        // count check below therefore hides the header only when every user was local; otherwise
        // each remote success repeats the check.
        for(String userId:newConvers){
            UserLocal userLocal = UserService.getSingleton().getUser(userId);
            if(userLocal == null){
                getUserRemote(userId);
            }else{
                conversationAdapter.addConversation(new User(userLocal));
            }
        }
        if (conversationAdapter.chatFriends.size() == IMService.getSingleton().getConversations().size()) {
            hideHeaderView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens a session only when none is open, so returning to the fragment does not open a
        // second one.
        if(!IMNetwork.isSessionOpened()){
            IMNetwork.openSession();
        }
        // The adapter is bound on every start, then the list is reloaded from IMService.
        conversationList.setAdapter(conversationAdapter);
        updateConverSation();

    }

    @Override
    public void onResume() {
        super.onResume();
        active = true; // this fragment is active.
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false; // this fragment is not active.
    }

    private void updateConverSation(){
        List<String> tmpList = IMService.getSingleton().getConversations();
        // An empty conversation list shows the background image over a tinted list. Otherwise the
        // image is hidden and the list gets a white background.
        if(tmpList.size() == 0){
            // 如果没有会话，则显示IM背景图片
            noConversation.setVisibility(View.VISIBLE);
            conversationList.setBackgroundColor(getResources().getColor(R.color.im_fragment_list_back));
        }else{
            // 如果有会话，则显示listview;
            noConversation.setVisibility(View.GONE);
            conversationList.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The header is shown before users are resolved; getUsers hides it again if all of them
        // resolve right away.
        showHeaderView();
        getUsers(tmpList);
    }

    @ItemClick(R.id.conversation_list)
    void onConversationListItemClicked(User userItem) {
        // Updates unread state for the pair of signed-in account and clicked user. It then posts
        // CheckMessageNewEvent, which this fragment also receives, so the list reloads before the
        // chat screen opens.
        IMService.getSingleton()
                .updateUnreadMessage(
                        AccountNetwork.getAccount().getUserId(),
                        userItem.getUserId());
        eventBus.post(new CheckMessageNewEvent());


        Intent intent = new Intent();
        intent.setClass(getActivity(), IMActivity_.class);
        // The user travels as a Parcels wrapper under the key user.
        intent.putExtra("user", Parcels.wrap(userItem));
        startActivity(intent);
    }

    @ItemLongClick(R.id.conversation_list)
    void onConversationListItemLongClicked(final User userItem) {
        String[] stringArray = getResources().getStringArray(
                R.array.delete_conversation_dialog_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.select_dialog_item, stringArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(userItem.getUserName());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 of the dialog array updates unread state as a click does. Any other item
                // removes the conversation from both the adapter and IMService.
                if (item == 0) {
                    IMService.getSingleton().updateUnreadMessage(
                            AccountNetwork.getAccount().getUserId(),
                            userItem.getUserId());
                    conversationAdapter.notifyDataSetChanged();
                    eventBus.post(new CheckMessageNewEvent());
                } else {
                    conversationAdapter.removeConversation(userItem);
                    IMService.getSingleton().removeConservation(
                            AccountNetwork.getAccount().getUserId(),
                            userItem.getUserId());
                    eventBus.post(new CheckMessageNewEvent());
                }

            }
        }).show();
    }

    /*
     * 通过UserId从Remote获取User
     * */
    private void getUserRemote(String userId){
        UserNetwork.getInstance().getUser(userId, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // On success the user is added and saved as a UserLocal, so later calls to
                // getUsers find it locally and skip the network.
                conversationAdapter.addConversation(user);
                conversationAdapter.notifyDataSetChanged();
                UserService.getSingleton().saveUser(new UserLocal(user));
                eventBus.post(new CheckMessageNewEvent());
                if (conversationAdapter.chatFriends.size() == IMService.getSingleton().getConversations().size()) {
                    hideHeaderView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure ErrorUtils handles the error and this user is not added, so the
                // header stays visible.
                ErrorUtils.Failure(getActivity(), error);
            }
        });
    }

    /**
     * Reloads the list after read or delete changes posted here or elsewhere.
     */
    public void onEvent(CheckMessageNewEvent event) {
        updateConverSation();
        conversationAdapter.notifyDataSetChanged();
    }

    public void onEvent(MessageEvent event) {
        // Only received-message events reload the conversation list.
        if (event.getMsgEventType() == MessageEvent.EVENT_MESSAGE_RECEIVED) {
            updateConverSation();
            conversationAdapter.notifyDataSetChanged();
        }
    }
}
