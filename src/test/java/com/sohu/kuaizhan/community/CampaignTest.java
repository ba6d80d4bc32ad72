/*
 * Drives the campaign screen and the screens it opens: reaching a campaign from the forum list,
 * signing up and cancelling, the participant grid and full list, the map, comments with replies,
 * paging and pulls, and the screen being left mid-load. Some tests open the screen through
 * openCampaign and put data on the server with http calls made as other members. Others build
 * CampaignActivity from an intent and feed it GetCampaignEvent with a Topic from topic(...), so
 * dates and attachments can be set freely. The last tests build the custom grids and image views
 * in code.
 */
package com.sohu.kuaizhan.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sohu.kuaizhan.community.activity.CampaignActivity;
import com.sohu.kuaizhan.community.activity.CampaignDetailActivity;
import com.sohu.kuaizhan.community.activity.GeoAddressActivity;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.ParticipantsActivity;
import com.sohu.kuaizhan.community.activity.UserActivity_;
import com.sohu.kuaizhan.community.adapter.CampaignCommentListAdapter;
import com.sohu.kuaizhan.community.adapter.CampaignParticipantsAdapter;
import com.sohu.kuaizhan.community.adapter.ParticipantsListAdapter;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.event.GetCampaignEvent;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.CurrentUser;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.ForumNetwork;
import com.sohu.kuaizhan.community.view.ExpandableParticipantsGridLayout;
import com.sohu.kuaizhan.community.view.BackgroundColorImageView;
import com.sohu.kuaizhan.community.view.ExpandableGridLayout;
import com.sohu.kuaizhan.community.view.ExpandableLinearLayout;
import com.sohu.kuaizhan.community.view.HorizontalAttachmentView;
import com.sohu.kuaizhan.community.view.ImageGallery;
import com.sohu.kuaizhan.community.view.RatioImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 1 to 4: a campaign, signing up for it, all its participants, its place on a map. */
public class CampaignTest extends AppCase {

    /**
     * Must equal the seed topic's title exactly, since topicId finds the campaign by it and
     * openCampaign taps the row showing it.
     */
    static final String TITLE = "周末线下聚会";

    String forumId, campaignId;

    /**
     * JUnit runs AppCase.freshState first, so these ids are read from the freshly reset server.
     */
    @Before
    public void findCampaign() throws Exception {
        forumId = forumId("闲聊灌水");
        campaignId = topicId(TITLE);
    }

    @After
    public void realServices() throws Exception {
        // Some tests here call ForumTest.slow, and this runs after every test whether or not it
        // did.
        ForumTest.online();
    }

    /** A user who signed in before: the forum list, 闲聊灌水, then the campaign's row. */
    Activity openCampaign(String token) throws Exception {
        Activity main = startSignedIn(token);
        // The forum's row is found by its title and clicked through its R.id.content ancestor; the
        // campaign's row is clicked through campaign_item_container.
        tapRow(main, "闲聊灌水", R.id.content);
        Activity forum = next(main);
        tapRow(forum, TITLE, R.id.campaign_item_container);
        Activity campaign = next(forum);
        assertEquals(CampaignActivity.class, campaign.getClass());
        // Details arrive after the screen opens, so an empty title means they have not come yet.
        waitFor(() -> text(campaign, R.id.campaign_tv_title).length() > 0);
        return campaign;
    }

    String member(String mobile) throws Exception {
        String token = register(mobile, "secret");
        // The PUT with an empty form joins the forum, so this user can sign up without the join
        // prompt that signUpThenCancel goes through.
        http("PUT", API + "/forums/" + forumId + "/users", "", token);
        return token;
    }

    JsonArray participants() throws Exception {
        // Read with no token, so the count is the server's own, whoever is signed in.
        return http("GET", API + "/topics/" + campaignId + "/participations", null, null).getAsJsonArray();
    }

