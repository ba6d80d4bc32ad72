/*
 * Holds one optional image for a comment. Tapping the add button with no image opens the photo
 * picker. The picker's result stores the image url in attachment and loads the local file as a
 * center-cropped thumbnail. With an image present, the same button opens the image browser on it
 * instead, and the delete button clears the url and restores the empty state.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.activity.PhotoActivity_;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.model.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

@EFragment(R.layout.fragment_image_keyboard)
public class ImageKeyboardFragment extends BaseFragment {

    /**
     * Holds at most one url, because each picked photo replaces the previous one; it is public so
     * other code can read the chosen image.
     */
    public List<String> attachment = new ArrayList<>();
    /**
     * Rebuilt on every browse, so the browser receives exactly the current image.
     */
    List<Attachment> attachmentsBrowser = new ArrayList<>();

    @ViewById(R.id.iv_keyboard_add_image)
    public ImageView ivAddImage;
    @ViewById(R.id.iv_image_keyboard_delete)
    ImageView ivImageDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initView() {
    }


    @Click(R.id.iv_keyboard_add_image)
    public void addImage() {
        if (attachment.size() == 0) {
            Intent intent = new Intent(getActivity(), PhotoActivity_.class);
            // The request code must match the @OnActivityResult handler below.
            startActivityForResult(intent, Constants.CHOOSE_CPMMENT_IMAGE);
        } else {
            Intent toImageBrowserActivity = new Intent(getActivity(), ImagesBrowserActivity_.class);
            attachmentsBrowser.clear();
            Attachment attachmentImage = new Attachment();
            // Only the first entry is used, since the list holds at most one url.
            attachmentImage.url = attachment.get(0);
            attachmentsBrowser.add(attachmentImage);
            toImageBrowserActivity.putExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(attachmentsBrowser));
            startActivity(toImageBrowserActivity);
        }
    }

    @Click(R.id.iv_image_keyboard_delete)
    public void deleteImage() {
        clearData();
    }

    @OnActivityResult(Constants.CHOOSE_CPMMENT_IMAGE)
    protected void onGetPhotoResult(int resultCode, Intent result) {
        DebugLog.d("resultcode" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // The url is what gets kept; the file path is used only to draw the thumbnail.
            String url = result.getStringExtra("url");
            String file = result.getStringExtra("file");
            attachment.clear();
            attachment.add(url);
            Ion.with(getActivity()).load(new File(file)).withBitmap().centerCrop().intoImageView(ivAddImage);
            ivImageDelete.setVisibility(View.VISIBLE);
        }
    }

    public void clearData(){
        attachment.clear();
        // Null checks let clearData run even when the views are not bound.
        if (ivAddImage != null) ivAddImage.setImageResource(R.drawable.bg_key_board_add_image);
        if (ivImageDelete != null) ivImageDelete.setVisibility(View.GONE);
    }
}
