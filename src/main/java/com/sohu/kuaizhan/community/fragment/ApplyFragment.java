/*
 * Lets the user write a reason and apply to a forum. initView takes the forum from the "forum"
 * argument, sets a back-arrow action bar and asks for an options menu, so the submit button is
 * built only after the forum is known. Submitting sends the text and the forum id through
 * ForumNetwork. On success it clears the input, posts a refresh SendEvent on the default EventBus
 * and goes back; on failure it passes the error to ErrorUtils.
 */
package com.sohu.kuaizhan.community.fragment;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 版务管理：申请权限--Fragment
 */
@EFragment(R.layout.fragment_apply)
public class ApplyFragment extends BaseFragment{
    EventBus eventBus;
    Forum forum;
    TextView menuPublish;

    @ViewById(R.id.et_apply_content)
    EditText etApplyContent;

    @AfterViews
    public void initView(){
        eventBus = EventBus.getDefault();
        // The "forum" argument must hold a Forum wrapped by Parceler; its id is used when
        // submitting.
        forum = Parcels.unwrap(getArguments().getParcelable("forum"));
        ActionBarUtils.initBackwardTitleActionBar(getActivity(), "申请理由");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);

        // Relabels the first menu item's custom action view as a submit button; taps on that view
        // are handled by the listener set below.
        menuPublish = (TextView) menu.getItem(0).getActionView().findViewById(R.id.actionbar_menu_text);
        menuPublish.setText("提交");
        menuPublish.setTextColor(getResources().getColor(R.color.white));
        menuPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; text made up only of spaces passes this check
                // and is sent.
                if(TextUtils.isEmpty(etApplyContent.getText().toString()))
                    ToastUtils.showMessage(getActivity(), "提交内容不能为空！");
                else {
                    ForumNetwork.getInstance().applyForum(forum.id, etApplyContent.getText().toString(), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            ToastUtils.showMessage(getActivity(), "已提交申请！");
                            etApplyContent.setText("");
                            // Posts the refresh before leaving, so subscribers to SendEvent can
                            // reload.
                            eventBus.post(new SendEvent(true, SendEvent.SEND_EVENT_REFRESH));
                            getActivity().onBackPressed();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtils.Failure(getActivity(), error);
                        }
                    });
                }
            }
        });
    }
}