    @Test
    public void campaignShowsItsDetailsAndShares() throws Exception {
        Activity campaign = openCampaign(member("13900000001"));
        // The address ends in "km" only once the distance is added, so this waits for the location
        // fix.
        waitFor(() -> text(campaign, R.id.campaign_tv_address).endsWith("km"));
        assertEquals(TITLE, text(campaign, R.id.campaign_tv_title));
        // The start shows year, month, day and time; the end shows only month, day and time, with
        // "  ~  " between them.
        assertTrue(text(campaign, R.id.campaign_tv_time).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d  ~  \\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        // from the stand-in fix in Zhongguancun to Tian'anmen, about 10.9 km
        assertEquals("北京市东城区天安门广场 10km", text(campaign, R.id.campaign_tv_address));
        assertEquals("本周末在公园组织一次线下聚会，欢迎报名参加。", text(campaign, R.id.campaign_tv_detail_content));
        assertEquals("我要报名", text(campaign, R.id.campaign_tv_member));
        waitFor(() -> campaign.findViewById(R.id.campaign_iv_no_comments).getVisibility() == View.VISIBLE);

        // The overflow menu's first entry opens the share dialog. Its iv_share_dialog_qq icon
        // shares, and the link handed to CommunityApplication.getTencent() is the topic's page on
        // the site.
        campaign.getWindow().getDecorView().findViewById(R.id.topic_detail_extend).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = popup.getContentView().findViewById(R.id.lv_menu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_dialog_qq).performClick();
        idle();
        assertEquals("http://club.site.example/topic/" + campaignId,
                CommunityApplication.getTencent().lastShareParams.getString("targetUrl"));
    }

    @Test
    public void signUpThenCancel() throws Exception {
        Activity campaign = openCampaign(register("13900000001", "secret"));
        // not a member of the forum yet: the join prompt comes first
        click(campaign, R.id.campaign_tv_member);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_join_ok).performClick();
        waitFor(() -> ShadowToast.showedToast("加入成功"));
        // Joining the forum does not sign the user up, so the list stays empty until the second
        // tap.
        assertEquals(0, participants().size());

        click(campaign, R.id.campaign_tv_member);
        waitFor(() -> text(campaign, R.id.campaign_iv_participants_text).equals("参与者(1)"));
        assertEquals("我已报名", text(campaign, R.id.campaign_tv_member));
        assertTrue(ShadowToast.showedToast("您已经报名成功"));
        assertEquals(1, ((ViewGroup) campaign.findViewById(R.id.campaign_iv_participants)).getChildCount());
        // Nicks here carry the mobile's last four digits, so 13900000001 shows as 用户0001.
        assertEquals("用户0001", participants().get(0).getAsJsonObject().get("nick").getAsString());

        click(campaign, R.id.campaign_tv_member);
        // The third tap asks for confirmation, and the positive button cancels. With no
        // participants left, the whole section is hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> campaign.findViewById(R.id.campaign_ll_participants).getVisibility() == View.GONE);
        assertEquals("我要报名", text(campaign, R.id.campaign_tv_member));
        assertTrue(ShadowToast.showedToast("您已经取消报名！"));
        assertEquals(0, participants().size());
    }

