/*
 * Shows the participants of one event topic. onCreate reads the topic id from the intent, attaches
 * an empty adapter to the list and starts one request. The Retrofit callback then adds the
 * returned users to the adapter or reports the error. There is no paging or refresh, so the list
 * loads once per screen.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.ParticipantsListAdapter;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 活动的全部参与者。extra "participants" 是活动话题的id；点一行打开该用户
 */
public class ParticipantsActivity extends BaseActivity {

    private ListView mParticipantsList;
    private ParticipantsListAdapter mAdapter;
    private String mTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants);
        ActionBarUtils.initBackwardTitleActionBar(this, "参与者");
        // A missing extra gives a null id, which is passed to the request unchanged.
        mTopicId = getIntent().getStringExtra("participants");
        mParticipantsList = (ListView) findViewById(R.id.lv_participants);
        mAdapter = new ParticipantsListAdapter(this);
        // The adapter is attached before the request so the results can be added as soon as they
        // arrive.
        mParticipantsList.setAdapter(mAdapter);
        getParticipants();
    }

    private void getParticipants() {
        TopicNetwork.getInstance().getParticipations(mTopicId, new Callback<List<User>>() {
            @Override
            public void success(List<User> users, Response response) {
                DebugLog.d("participants " + users.size());
                // Retrofit's Android callbacks run on the main thread, so the adapter can be
                // changed directly here.
                mAdapter.add(users);
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors go to the shared handler and leave the list empty.
                ErrorUtils.Failure(ParticipantsActivity.this, error);
            }
        });
    }
}
