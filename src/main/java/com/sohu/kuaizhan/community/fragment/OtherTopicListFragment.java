/*
 * Lists another user's topics in a pull-to-refresh list and fetches one more page each time the
 * user scrolls to the bottom. getTopics asks the server for a page at offset topics.size(), and
 * its callback posts a GetTopicsEvent. onEvent, registered on the default EventBus, picks that
 * event up, appends the page and decides whether more pages may exist. The AtomicBoolean
 * canLoadMore gates page requests and stays closed once the end is reached. onRefresh empties both
 * lists, reopens the gate and starts again from offset 0.
 */
package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.UserTopicListAdapter;
import com.sohu.kuaizhan.community.event.GetTopicsEvent;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows another user's topics page by page. Pages are kept in `topics`, and a shorter page
 * marks the end of the list.
 */
@EFragment(R.layout.fragment_other_topic_list)
public class OtherTopicListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {

    @ViewById(R.id.ptr_other_topic_list)
    PullToRefreshListView ptrTopicList;
    @ViewById(R.id.iv_other_no_topics)
    ImageView ivNoTopics;

    EventBus eventBus;
    List<Topic> topics;
    User otherUser;
    UserTopicListAdapter userTopicListAdapter;
    LoadingDialog loadingDialog;

    /**
     * True while topicListFooter is attached to the list view; every add and remove checks it so
     * the footer is not added twice or removed when absent.
     */
    boolean isFooterAdded;
    View topicListFooter;

    /**
     * Gate for page requests: getTopics takes it with compareAndSet(true, false), and only a full
     * page or a refresh sets it back to true, so scroll callbacks cannot start a second request
     * while one is pending.
     */
    AtomicBoolean canLoadMore = new AtomicBoolean(true);
    /**
     * Bumped by each refresh, so the answer to a page asked for before it is dropped.
     */
    int refreshCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroy, so onEvent receives page events for the
        // fragment's whole life, even while its view is gone.
        eventBus.register(this);

        topics = new ArrayList<>();

        // The fragment must be created with an "otherAccount" argument holding a Parcels-wrapped
        // User; without arguments getArguments() returns null and this line throws.
        otherUser = Parcels.unwrap(getArguments().getParcelable("otherAccount"));
        loadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * The view can be rebuilt while `topics` still holds pages, so a fetch, and the loading dialog
     * its answer dismisses, start only when nothing is loaded yet.
     */
    @AfterViews
    public void initView() {
        initTopicList();
        if (topics.isEmpty() && canLoadMore.get()) {
            loadingDialog.show();
            getTopics(otherUser.id);
        }
    }

    public void initTopicList() {
        topicListFooter = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);
        userTopicListAdapter = new UserTopicListAdapter(getActivity(), R.id.fl_other_input_fragment);
        // A rebuilt view shows the topics already loaded.
        userTopicListAdapter.addAll(topics);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(userTopicListAdapter);
        animAdapter.setAbsListView(ptrTopicList.getRefreshableView());
        ptrTopicList.getRefreshableView().setAdapter(animAdapter);
        // parseDP(0) gives 0 pixels, so rows sit with no divider.
        ptrTopicList.getRefreshableView().setDividerHeight(parseDP(0));
        ptrTopicList.getRefreshableView().setVerticalScrollBarEnabled(false);
        ptrTopicList.setOnScrollListener(this);
        ptrTopicList.setOnRefreshListener(this);