    @Test
    public void allParticipantsBehindTheMoreCell() throws Exception {
        // i from 0 to 5 gives mobiles 13900000100 to 13900000105, each a member who signs up
        // through the API before the screen opens.
        for (int i = 0; i < 6; i++) http("PUT", API + "/topics/" + campaignId + "/participations", "", member("1390000010" + i));
        Activity campaign = openCampaign(member("13900000001"));
        ViewGroup grid = campaign.findViewById(R.id.campaign_iv_participants);
        waitFor(() -> grid.getChildCount() == 6);
        // six fit: no "more" cell, the sixth avatar opens its user
        grid.getChildAt(5).findViewById(R.id.iv_topic_campaign_user_logo).performClick();
        assertEquals(UserActivity_.class, next(campaign).getClass());

        // A seventh sign-up no longer fits: after the pull the grid holds seven cells, and the
        // seventh opens the full list instead of a user.
        http("PUT", API + "/topics/" + campaignId + "/participations", "", member("13900000107"));
        ((PullToRefreshScrollView) campaign.findViewById(R.id.ptr_event_scroll)).setRefreshing();
        waitFor(() -> text(campaign, R.id.campaign_iv_participants_text).equals("参与者(7)"));
        assertEquals(7, grid.getChildCount());
        grid.getChildAt(6).findViewById(R.id.iv_topic_campaign_user_logo).performClick();
        Activity all = next(campaign);
        assertEquals(ParticipantsActivity.class, all.getClass());
        ListView list = all.findViewById(R.id.lv_participants);
        // The list fills asynchronously, and idle then lets it lay out its rows before they are
        // read.
        waitFor(() -> list.getAdapter().getCount() == 7);
        idle();
        // these members have no sex set (like the seed's imported ones): their rows still show
        assertEquals("用户0100", ((TextView) list.getChildAt(0).findViewById(R.id.campaign_participant_name)).getText().toString());
        // The earliest sign-up, 13900000100, comes first, so the row tapped next, at index 1, is
        // 用户0101.
        assertEquals("用户0100", ((User) list.getItemAtPosition(0)).nick);
        list.getChildAt(1).performClick();
        Activity user = next(all);
        assertEquals(UserActivity_.class, user.getClass());
        // The tapped user travels as a Parceler-wrapped "user" extra.
        assertEquals("用户0101", ((User) Parcels.unwrap(user.getIntent().getParcelableExtra("user"))).nick);

        // emptied, the list and the grid of seven count no rows
        ((ParticipantsListAdapter) list.getAdapter()).clear();
        // Measuring and laying out again at the list's current size makes it rebuild its rows from
        // the emptied adapter.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(0, list.getChildCount());
        CampaignParticipantsAdapter cells = (CampaignParticipantsAdapter) ((ExpandableParticipantsGridLayout) grid).getAdapter();
        cells.clear();
        assertEquals(0, cells.getCount());
    }

    @Test
    public void campaignPlaceOnAMap() throws Exception {
        Activity campaign = openCampaign(member("13900000001"));
        // The look link shows only once the campaign's details have come.
        waitFor(() -> campaign.findViewById(R.id.campaign_tv_address_look).getVisibility() == View.VISIBLE);
        click(campaign, R.id.campaign_tv_address_look);
        Activity map = next(campaign);
        assertEquals(GeoAddressActivity.class, map.getClass());
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The map centres on the campaign's point at zoom 18 with a marker there; target, zoom and
        // overlays are read straight off the map object.
        assertEquals(39.909, baidu.target.latitude, 1e-4);
        assertEquals(116.397, baidu.target.longitude, 1e-4);
        assertEquals(18, baidu.zoom, 0);
        assertEquals(39.909, ((MarkerOptions) baidu.overlays.get(0)).position.latitude, 1e-4);
    }

