/*
 * Shows a swipeable viewer of full-size images, one PhotoView per attachment, with both lists
 * indexed by the same pager position. instantiateItem starts an asynchronous Ion bitmap load for
 * the page, from a file path or from a URL depending on the attachment type. It reports each
 * completed load through the ImageLoadProcess callback. The PhotoViews are supplied by the caller
 * and reused: each is added to the container once and is never removed, and a tap on any photo
 * sends the hosting activity back.
 */
package com.sohu.kuaizhan.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.model.Attachment;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesPagerAdapter extends PagerAdapter {

    /**
     * list and ivImages must line up: ivImages needs an entry at every position below list.size(),
     * or instantiateItem throws for that page.
     */
    List<Attachment> list;
    List<PhotoView> ivImages;
    Context context;
    Activity activity;
    public ImageLoadProcess mCallback;

    public ImagesPagerAdapter(Context context, List<Attachment> images, List<PhotoView> ivImages, ImageLoadProcess callback) {
        this.list = images;
        this.context = context;
        this.ivImages = ivImages;
        // The context must be an Activity, or this cast fails at construction; the tap listener
        // uses it to go back.
        activity = (Activity) context;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * One listener instance is shared by every page, so tapping any photo triggers back navigation
     * on the hosting activity.
     */
    PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener() {


        @Override
        public void onPhotoTap(View view, float x, float y) {
            DebugLog.d(view.toString());
            DebugLog.d("onPhotoTap");
            activity.onBackPressed();
        }
    };

    /**
     * 本地图片（type 10086）从文件加载，其余从url加载
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = ivImages.get(position);
        if(list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL){
            File file = new File(list.get(position).url);
            // If nothing exists at the local path, no load starts and neither onFinished nor
            // onError is called for this page.
            if (file.exists()) {
                Ion.with(context).load(file)
                        .withBitmap().placeholder(R.drawable.default_image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if(e == null){
                            photoView.setImageBitmap(result);
                            mCallback.onFinished();
                        }else{
                            mCallback.onError();
                        }
                    }
                });
            }
        } else {
            DebugLog.d(list.get(position).url);
            Ion.with(context).load(list.get(position).url)
                    .withBitmap().placeholder(R.drawable.default_image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if(e == null){
                        photoView.setImageBitmap(result);
                        mCallback.onFinished();
                    }else{
                        mCallback.onError();
                    }
                }
            });
        }
        // Because destroyItem leaves pages attached, a revisited page is already a child here;
        // this check keeps it from being added a second time, which addView rejects for a view
        // that already has a parent.
        if (container.indexOfChild(photoView) < 0) {
            photoView.setOnPhotoTapListener(listener);
            container.addView(photoView);
        }
        return photoView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed after
        // notifyDataSetChanged, so it calls instantiateItem again and the image is loaded again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {

    }

    public interface ImageLoadProcess{
        void onFinished();

        void onError();
    }

}
