/*
 * Builds the screen for writing a new topic in a forum: text, images, an optional tag and an
 * optional place, sent together by TopicNetwork.postTopic from the action bar's publish button.
 * Images arrive as URLs from a photo picker result, from an ImageUploadDone event or from the
 * starting intent's "urls". Each URL goes into two lists: attachment, the URLs sent to the server,
 * and attachmentImages, the grid's model. addImage keeps an "add_image_holder" entry at the end of
 * the grid's model. The tag and place screens replace this fragment on the back stack, and on
 * return initViews runs again and reads the static tag and address to fill the labels.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.PhotoActivity2_;
import com.sohu.kuaizhan.community.adapter.AddImageAdapter;
import com.sohu.kuaizhan.community.event.AddImageEvent;
import com.sohu.kuaizhan.community.event.ImageUploadDone;
import com.sohu.kuaizhan.community.event.PublishSuccess;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.listener.ActionBarTouchListener;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_publish)
public class PublishFragment extends BaseFragment implements View.OnClickListener {
    @ViewById(R.id.grid_add_image)
    GridView addedImage;
    @ViewById(R.id.tv_topic_publish_add_geo_address)
    TextView tvAddGeoAddress;
    @ViewById(R.id.tv_topic_publish_add_tag)
    TextView tvAddTag;
    @ViewById(R.id.et_topic_publish_content)
    EditText etContent;
    @ViewById(R.id.tv_topic_publish_tag)
    static TextView tvTag;
    EventBus eventBus;

    Forum currentForum;
    AddImageAdapter adapter;
    ActionBar actionBar;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Model for the image grid: as built here, one entry per image URL plus the trailing holder,
     * so its size is the image count plus one.
     */
    List<Attachment> attachmentImages;
    Forum forum;
    InputMethodManager inputMethodManager;
    TextView actionbarTitle;
    LoadingDialog loadingDialog;
    TopicTagFragment_ topicTagFragment_;
    ArrayList<String> urls;
    TextView menuPublish;
    /**
     * Static, so these outlive the view and the fragment; onCreate resets both to null, and
     * initViews reads them each time the view is built.
     */
    public static Map<String, String> address;
    public static Tag tag;

    /**
     * Sent with the post; when no tag is chosen it stays null and goes out as a one-element array
     * holding null.
     */
    String tagID;
    String geoAddress;
    /**
     * Both stay 0.0 when no place is chosen, and geoAddress then stays null.
     */
    double geoLongitude;
    double geoLatitude;
    /**
     * URLs sent as the topic's attachments; the publish button checks this list's size, not the
     * grid's.
     */
    List<String> attachment = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();
        eventBus.register(this);

        forum = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("forum"));
        urls = getActivity().getIntent().getStringArrayListExtra("urls");
        actionBar = getActivity().getActionBar();
        fragmentManager = getFragmentManager();
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Made once and reused for each visit to the tag list; toTopicTagList only resets its
        // arguments.
        topicTagFragment_ = new TopicTagFragment_();
        attachmentImages = new ArrayList<Attachment>();
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        attachmentImages.add(attachmentHolder);
        loadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a post is being sent; only the post
        // callbacks dismiss it.
        loadingDialog.getDialog().setCancelable(false);

        currentForum = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("forum_id"));
        // Clears choices left from an earlier publish screen, since the static fields outlive any
        // one fragment.
        tag = null;
        address = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the grid's adapter can be changed
     * here even when the event was posted from a worker thread.
     */
    public void onEventMainThread(ImageUploadDone e) {
            addImage(e.urls);
    }

    @AfterViews
    public void initViews() {
        initActionBar();
        // A rebuilt view gets a new adapter over the same lists, so images already added are shown
        // again.
        adapter = new AddImageAdapter(getActivity(), addedImage, attachmentImages, attachment);
        addedImage.setAdapter(adapter);
        setListener();
        // Both labels are reset and then refilled from tag and address on every build of the view.
        tvTag.setText("");
        tvAddGeoAddress.setText("");
        if (null != tag) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(tag.title);
            tagID = tag.tagId;
        } else {
            tvTag.setVisibility(View.GONE);
        }
        if (null != address) {
            tvAddGeoAddress.setText(address.get("title"));
            geoAddress = address.get("title");
            // address must hold "lng" and "lat" as decimal strings; a missing or malformed value
            // makes Double.valueOf throw.
            geoLongitude = Double.valueOf(address.get("lng"));
            geoLatitude = Double.valueOf(address.get("lat"));
        } else {
            tvAddGeoAddress.setText("添加位置");
        }
        if (null != urls && urls.size() > 0) {
            addImage(urls);
            // Added once: the view is rebuilt when the user comes back from the tag or place list.
            urls = null;
        }
    }

    public void setListener() {
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger in the text box calls removeDeleter on the grid's adapter;
                // returning false leaves the touch to the EditText so it still takes focus and
                // places the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    adapter.removeDeleter();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        tvAddGeoAddress.setOnClickListener(this);
        tvAddTag.setOnClickListener(this);
    }

    public void initActionBar() {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionbarLeft = getActivity().getLayoutInflater().inflate(R.layout.actionbar_backward_title, null);
        actionbarTitle = (TextView) actionbarLeft.findViewById(R.id.tv_forum_activity_actionbar_title);
        actionbarTitle.setText("发表主题");
        actionbarTitle.setOnTouchListener(new ActionBarTouchListener(getActivity(), R.color.white, R.color.white_half));
        // Clicks on this custom view reach onClick, whose case for
        // R.id.ll_actionbar_backward_title goes back.
        actionbarLeft.setOnClickListener(this);
        actionBar.setCustomView(actionbarLeft);
        // Needed for onCreateOptionsMenu to be called, which is where the publish button is set
        // up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);
        // The publish button is the first menu item's action view, so its clicks go to this
        // listener rather than onOptionsItemSelected.
        menuPublish = (TextView) menu.getItem(0).getActionView().findViewById(R.id.actionbar_menu_text);
        menuPublish.setText("发表");
        menuPublish.setTextColor(getResources().getColor(R.color.white));
        menuPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A post needs text or at least one image: empty text with three images passes,
                // while ten attachments are refused by the next check.
                if (etContent.getText().toString().isEmpty() && attachment.size() == 0) {
                    ToastUtils.showMessage(getActivity(), "内容不能为空");
                } else if (attachment.size() > 9) {
                    ToastUtils.showMessage(getActivity(), "单次最多上传9张");
                } else {
                    loadingDialog.show();
                    // forum comes from the starting intent's "forum" extra; if that extra is
                    // absent, forum is null and this line throws.
                    TopicNetwork.getInstance().postTopic(forum.id, new String[]{tagID},
                            null, etContent.getText().toString(),
                            attachment.toArray(new String[0]), geoLongitude, geoLatitude, geoAddress, null,
                            new Callback<Topic>() {

                                @Override
                                public void success(Topic topic, Response response) {
                                    // PublishSuccess is posted to other subscribers before the
                                    // back press closes the screen.
                                    eventBus.post(new PublishSuccess());
                                    ToastUtils.showMessage(getActivity(), "发表成功");
                                    loadingDialog.dismiss();
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the screen stays open with its text and images,
                                    // so the user can press publish again.
                                    ErrorUtils.Failure(getActivity(), error);
                                    loadingDialog.dismiss();
                                }

                            });
                }

            }

        });

    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any of the three targets is handled.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.ll_actionbar_backward_title:
                getActivity().onBackPressed();
                break;
            case R.id.tv_topic_publish_add_geo_address:
                toGeoAddressList(view);
                break;
            case R.id.tv_topic_publish_add_tag:
                toTopicTagList(view);
                break;
        }
    }

    @SuppressWarnings("unused")
    void toAddImage() {
        // attachmentImages counts the holder too, so 10 means nine images: nine images plus the
        // holder stop the picker from opening.
        if (attachmentImages.size() >= 10) {
            ToastUtils.showMessage(getActivity(), "单次最多上传9张");
        } else {
            Intent intent = new Intent(getActivity(), PhotoActivity2_.class);
            adapter.showDeleter();
            // The request code must match @OnActivityResult below.
            startActivityForResult(intent, Constants.CHOOSE_IMAGE);
        }
    }

    @SuppressWarnings("unused")
    @OnActivityResult(Constants.CHOOSE_IMAGE)
    protected void onGetPhotoResult(int resultCode, Intent result) {
        // A cancelled pick returns without changing either list.
        if (resultCode == Activity.RESULT_OK) {
            String url = result.getStringExtra("url");
            String file = result.getStringExtra("file");
            addImage(url,file);
        }
    }

    public void addImage(String url, String file) {
        // The holder is taken off the end, the new image appended and a new holder added back, so
        // [A, holder] becomes [A, B, holder].
        if (attachmentImages.size() != 0) {
            attachmentImages.remove(attachmentImages.size() - 1);
        }
        attachment.add(url);
        Attachment attachmentImage = new Attachment();
        attachmentImage.url = url;
        attachmentImages.add(attachmentImage);
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        attachmentImages.add(attachmentHolder);
        adapter.notifyDataSetChanged();
    }

    /**
     * Batch form of the same step; it does not check the nine-image limit, which only the publish
     * button enforces here.
     */
    public void addImage(ArrayList<String> urls) {
        if (attachmentImages.size() != 0) {
            attachmentImages.remove(attachmentImages.size() - 1);
        }
        // A null list throws here; an empty list only replaces the holder with a new one.
        for(String url : urls) {
            attachment.add(url);
            Attachment attachmentImage = new Attachment();
            attachmentImage.url = url;
            attachmentImages.add(attachmentImage);
        }
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        attachmentImages.add(attachmentHolder);
        adapter.notifyDataSetChanged();
    }

    public void toTopicTagList(View view) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Added to the back stack, so Back brings this fragment back and reruns initViews; the
        // forum goes to the tag list under "forum_id".
        fragmentTransaction.addToBackStack("PublishFragment");
        Bundle tagListArgs = new Bundle();
        tagListArgs.putParcelable("forum_id", Parcels.wrap(forum));
        topicTagFragment_.setArguments(tagListArgs);
        fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        fragmentTransaction.replace(R.id.ll_activity_editor, topicTagFragment_, "topicTagFragment");
        fragmentTransaction.commit();
        // The title changes for the tag list; initViews sets the publish title again when this
        // fragment returns.
        actionbarTitle.setText("选择标签");
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void toGeoAddressList(View view) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack("PublishFragment");
        fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // Unlike the tag list, the place list gets a new fragment on each visit.
        fragmentTransaction.replace(R.id.ll_activity_editor, new GeoAddressFragment_(), "geoAddressFragment");
        fragmentTransaction.commit();
        actionbarTitle.setText("选择地址");
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * An AddImageEvent opens the picker through toAddImage, so the nine-image check applies; plain
     * onEvent runs on whichever thread posted the event.
     */
    public void onEvent(AddImageEvent event) {
        toAddImage();
    }


}
