/*
 * Takes a photo and uploads it, returning the server url and the local file path to the caller, or
 * hands off to the local album screen. The choice dialog opens once the views are bound. The
 * camera route stores its output path, registers the shot with the MediaStore, compresses it
 * unless it is a GIF, and uploads it through AccountNetwork. The album route launches
 * LocalAlbumActivity and closes this screen at once, without a result. The result handlers for
 * file picks resolve a content URI to a path and then follow the same compress-and-upload route as
 * the camera.
 */
package com.sohu.kuaizhan.community.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 上传图片
 * <p/>
 * 1 拍照上传 <br/>
 * 2 相册里选择上传
 */
@EActivity(R.layout.activity_photo)
public class PhotoActivity2 extends BaseActivity {

    /**
     * 调用系统相机获取拍照后图片的路径
     */
    @InstanceState
    String mImagePath;
    /**
     * Camera output Uri, passed as EXTRA_OUTPUT. Only mImagePath is read when the shot returns,
     * and mImagePath is the value restored after recreation.
     */
    private Uri mCameraUri;
    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
    }

    @AfterViews
    void initViews() {
        // Opens the chooser right after binding; the btn_take_photo button can open it again.
        chooseImage();
    }

    /**
     * 选择一个图片
     */
    @Click(R.id.btn_take_photo)
    void chooseImage() {
        final Resources res = getResources();
        final String[] items = res.getStringArray(R.array.image_choose_dialog_items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.image_choose_dialog_title));
        // Cancelling the chooser finishes the activity with no result set.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 of the items array is the camera; any other position goes to the
                // local album.
                if (item == 0) {
                    // camera
                    openCamera();
                } else {
                    // select a pic from the local album
                    startActivity(new Intent(PhotoActivity2.this, LocalAlbumActivity.class));
                    // This screen closes straight after starting LocalAlbumActivity, so the caller
                    // gets no result on this route, and whatever the album returns does not come
                    // back here.
                    finish();
                }
            }
        }).show();
    }

    /**
     * 启动相机
     */
    private void openCamera() {
        // The name comes from the current milliseconds in the SD card cache folder. @InstanceState
        // keeps the path if the activity is rebuilt while the camera is open.
        mImagePath = FileUtil.getSdcardCacheDir() + File.separator + System.currentTimeMillis()
                + ".jpg";
        File file = new File(mImagePath);
        // Creates the missing parent folder, or removes an old file of the same name so the camera
        // starts from an empty target.
        if (!file.exists()) {
            File path = file.getParentFile();
            path.mkdirs();
        } else if (file.exists()) {
            // 有同名文件就删除
            file.delete();
        }

        mCameraUri = Uri.fromFile(file);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // The request code must match the @OnActivityResult handler.
        startActivityForResult(cameraIntent, Constants.PICK_FROM_CAMERA);
    }

    /**
     * 启动本地图片选择
     */
    private void chooseFromGallery() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        // A chooser wraps the GET_CONTENT request, and the pick returns under PICK_FROM_FILE.
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, Constants.PICK_FROM_FILE);
    }

    @OnActivityResult(Constants.PICK_FROM_CAMERA)
    protected void onPicFromCamResult(int resultCode, Intent result) {
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            // The original shot is registered before compression, so the gallery shows the
            // full-size file.
            addImageGallery(new File(mImagePath)); // 通知图库更新

            String dstPath = compressFile(mImagePath);
            upLoadImage(dstPath);
        }
    }

    /**
     * URIs whose text contains the media documents authority use getAbsolutePath4_4, and others
     * use getAbsolutePath. If either returns null, the URI's path part is taken, which names a
     * real file only for file URIs.
     */
    String getPath(Intent result) {
        String selectPath;
        if (TextUtils.indexOf(result.getData().toString(),
                "com.android.providers.media.documents") != -1) {
            selectPath = getAbsolutePath4_4(result.getData());
        } else {
            selectPath = getAbsolutePath(result.getData());
        }

        if (selectPath == null) {
            selectPath = result.getData().getPath();
        }
        return selectPath;
    }

    /**
     * A GIF path passes through unchanged. Other images become a new .jpg, named by the current
     * milliseconds, in the compress folder of the signed-in user's id, and the new path is
     * returned.
     */
    String compressFile(String ori) {
        String ret = ori;
        if (!FileUtil.isGif(ori)) {
            File tempFile = new File(
                    FileUtil.getCompressDir(AccountNetwork.getAccount().getUserId()) + "/"
                            + String.valueOf(System.currentTimeMillis()) + ".jpg");
            FileUtil.compressFile(ori, tempFile.getPath());

            DebugLog.d("compress over");
            ret = tempFile.getPath();
        }
        return ret;
    }

    @OnActivityResult(Constants.PICK_FROM_FILE)
    protected void onPicFromFileResult(int resultCode, Intent result) {
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            String selectPath = getPath(result);
            String dstPath = compressFile(selectPath);
            upLoadImage(dstPath);
        }
    }

    @OnActivityResult(Constants.PICK_FROM_FILE_KITKAT)
    protected void onPicFromFileResultFromKit(int resultCode, Intent result) {
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            String selectPath = getPath(result);
            String dstPath = compressFile(selectPath);
            upLoadImage(dstPath);
        }
    }

    private void upLoadImage(final String selectPath) {


        // Shown before the request starts and dismissed in both success and failure, before
        // finish().
        final ProgressDialog progress = ProgressDialog
                .show(this, "提示", getString(R.string.photo_uploading), true);

        DebugLog.d("upload image path " + selectPath);
        TypedFile file = new TypedFile("image/*", new File(selectPath));

        AccountNetwork.getInstance().uploadImage(file, new retrofit.Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                progress.dismiss();

                // The reply's "data" member must be a string holding the uploaded image's url. It
                // is returned under "url", with the local path under "file".
                JsonElement element = jsonObject.get("data");
                String url = element.getAsString();

                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("file", selectPath);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                // The error is reported and the activity closes with no result, which the caller
                // receives as a cancel.
                ErrorUtils.Failure(PhotoActivity2.this, error);
                finish();
            }
        });
    }


    /**
     * 通知图库更新
     */
    private void addImageGallery(File file) {
        // Registers the file in the external images table with its absolute path and a JPEG MIME
        // type, so MediaStore-based gallery apps can list it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 获取图片的绝对路径
     */
    private String getAbsolutePath(Uri selectedImage) {
        if (selectedImage != null) {
            // 跳过 com.sec.android.gallery3d 提供的 Uri
            if (selectedImage.toString().substring(10).startsWith("com.sec.android.gallery3d")) {
                return null;
            }
        }
        // All other URIs are queried for the DATA column, the stored file path.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            // Only the first row is read. Without a DATA column or a row the path is null.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = columnIndex != -1 && cursor.moveToFirst()
                    ? cursor.getString(columnIndex) : null;
            cursor.close();
            return picturePath;
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getAbsolutePath4_4(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        // The document id is type, colon, row id; for example, "image:42" yields "42", matched
        // against _ID in external images. An id without a colon makes the [1] index throw.
        String id = wholeID.split(":")[1];
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, sel, new String[] { id }, null);

        try {
            // A missing DATA column throws, and no matching row returns null, which sends getPath
            // to its fallback. The cursor is closed in finally on both routes.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
