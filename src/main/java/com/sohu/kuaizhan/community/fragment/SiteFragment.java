/*
 * Shows a pull-to-refresh list of forums for a fixed site and loads more pages as the list is
 * scrolled. Network results are not added directly. The success callback posts a GetForumsEvent on
 * the bus, and onEventMainThread adds the batch to the adapter and toggles the empty-state image.
 * canLoadMore gates every request: getForums proceeds only if it flips the flag from true to
 * false. A full page or a pull to refresh turns the flag back on. A successful SendEvent refresh
 * starts the refreshing state of the list.
 */
package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mustafaferhan.debuglog.DebugLog;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.ForumListAdapter;
import com.sohu.kuaizhan.community.event.GetForumsEvent;
import com.sohu.kuaizhan.community.event.SendEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_site)
public class SiteFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase
        .OnLastItemVisibleListener, AbsListView.OnScrollListener {
    @ViewById(R.id.ptr_forum_list)
    PullToRefreshListView ptrForumList;
    @ViewById(R.id.iv_no_forums)
    ImageView ivNoForums;

    ForumListAdapter forumListAdapter;
    List<Forum> forums;
    boolean isFooterAdded;

    /**
     * This flag is false while a request is pending and after a short page. onEventMainThread
     * re-enables it on a full page, and onRefresh forces it back to true.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);  // is possible to load more

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is rebuilt on every onStart over the same forums list, which is created once
        // in onCreate.
        forumListAdapter = new ForumListAdapter(getActivity(), forums);


        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(forumListAdapter);
        animAdapter.setAbsListView(ptrForumList.getRefreshableView());
        ptrForumList.getRefreshableView().setAdapter(animAdapter);

        ptrForumList.getRefreshableView().setFooterDividersEnabled(true);
        ptrForumList.getRefreshableView().setVerticalScrollBarEnabled(false);
        ptrForumList.setOnScrollListener(this);
        ptrForumList.setOnRefreshListener(this);

        // Only requests data when forums is still empty. The refresh indicator is shown on every
        // start.
        if (forums.isEmpty()) getForums(false);
        ptrForumList.setRefreshing();
    }

    private void fullLoaded() {
        canLoadMore.set(false);
        ToastUtils.showMessage(getActivity(), "话题已全部加载！");
    }

    // getForum callback
    public void onEventMainThread(GetForumsEvent e) {
        // A batch shorter than DEFAULT_LIMIT is added, but canLoadMore stays false, so scrolling
        // stops requesting pages. A full batch re-enables it. An empty batch adds nothing.
        DebugLog.d(String.valueOf(e.forums.size()) + " " + toString());

        if (e.forums.size() != 0) {
            if (e.forums.size() < Constants.DEFAULT_LIMIT) {
                forumListAdapter.addAll(e.forums);
                ptrForumList.onRefreshCompleteImpl(true);
            } else {
                forumListAdapter.addAll(e.forums);
                ptrForumList.onRefreshCompleteImpl(true);
                canLoadMore.compareAndSet(false, true);
            }

        }

        // This runs for every event, including empty ones, so the empty-state image reflects the
        // adapter's total count.
        if (forumListAdapter.getCount() == 0) {
            ivNoForums.setVisibility(View.VISIBLE);
        } else {
            ivNoForums.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Created here, before onStart hands it to the adapter and getForums reads its size.
        forums = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only successful SEND_EVENT_REFRESH events act; every other send type falls through the
     * switch.
     */
    public void onEvent(SendEvent sendEvent) {
        switch (sendEvent.sendType) {
            case SendEvent.SEND_EVENT_REFRESH:
                if (sendEvent.isSucceed) {
                    ptrForumList.setRefreshing(true);
                }
                break;
        }
    }

    /**
     * 获取话题列表
     *
     * @param isRefresh 重新请求（刷新）
     */
    private void getForums(final boolean isRefresh) {
        // only one thread can set canLoadMore between true and false
        if (canLoadMore.compareAndSet(true, false)) {
            // The offset is 0 on refresh, otherwise the current forums count. For example, with 20
            // forums held, the next page starts at 20.
            ForumNetwork.getInstance().getForums(Constants.DEFAULT_SITE_ID, isRefresh ? 0 : forums.size(),
                    Constants.LARGE_LIMIT, new
                    Callback<List<Forum>>() {
                        @Override
                        public void success(List<Forum> newForums, Response response) {
                            ptrForumList.onRefreshCompleteImpl(true);

                            // On refresh, the old lists are cleared before the new batch is
                            // posted, so the result replaces rather than appends.
                            if (isRefresh) {
                                forums.clear();
                                forumListAdapter.recommendedForum.clear();
                                forumListAdapter.joinedForum.clear();
                            }
                            for (Forum forum : newForums) {
                                DebugLog.d("currentUser:  " + forum.currentUser);
                            }

                            // Results go through the bus and are handled by onEventMainThread,
                            // which adds them to the adapter.
                            EventBus.getDefault().post(new GetForumsEvent(newForums));

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failure does not reset canLoadMore, so scroll loading stays off
                            // until the next pull to refresh sets it true.
                            ptrForumList.onRefreshCompleteImpl(false);
                            ErrorUtils.Failure(getActivity(), error);
                        }
                    });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(getActivity()
                        .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Forced true so that a refresh runs even after a short page or a failed request left the
        // flag false.
        canLoadMore.set(true);
        getForums(true);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads only once the list holds more than DEFAULT_LIMIT items and its last row is
        // visible. For example, first visible 15 plus 10 visible equals a total of 25.
        if (totalItemCount > Constants.DEFAULT_LIMIT && firstVisibleItem + visibleItemCount == totalItemCount) {
            getForums(false);
        }
    }

    @Override
    public void onLastItemVisible() {

    }
}
