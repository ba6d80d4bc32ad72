/*
 * Lets the user compose a picture post that replies to the topic passed in the launching intent.
 * Image URLs arrive by three paths: the intent's "urls" list once views exist, ImageUploadDone
 * events, and the photo picker result. Each path goes through addImage, which appends to
 * mAttachment and keeps a placeholder cell last in the grid list. The adapter is also given
 * mAttachment. The publish menu item checks that mAttachment holds 1 to 9 URLs and sends them with
 * the text as a comment. On success it posts PublishSuccess and leaves the screen.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.CommentNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_publish_pic_show)
public class PublishPicShowFragment extends BaseFragment implements View.OnClickListener {

    @ViewById(R.id.et_topic_publish_content)
    EditText mEtContent;
    @ViewById(R.id.grid_add_image)
    GridView mAddedImage;

    EventBus mEventBus;
    FragmentManager mFragmentManager;
    AddImageAdapter mAdapter;
    /**
     * Backing list for the grid. After onCreate and after every addImage call, its last entry is
     * the placeholder whose url is "add_image_holder", so its size is the image count plus one.
     */
    List<Attachment> mAttachmentImages;
    LoadingDialog mLoadingDialog;
    ActionBar mActionBar;

    TopicTagFragment_ mTopicTagFragment_;

    TextView mActionbarTitle;
    TextView mMenuPublish;

    InputMethodManager mInputMethodManager;
    /**
     * Null when the launching intent carries no "urls" extra; initViews checks for this before
     * using it.
     */
    ArrayList<String> mUrls;
    /**
     * Plain URL list without the placeholder, so its size is the real image count. The publish
     * checks read this size, and the posted array is built from it.
     */
    List<String> mAttachment = new ArrayList<>();

    /**
     * Topic unwrapped from the intent; only its id is used, as the target of the posted comment.
     */
    Topic mPicShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroy, so the upload and add-image handlers are
        // live for the fragment's whole lifetime.
        mEventBus.register(this);

        mUrls = getActivity().getIntent().getStringArrayListExtra("urls");
        mPicShow = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("pic_show"));

        mActionBar = getActivity().getActionBar();
        mFragmentManager = getFragmentManager();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        mTopicTagFragment_ = new TopicTagFragment_();

        // add holder image
        mAttachmentImages = new ArrayList<Attachment>();
        // The placeholder is seeded before any view exists, so the grid shows an add cell even
        // when no image has been chosen yet.
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        mAttachmentImages.add(attachmentHolder);

        mLoadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a post is in flight. Both the
        // success and failure callbacks dismiss it.
        mLoadingDialog.getDialog().setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到图片上传成功消息
     */
    public void onEventMainThread(ImageUploadDone e) {
        // ImageUploadDone carries a list of URLs and goes through the batch addImage. The
        // main-thread delivery matters because addImage notifies the adapter.
        addImage(e.urls);
    }

    @AfterViews
    public void initViews() {
        initActionBar();
        // The adapter must exist before any addImage call, because addImage ends with
        // mAdapter.notifyDataSetChanged().
        mAdapter = new AddImageAdapter(getActivity(), mAddedImage, mAttachmentImages, mAttachment);
        mAddedImage.setAdapter(mAdapter);

        setListener();

        // The intent URLs are added here rather than in onCreate, because mAdapter is still null
        // in onCreate.
        if (mUrls != null && mUrls.size() > 0) addImage(mUrls);
    }

    /**
     * set listener for viewgroup
     */
    public void setListener() {

        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger on the text box hides the per-image delete markers. Returning
                // false lets the EditText still handle the touch, for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mAdapter.removeDeleter();
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    public void initActionBar() {
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        View actionbarLeft = getActivity().getLayoutInflater().inflate(R.layout
                .actionbar_backward_title, null);
        mActionbarTitle = (TextView) actionbarLeft.findViewById(R.id
                .tv_forum_activity_actionbar_title);
        mActionbarTitle.setText("发表主题");
        mActionbarTitle.setOnTouchListener(new ActionBarTouchListener(getActivity(), R.color
                .white, R.color.white_half));
        actionbarLeft.setOnClickListener(this);
        mActionBar.setCustomView(actionbarLeft);
        // Needed for onCreateOptionsMenu to be called and the publish button to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);

        // The publish button is the custom action view of the first menu item, so the click
        // listener is set on its text view rather than through onOptionsItemSelected.
        mMenuPublish = (TextView) menu.getItem(0).getActionView().findViewById(R.id
                .actionbar_menu_text);
        mMenuPublish.setText("发表");
        mMenuPublish.setTextColor(getResources().getColor(R.color.white));

        mMenuPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Counts real URLs, not grid cells. For example, 0 URLs and 10 URLs are both
                // rejected, while 1 to 9 URLs are sent.
                if (mAttachment.size() == 0) {
                    ToastUtils.showMessage(getActivity(), "图片不少于1张");
                } else if (mAttachment.size() > 9) {
                    ToastUtils.showMessage(getActivity(), "单次最多上传9张");
                } else {
                    mLoadingDialog.show();
                    // The second argument is passed as null. The text and the image URLs, as a
                    // String array, go with the topic id.
                    CommentNetwork.getInstance().postComment(mPicShow.id, null, mEtContent.getText().toString(),
                            mAttachment.toArray(new String[0]), new Callback<Object>() {
                                @Override
                                public void success(Object object, Response response) {
                                    // 发送成功通知
                                    mEventBus.post(new PublishSuccess());
                                    ToastUtils.showMessage(getActivity(), "发表成功");
                                    mLoadingDialog.dismiss();
                                    // Dismisses the dialog first, then closes the screen via back
                                    // navigation.
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ErrorUtils.Failure(getActivity(), error);
                                    mLoadingDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled, not only the back click.
        if (mInputMethodManager.isActive())
            mInputMethodManager.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        switch (view.getId()) {
            // Only the back title layout is handled; clicks from other views fall through the
            // switch.
            case R.id.ll_actionbar_backward_title:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Opens the photo picker unless 9 images (plus the holder) are already added
     */
    void toAddImage() {

        // The limit is 10 because the list includes the placeholder: 9 images plus the placeholder
        // make 10 entries.
        if (mAttachmentImages.size() >= 10)
            ToastUtils.showMessage(getActivity(), "单次最多上传9张");
        else {
            Intent intent = new Intent(getActivity(), PhotoActivity2_.class);
            // Delete markers are shown before the picker opens.
            mAdapter.showDeleter();
            // The request code must match @OnActivityResult below.
            startActivityForResult(intent, Constants.CHOOSE_IMAGE);
        }
    }

    @OnActivityResult(Constants.CHOOSE_IMAGE)
    protected void onGetPhotoResult(int resultCode, Intent intent) {
        // A cancelled pick adds nothing. Only RESULT_OK reads the "url" and "file" extras.
        if (resultCode == Activity.RESULT_OK) {
            String url = intent.getStringExtra("url");
            String file = intent.getStringExtra("file");
            addImage(url, file);
        }
    }

    /**
     * Works by popping the last entry, which is the placeholder, appending the image, and
     * re-adding a new placeholder. For example, [holder] becomes [a, holder]. The size check
     * avoids remove(-1) on an empty list.
     */
    public void addImage(String url, String file) {
        // first remove the holder
        if (mAttachmentImages.size() != 0)
            mAttachmentImages.remove(mAttachmentImages.size() - 1);

        //add attachment image
        mAttachment.add(url);
        Attachment attachmentImage = new Attachment();
        attachmentImage.url = url;
        mAttachmentImages.add(attachmentImage);

        //re-add the holder
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        mAttachmentImages.add(attachmentHolder);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same pop, append and re-add steps as the single-URL version, once for the whole batch. An
     * empty list just restores the placeholder. No count limit is applied here; the publish button
     * rejects more than 9.
     */
    public void addImage(ArrayList<String> urls) {
        // first remove the holder
        if (mAttachmentImages.size() != 0)
            mAttachmentImages.remove(mAttachmentImages.size() - 1);

        //add image one by one
        for (String url : urls) {
            mAttachment.add(url);
            Attachment attachmentImage = new Attachment();
            attachmentImage.url = url;
            mAttachmentImages.add(attachmentImage);
        }

        //re-add the holder
        Attachment attachmentHolder = new Attachment();
        attachmentHolder.url = "add_image_holder";
        mAttachmentImages.add(attachmentHolder);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the picker when an AddImageEvent arrives on the bus, with the same 9-image limit check
     * as toAddImage.
     */
    public void onEvent(AddImageEvent event) {
        toAddImage();
    }

}