        // The test is strictly greater than one page: with exactly DEFAULT_LIMIT topics the footer
        // is not added here, only by a pull refresh.
        if (topics.size() > Constants.DEFAULT_LIMIT && !isFooterAdded) {
            ptrTopicList.getRefreshableView().addFooterView(topicListFooter);
            isFooterAdded = true;
        }
    }

    public void getTopics(String userId) {
        // Only the caller that flips the gate from true to false sends a request; any other caller
        // returns at once.
        if (canLoadMore.compareAndSet(true, false)) {
            // Captured so both callbacks can tell whether a refresh ran while the request was
            // pending.
            final int refresh = refreshCount;
            // The offset is the count of full pages kept so far. After two full pages the next
            // request starts at 2 × DEFAULT_LIMIT. A short page ends the paging, so the rows it
            // adds to `topics` move no later offset.
            TopicNetwork.getInstance().getOtherAccountTopics(userId, null, topics.size(), Constants.DEFAULT_LIMIT, new Callback<List<Topic>>() {
                // The parameter topics shadows the field, so topics.size() below is the size of
                // the page just received, not of the kept list.
                @Override
                public void success(List<Topic> topics, Response response) {
                    if (refresh != refreshCount) return;
                    EventBus.getDefault().post(new GetTopicsEvent(topics, GetTopicsEvent.EVENT_SENDER_OTHER_TOPIC_LIST));
                    loadingDialog.dismiss();
                    // onEvent completes the refresh for non-empty pages but not for an empty one,
                    // so the empty case is closed here.
                    if (topics.size() == 0) {
                        ptrTopicList.onRefreshComplete();
                    }
                }

                // Failure leaves canLoadMore false, so scrolling starts no new request until a
                // pull refresh reopens the gate.
                @Override
                public void failure(RetrofitError error) {
                    if (refresh != refreshCount) return;
                    loadingDialog.dismiss();
                    ptrTopicList.onRefreshComplete();
                    ErrorUtils.Failure(getActivity(), error);
                    // With less than one page shown, the footer is taken off.
                    if (userTopicListAdapter.topics.size() < Constants.DEFAULT_LIMIT && isFooterAdded) {
                        ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
                        isFooterAdded = false;
                    }
                }
            });
        }
    }

    /**
     * Empty page: the end is reached and nothing is added. Short page: its items are shown and
     * kept, but the gate stays closed. Full page: it is kept for the offset and the gate reopens.
     */
    public void onEvent(GetTopicsEvent e) {
        // Other lists post the same event type; only answers to this fragment's own requests are
        // handled.
        if (e.eventSender != GetTopicsEvent.EVENT_SENDER_OTHER_TOPIC_LIST) return;
        if (e.topics.size() == 0) {
            hideFooter();
        } else if (e.topics.size() < Constants.DEFAULT_LIMIT) {
            hideFooter();
            topics.addAll(e.topics);
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
        } else {
            topics.addAll(e.topics);
            userTopicListAdapter.addAll(e.topics);
            ptrTopicList.onRefreshComplete();
            canLoadMore.compareAndSet(false, true);
        }
        // The placeholder image depends on the adapter's count, so it shows only when nothing at
        // all is loaded, e.g. after an empty first page.
        if (userTopicListAdapter.getCount() == 0) {
            ivNoTopics.setImageResource(R.drawable.bg_user_part_no_topic);
            ivNoTopics.setVisibility(View.VISIBLE);
        } else {
            ivNoTopics.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the gate until the next refresh. The toast shows only when a footer was attached, so
     * reaching the end again does not repeat it.
     */
    private void hideFooter() {
        canLoadMore.set(false);
        if (isFooterAdded) {
            ptrTopicList.getRefreshableView().removeFooterView(topicListFooter);
            isFooterAdded = false;
            ToastUtils.showMessage(getActivity(), "话题已全部加载！");
        }
    }

    @Override
    public void onRefresh(final PullToRefreshBase refreshView) {
        // The label shows when this refresh ran, in the short localized date and time form.
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        //避免重复添加footer
        if (!isFooterAdded) {
            ptrTopicList.getRefreshableView().addFooterView(topicListFooter);
            isFooterAdded = true;
        }
        // Order matters: the count is bumped first, the lists are emptied so the next offset is 0,
        // and the gate is forced open so getTopics sends even if an older request still holds it.
        refreshCount++;
        topics.clear();
        userTopicListAdapter.clear();
        canLoadMore.set(true);
        getTopics(otherUser.id);
    }

    /****************************************************************************
     * scrollListener: 监听滚动状态
     ***************************************************************************/
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any drag or fling posts a ScrollEvent for other subscribers; the idle state posts
        // nothing.
        if (scrollState != SCROLL_STATE_IDLE) {
            eventBus.post(new ScrollEvent());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback while the last row is visible; getTopics' compareAndSet
        // still blocks a second request if two callbacks pass this check.
        if (firstVisibleItem + visibleItemCount == totalItemCount && canLoadMore.get()) {
            getTopics(otherUser.id);
        }
    }

    /****************************************************************************
     * methods for lifecycle and other things
     ***************************************************************************/
    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no page event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (userTopicListAdapter != null) {
            userTopicListAdapter.finalize();
        }
        super.onDestroy();
    }

    /**
     * Converts dp to pixels with the screen density: at density 2.0, 8 dp gives 16 px; the int
     * cast drops any fraction.
     */
    public int parseDP(int dpValue) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }
}
