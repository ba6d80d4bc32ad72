/*
 * Lists the tags of the forum passed in the fragment arguments so the user can pick one. Tags are
 * requested in onCreate, and only those marked used and not locked are kept. The callback fills
 * the same list the adapter wraps. Tapping a row stores that tag in PublishFragment_'s static tag
 * field and navigates back.
 */
package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.TopicTagListAdapter;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_topic_tag)
public class TopicTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewById(R.id.lv_topic_tag_list)
    ListView lvTagList;

    TopicTagListAdapter tagListAdapter;
    List<Tag> tags;

    Forum forum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is "forum_id", but the value is a whole wrapped Forum; its id is used for
            // the request below.
            forum = Parcels.unwrap(getArguments().getParcelable("forum_id"));
        }

        // tags was just created, so isEmpty is true here. The request is made only when a forum
        // was supplied.
        if (tags.isEmpty() && forum != null) getTags(forum.id);
    }

    @AfterViews
    public void initView() {
        // The adapter wraps the list that getTags fills, so notifyDataSetChanged in the callback
        // is enough to show new tags.
        tagListAdapter = new TopicTagListAdapter(getActivity(), tags);


        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(tagListAdapter);
        animAdapter.setAbsListView(lvTagList);
        lvTagList.setAdapter(animAdapter);

        lvTagList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen tag is handed over through a static field on PublishFragment_ rather than a
        // result, then the fragment pops itself.
        PublishFragment_.tag = tagListAdapter.getItem(position);
        getActivity().onBackPressed();
    }

    /**
     * retrieve tags
     */
    private void getTags(String forumID) {
        // The offset is the current tag count, which is 0 on the call from onCreate.
        ForumNetwork.getInstance().getForumTags(forumID, tags.size(), null, new Callback<List<Tag>>() {
            @Override
            public void success(List<Tag> tags, Response response) {
                for (Tag temp : tags) {
                    // Keeps only tags with isUsed true and isLocked false. The callback parameter
                    // shadows the field, so the outer list is named explicitly.
                    if (temp.isUsed && !temp.isLocked) {
                        TopicTagFragment.this.tags.add(temp);
                    }
                }
                tagListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtils.Failure(getActivity(), error);
            }
        });
    }
}
