/*
 * Shows a set of image attachments full screen in a swipeable pager with a "current/total"
 * counter, starting at a position chosen by the screen that launched it. onCreate reads the start
 * index and the attachment list from the intent. After the views are injected, initImagesScanViews
 * builds one PhotoView per attachment and hands both lists to ImagesPagerAdapter. The activity
 * also acts as the pager's page listener, which keeps the counter current, and as the adapter's
 * load callback, which hides the progress bar. The images extra is required, since
 * initImagesScanViews calls size() on the unwrapped list.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.adapter.ImagesPagerAdapter;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

import uk.co.senab.photoview.PhotoView;

/**
 * 用于图片浏览
 * 支持手势缩放及刷选(实现的基于ViewPager)
 */
@EActivity(R.layout.activity_images_browser)
public class ImagesBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ImagesPagerAdapter.ImageLoadProcess{
    @ViewById(R.id.vp_images_scan)
    HackyViewPager vpImagesScan;

    @ViewById(R.id.tv_count_pages)
    TextView tvCountPages;

    @ViewById(R.id.load_process)
    ProgressBar mLoadProcess;

    //当前浏览图片的下标
    long currentImagePosition;
    ImagesPagerAdapter pagerAdapter;
    LayoutInflater mInflater;
    List<Attachment> attachmentImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        Intent imagesAttachmentIntent = getIntent();
        // Defaults to 0 when the extra is absent. It is read as a long and only cast to int when
        // the pager is positioned.
        currentImagePosition = imagesAttachmentIntent.getLongExtra(HorizontalAttachmentsAdapter.CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION,0);
        // Parcels.unwrap reverses the Parceler wrapping done by the sender and restores the
        // List<Attachment>.
        attachmentImages = Parcels.unwrap(getIntent().getParcelableExtra(HorizontalAttachmentsAdapter.TOPIC_ATTACHMENT_IMAGES));
    }

    @AfterViews
    public void initImagesScanViews(){
        getActionBar().hide();
        List<PhotoView> imageViews = new ArrayList<PhotoView>();
        // One view per attachment, in list order, so page i shows attachment i.
        for (int i = 0; i < attachmentImages.size(); i++) {
            PhotoView imageView = new PhotoView(this);
            imageViews.add(imageView);
        }

        //默认根据传值设置下标
        pagerAdapter = new ImagesPagerAdapter(this, attachmentImages, imageViews,this);
        vpImagesScan.setAdapter(pagerAdapter);
        // The listener is attached after the jump, so this first move does not reach
        // onPageSelected; that is why the counter is set by hand on the next lines.
        vpImagesScan.setCurrentItem((int)currentImagePosition);
        vpImagesScan.setOnPageChangeListener(this);
        // The addition runs before the string joins, so position 2 with 5 images gives 2+1=3 and
        // then "3/5".
        tvCountPages.setText(currentImagePosition+1+"/"+attachmentImages.size());
    }

    @Override
    public void onError() {
        // Hides the progress bar on a failed load, so the spinner does not stay on screen.
        mLoadProcess.setVisibility(View.GONE);
    }

    @Override
    public void onFinished() {
        mLoadProcess.setVisibility(View.GONE);
    }

    /**
     * 暂时不用
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions run from 0 to size-1, so the modulo leaves them unchanged. For example, page 4
        // of 5 shows "5/5".
        tvCountPages.setText(position%attachmentImages.size()+1+"/"+attachmentImages.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
