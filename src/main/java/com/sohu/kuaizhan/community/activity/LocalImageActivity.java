/*
 * Shows the images of one album in a grid, lets the user toggle up to 9 of them, and uploads the
 * chosen ones from an action bar menu entry. Selection lives in each LocalImageBean's selected
 * flag, and getSelectsCount, getSelects and noneSelect all scan that flag. Each grid cell's view
 * holder mirrors the flag with its mask icon. The upload runs in an AsyncTask that compresses each
 * selected file into the SD card cache and uploads it through AccountNetwork. The task collects
 * the returned URLs, posts them in an ImageUploadDone event and finishes the activity.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.LocalImageAdapter;
import com.sohu.kuaizhan.community.bean.LocalImageBean;
import com.sohu.kuaizhan.community.event.ImageUploadDone;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.DisplayUtil;
import com.sohu.kuaizhan.community.util.FileUtil;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.mime.TypedFile;

/**
 * 显示相册中所有图片
 *
 */
public class LocalImageActivity extends BaseActivity {
    private static final String TAG = LocalImageActivity.class.getSimpleName();

    /**
     * Key shared by the launching intent from LocalAlbumActivity and this screen's own saved
     * state.
     */
    public static final String LOCAL_IMAGE_LIST = "local_image_list";

    /**
     * Also carries the selection flags, so saving it in onSaveInstanceState keeps selections
     * across recreation.
     */
    private ArrayList<LocalImageBean> mLocalImageList;
    private LocalImageAdapter mLocalImageAdapter;
    private GridView mLocalImageGridview;


    private TextView tvMenuUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localimage);

        ActionBarUtils.initBackwardTitleActionBar(this, "已选择0/9张");

        if (savedInstanceState == null) {
            mLocalImageList = getIntent().getParcelableArrayListExtra(LOCAL_IMAGE_LIST);
        } else {
            mLocalImageList = savedInstanceState.getParcelableArrayList(LOCAL_IMAGE_LIST);
        }

        initGridView();
    }

    private void initGridView() {
        mLocalImageGridview = (GridView) findViewById(R.id.localimage_gridview);
        mLocalImageGridview.setHorizontalSpacing(
                DisplayUtil.LocalImageFragment.getHorizontalSpacing(this));
        mLocalImageGridview.setVerticalSpacing(
                DisplayUtil.LocalImageFragment.getVerticalSpacing(this));

        mLocalImageAdapter = new LocalImageAdapter(this, mLocalImageList);
        // The animation wrapper is given the grid so it can fade item views in. The grid gets the
        // wrapper, not LocalImageAdapter directly.
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mLocalImageAdapter);
        animationAdapter.setAbsListView(mLocalImageGridview);
        mLocalImageGridview.setAdapter(animationAdapter);

        mLocalImageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Depends on LocalImageAdapter storing its holder in each cell's tag and the
                // cell's LocalImageBean in the mask view's tag.
                LocalImageAdapter.LocalImageGridviewItemViewHolder viewHolder =
                    (LocalImageAdapter.LocalImageGridviewItemViewHolder) view.getTag();
                LocalImageBean image = (LocalImageBean) viewHolder.mMask.getTag();
                // With 9 already selected, tapping an unselected image only shows the limit toast.
                // Tapping a selected one still falls to the else branch and deselects it.
                if (getSelectsCount() >= 9 && !viewHolder.isSelected) { // 如果当前已经选择了9张
                    ToastUtils.showMessage(LocalImageActivity.this, "单次最多上传9张");
                } else { //反选
                    if (!viewHolder.isSelected) {
                        viewHolder.mMask.setImageResource(R.drawable.selected_true);
                        viewHolder.isSelected = true;
                    } else {
                        viewHolder.mMask.setImageResource(R.drawable.selected_false);
                        viewHolder.isSelected = false;
                    }

                    // Copies the holder's new state to the bean before counting. For example, with
                    // 3 selected, selecting one more makes the title show 4 of 9.
                    image.setmSelected(viewHolder.isSelected);
                    ActionBarUtils.setActionBarTitle("已选择" + getSelectsCount() + "/9张");
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish, menu);

        // Requires the first item of R.menu.publish to carry an action view that contains
        // actionbar_menu_text; the upload click is wired to that text view.
        tvMenuUpload = (TextView) menu.getItem(0).getActionView().findViewById(R.id.actionbar_menu_text);
        tvMenuUpload.setText("上传");
        tvMenuUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an upload only when at least one bean is flagged.
                if (getSelectsCount() == 0) {
                    ToastUtils.showMessage(LocalImageActivity.this, "请选择图片");
                } else {
                    uploadImage();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(LOCAL_IMAGE_LIST, mLocalImageList);
    }

    /**
     * Scans the whole list on every call, so each tap costs one pass over the album.
     */
    private int getSelectsCount() {
        int count = 0;
        for (LocalImageBean image : mLocalImageList) {
            if (image.ismSelected()) {
                count += 1;
            }
        }

        return count;
    }

    private void noneSelect() {
        for (LocalImageBean image : mLocalImageList) {
            if (image.ismSelected()) {
                image.setmSelected(false);
            }
        }
    }

    /**
     * Keeps the album's order among the selected images.
     */
    private ArrayList<LocalImageBean> getSelects() {
        ArrayList<LocalImageBean> selects = new ArrayList<LocalImageBean>();
        for (LocalImageBean image : mLocalImageList) {
            if (image.ismSelected()) {
                selects.add(image);
            }
        }

        return selects;
    }

    private void uploadImage() {
        final ProgressDialog progress = ProgressDialog.show(this, "提示",
                getString(R.string.photo_uploading), true);

        // The selected beans are captured here, because noneSelect clears their flags right after
        // the task starts.
        final ArrayList<LocalImageBean> selects = getSelects();
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            // Receives a URL only for each image that uploaded without an exception, so it can be
            // shorter than selects or empty.
            ArrayList<String> urls = new ArrayList<String>();
            @Override
            protected Void doInBackground(Void... params) {
                DebugLog.d("start");
                for (LocalImageBean image : selects) {
                    try {
                        // The compressed copy goes under FileUtil.getSdcardCacheDir(), with a
                        // dot-prefixed name built from the current time to the second.
                        String compressPath = FileUtil.getSdcardCacheDir() + File.separator
                                + ".site_"
                                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                + ".jpg";
                        File file = FileUtil.compressFile(image.getmUploadFileUri(), compressPath);
                        // A blocking upload, which runs here because doInBackground is off the
                        // main thread. The response's "data" field is read as the image URL.
                        JsonObject result = AccountNetwork.getInstance().uploadImage(new TypedFile("image/*", file));
                        DebugLog.d(result.toString());
                        String url = result.get("data").getAsString();
                        urls.add(url);
                    } catch (Exception e) {
                        AVAnalytics.onEvent(LocalImageActivity.this, e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showMessage(LocalImageActivity.this, "图片上传出错");
                            }
                        });
                    }
                }

                // Reached only after every selected image has been tried, whether each upload
                // succeeded or not.
                progress.dismiss();
                // Subscribers receive the collected URLs, even when the list is empty.
                EventBus.getDefault().post(new ImageUploadDone(urls));

                LocalImageActivity.this.finish();
                return null;
            }
        };
        asyncTask.execute();

        // Runs as soon as the task is started, not after the upload ends.
        noneSelect();
    }
}