    @Test
    public void commentReplyRefreshAndPages() throws Exception {
        String other = member("13900000002");
        // Thirty comments, c0 to c29, come from another member. With the reply below there are 31,
        // and the first page shows 30, so c0 arrives only with the next page.
        for (int i = 0; i < 30; i++) http("POST", API + "/topics/" + campaignId + "/comments", "content=c" + i, other);
        Activity campaign = openCampaign(member("13900000001"));
        ViewGroup list = campaign.findViewById(R.id.campaign_comment_list);
        waitFor(() -> list.getChildCount() == 30);

        // the newest comment is on top; reply to it through its reply icon and the input bar
        list.getChildAt(0).findViewById(R.id.iv_topic_comment_icon).performClick();
        // Lets the tap on the reply icon finish before typing, so the send carries c29 as the
        // parent.
        idle();
        type(campaign, R.id.et_input_area, "我也去");
        click(campaign, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        waitFor(() -> list.getChildCount() == 30 && findText(list.getChildAt(0), "我也去") != null);
        assertEquals("c29", ((TextView) list.getChildAt(0).findViewById(R.id.tv_topic_comment_quote_content)).getText().toString());
        // limit=1 returns the newest comment, which is the reply itself, with its parent.
        JsonObject reply = http("GET", API + "/topics/" + campaignId + "/comments?limit=1", null, other).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("我也去", reply.get("content").getAsString());
        assertEquals("c29", reply.getAsJsonObject("parent").get("content").getAsString());

        // the rest comes as the page is scrolled to its bottom
        ScrollView scroll = ((PullToRefreshScrollView) campaign.findViewById(R.id.ptr_event_scroll)).getRefreshableView();
        idle();
        // Scrolling to the content's full height reaches the bottom, which asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> list.getChildCount() == 31);
        assertTrue(findText(list.getChildAt(30), "c0") != null);

        // another user's comment arrives with a pull
        http("POST", API + "/topics/" + campaignId + "/comments", "content=" + enc("新来的"), other);
        ((PullToRefreshScrollView) campaign.findViewById(R.id.ptr_event_scroll)).setRefreshing();
        waitFor(() -> findText(list.getChildAt(0), "新来的") != null);
        assertEquals(30, list.getChildCount());

        // an adapter given its list takes the input bar, and what is typed there is posted
        Forum joined = new Forum();
        // A Forum with a non-null currentUser is passed as the joined forum. The container id
        // tells the adapter where the input bar is.
        joined.currentUser = new CurrentUser();
        new CampaignCommentListAdapter(campaign, campaignId, joined, new ArrayList<Comment>(), R.id.campaign_fl_comment_input_fragment);
        idle();
        // Clears earlier toasts so the "发送成功" from the first send cannot satisfy the wait below.
        ShadowToast.reset();
        type(campaign, R.id.et_input_area, "列表里发的");
        click(campaign, R.id.bt_send);
        waitFor(() -> ShadowToast.showedToast("发送成功"));
        assertEquals("列表里发的", http("GET", API + "/topics/" + campaignId + "/comments?limit=1", null, other)
                .getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
    }

    /** The text is cut at 140 characters and links to all of it; the first picture is the cover, the rest open full size. */
    @Test
    public void fullTextAndPicturesOpenTheirScreens() throws Exception {
        Activity campaign = startCampaignScreen();
        StringBuilder content = new StringBuilder();
        // Each part is 8 characters for i below 10 and 9 after that, 215 in all, well past the
        // 140-character cut.
        for (int i = 0; i < 25; i++) content.append("第").append(i).append("段说明文字。");
        Topic t = topic(3, 4);
        t.content = content.toString();
        // The first of three pictures is the cover, so the grid below holds two: p1 and p2.
        for (String name : new String[]{"cover", "p1", "p2"}) {
            Attachment a = new Attachment();
            a.url = "http://club.site.example/files/" + name + ".jpg";
            t.attachments.add(a);
        }
        ((CampaignActivity) campaign).onEvent(new GetCampaignEvent(t));

        ViewGroup pictures = campaign.findViewById(R.id.campaign_gl_pictures);
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.campaign_ll_pictures).getVisibility());
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).findViewById(R.id.campaign_pic_item).performClick();
        Activity browser = next(campaign);
        assertEquals(ImagesBrowserActivity_.class, browser.getClass());
        // Tapping the grid's second cell, p2, gives position 1, and the list passed on starts at
        // p1, so the cover is left out of it.
        assertEquals(1, browser.getIntent().getLongExtra("currentTopicAttachmentPosition", -1));
        List<Attachment> shown = Parcels.unwrap(browser.getIntent().getParcelableExtra("topicAttachmentImages"));
        assertEquals("http://club.site.example/files/p2.jpg", shown.get(1).url);

        assertEquals(t.content.substring(0, 140) + "…", text(campaign, R.id.campaign_tv_detail_content));
        click(campaign, R.id.campaign_tv_detail_content_look);
        Activity detail = next(campaign);
        assertEquals(CampaignDetailActivity.class, detail.getClass());
        // The detail screen shows the text uncut and the address without a distance.
        assertEquals(t.content, text(detail, R.id.campaign_detail_content));
        assertEquals("北京市东城区天安门广场", text(detail, R.id.campaign_detail_address));
        click(detail, R.id.campaign_address_look);
        assertEquals(GeoAddressActivity.class, next(detail).getClass());
    }

    /** The sign-up button follows the campaign's dates and the user's sign-up. */
    @Test
    public void buttonFollowsTheDates() throws Exception {
        CampaignActivity campaign = (CampaignActivity) startCampaignScreen();
        TextView button = campaign.findViewById(R.id.campaign_tv_member);

        // topic(3, 4) starts in three days with no sign-up, so the button offers sign-up. The same
        // kind of future campaign with isParticipated set shows as signed up and stays clickable
        // for cancelling.
        campaign.onEvent(new GetCampaignEvent(topic(3, 4)));
        assertEquals("我要报名", button.getText().toString());
        Topic signedUp = topic(1, 2);
        signedUp.isParticipated = true;
        campaign.onEvent(new GetCampaignEvent(signedUp));
        assertEquals("我已报名", button.getText().toString());
        assertTrue(button.isClickable());

        // A campaign that started yesterday and ends tomorrow counts as running. Running and ended
        // campaigns both lock the button.
        campaign.onEvent(new GetCampaignEvent(topic(-1, 1)));
        assertEquals("进行中", button.getText().toString());
        assertFalse(button.isClickable());

        campaign.onEvent(new GetCampaignEvent(topic(-3, -2)));
        assertEquals("活动结束", button.getText().toString());
        assertFalse(button.isClickable());
    }

    /** Left (the home key) while loading or refreshing: the screen finishes both when it shows again. */
    @Test
    public void leftWhileLoadingItFinishesOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class)
                .putExtra("topic", Parcels.wrap(topic(3, 4)));
        // ForumNetwork is slowed so the screen can be stopped before the forum comes back.
        ForumTest.slow(ForumNetwork.class);
        ActivityController<CampaignActivity> screen = Robolectric.buildActivity(CampaignActivity.class, intent).setup();
        CampaignActivity campaign = screen.get();
        screen.pause().stop(); // before its forum has come
        // Time passes while the screen is stopped, so the reply meant for it arrives while it is
        // away.
        runFor(1500);
        screen.restart().resume();
        waitFor(() -> text(campaign, R.id.campaign_tv_title).equals(TITLE));
        waitFor(() -> campaign.findViewById(R.id.campaign_iv_no_comments).getVisibility() == View.VISIBLE);

        String other = member("13900000002");
        http("POST", API + "/topics/" + campaignId + "/comments", "content=" + enc("走开时来的"), other);
        http("PUT", API + "/topics/" + campaignId + "/participations", "", other);
        PullToRefreshScrollView ptr = campaign.findViewById(R.id.ptr_event_scroll);
        // This time the screen leaves in the middle of a pull. On return the pull must be over,
        // and both the new comment and the new participant must show.
        ptr.setRefreshing();
        screen.pause().stop();
        runFor(1500);
        screen.restart().resume();
        idle();
        assertFalse(ForumTest.refreshing(ptr));
        assertNotNull(findText(campaign.findViewById(R.id.campaign_comment_list), "走开时来的"));
        assertEquals("参与者(1)", text(campaign, R.id.campaign_iv_participants_text));
    }

    /** Closed before the first location fix: the location client stops. */
    @Test
    public void closedBeforeTheFixItStopsLocating() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class)
                .putExtra("topic", Parcels.wrap(topic(3, 4)));
        ActivityController<CampaignActivity> screen = Robolectric.buildActivity(CampaignActivity.class, intent).setup();
        screen.get().onEvent(new GetCampaignEvent(topic(3, 4))); // asks for a fix
        screen.pause().stop().destroy();
        idle();
        // The client is private, so it is read by reflection from the destroyed instance.
        Field client = CampaignActivity.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        assertFalse(((LocationClient) client.get(screen.get())).isStarted());
    }

    /** Scrolled to its bottom before its forum has come: it loads as usual. */
    @Test
    public void bottomBeforeTheForum() throws Exception {
        ForumTest.slow(ForumNetwork.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class)
                .putExtra("topic", Parcels.wrap(topic(3, 4)));
        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        ScrollView scroll = ((PullToRefreshScrollView) campaign.findViewById(R.id.ptr_event_scroll)).getRefreshableView();
        idle();
        // Reaching the bottom asks for more comments before the forum is known, and the wait shows
        // the empty-comments state still comes.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> campaign.findViewById(R.id.campaign_iv_no_comments).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- widgets built in code

    @Test
    public void gridsBuiltInCodeShowTheirAdaptersItems() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.BaseAdapter items = new android.widget.ArrayAdapter<>(a,
                android.R.layout.simple_list_item_1, new String[]{"一", "二", "三", "四", "五"});
        ImageGallery gallery = new ImageGallery(a);
        gallery.setAdapter(items);
        ExpandableParticipantsGridLayout participants = new ExpandableParticipantsGridLayout(a);
        participants.setAdapter(items);
        ExpandableLinearLayout comments = new ExpandableLinearLayout(a);
        comments.setAdapter(items);
        ExpandableGridLayout grid = new ExpandableGridLayout(a);
        grid.setAdapter(items);
        for (ViewGroup g : new ViewGroup[]{gallery, participants, comments, grid}) assertEquals(5, g.getChildCount());
        assertEquals(3, gallery.getColumnCount());
    }

    @Test
    public void coverTintAndAttachmentRowKeepTheirShape() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RatioImageView cover = new RatioImageView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.widthAspect, "2").build());
        cover.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        cover.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        assertEquals(150, cover.getMeasuredHeight());

        HorizontalAttachmentView row = new HorizontalAttachmentView(a, Robolectric.buildAttributeSet().build());
        List<Attachment> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) pictures.add(new Attachment("/none/" + i + ".png"));
        row.setAdapter(new HorizontalAttachmentsAdapter(a, pictures));
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        row.layout(0, 0, 1000, row.getMeasuredHeight());
        // All three attachments stay on one line, each to the right of the one before.
        assertEquals(0, row.getChildAt(2).getTop());
        assertTrue(row.getChildAt(2).getLeft() > row.getChildAt(1).getLeft());

        BackgroundColorImageView icon = new BackgroundColorImageView(a, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/image_holder").build());
        assertTrue(icon.getBackground().getColorFilter() != null);
        icon.closeFilter();
        assertEquals(null, icon.getBackground().getColorFilter());
    }

    Activity startCampaignScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignActivity.class)
                .putExtra("topic", Parcels.wrap(topic(3, 4)));
        // Built straight from an intent carrying topic(3, 4), without going through the forum
        // list.
        Activity campaign = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        waitFor(() -> text(campaign, R.id.campaign_tv_title).length() > 0);
        return campaign;
    }

    /** The seed's campaign as the server gives it, with its dates moved to these day offsets. */
    Topic topic(int startInDays, int endInDays) {
        // Only fields the screen reads are set. geo holds longitude, then latitude, matching the
        // map's 116.397 and 39.909.
        Topic t = new Topic();
        t.id = campaignId;
        t.forumId = forumId;
        t.title = TITLE;
        t.content = "本周末在公园组织一次线下聚会，欢迎报名参加。";
        t.geo = new float[]{116.397f, 39.909f};
        t.geoAddress = "北京市东城区天安门广场";
        t.attachments = new ArrayList<Attachment>();
        // 86400000 ms is one day; as an int, the product would overflow from 25 days on. topic(-1,
        // 1) runs from yesterday to tomorrow at the current time of day.
        t.startTime = new Date(System.currentTimeMillis() + startInDays * 86400000L);
        t.endTime = new Date(System.currentTimeMillis() + endInDays * 86400000L);
        return t;
    }
}
