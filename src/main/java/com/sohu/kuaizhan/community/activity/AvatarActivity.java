/*
 * Lets the user pick an avatar photo, crop it and upload it, then returns the result to the
 * caller. The flow starts as soon as the views are bound: a dialog offers camera or gallery, the
 * picked image becomes a file Uri, a system crop activity writes a 150 by 150 square JPEG to a new
 * file, and that file is uploaded. Each step arrives as a separate activity result. The camera and
 * crop handlers read the paths saved in instance state rather than the returned intent. A cancel
 * or a non-OK result finishes the activity without a result; a successful upload returns RESULT_OK
 * with url and file extras.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

@SuppressWarnings("unused")
@EActivity(R.layout.activity_photo)
public class AvatarActivity extends BaseActivity {

    private EventBus eventBus;

    /**
     * mImagePath and cropPath are set before their activities start, because the result callbacks
     * read them back instead of using the returned intent. Both are kept in the saved instance
     * state, so they are still there if this activity is recreated meanwhile.
     */
    @InstanceState
    String mImagePath;
    /**
     * This Uri is used only for the camera intent; the camera result handler rebuilds its Uri from
     * mImagePath, so this field need not survive recreation.
     */
    private Uri mCameraUri;
    @InstanceState
    String cropPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
    }

    @AfterViews
    void initViews() {
        // The chooser opens as soon as the views are bound, so the user goes straight to picking;
        // the button can open it again.
        chooseImage();
    }

    @Click(R.id.btn_choose_image)
    void chooseImage() {
        Resources res = getResources();
        String[] items = res.getStringArray(R.array.image_choose_dialog_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.image_choose_dialog_title));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog ends the activity with no result set.
                AvatarActivity.this.finish();
            }

        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Position 0 of image_choose_dialog_items is taken as the camera and every other
                // position opens the gallery, so the order of that array matters.
                if (item == 0) {
                    openCamera();
                }
                else {
                    chooseFromGallery();
                }
            }
        }).show();
    }

    private void openCamera() {
        // The file name comes from the current time in milliseconds, for example
        // 1400000000000.jpg, so successive photos do not overwrite each other.
        mImagePath = FileUtil.getSdcardCacheDir() + File.separator
                + System.currentTimeMillis() + ".jpg";
        File file = new File(mImagePath);
        // When the file is absent its parent directories are created so the camera can write
        // there; a file already at that path is deleted.
        if (!file.exists()) {
            // 创建文件之前要保证文件的目录已经存在
            File filePath = file.getParentFile();
            filePath.mkdirs();
        } else if (file.exists()) {
            file.delete();
        }

        //将文件转换成Uri
        mCameraUri = Uri.fromFile(file);

        //创建一个意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定照片保存的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // EXTRA_OUTPUT makes the camera write the full image to mImagePath, which is why
        // onPicFromCamResult ignores the returned intent.
        startActivityForResult(intent, Constants.PICK_FROM_CAMERA);
    }

    @SuppressWarnings("deprecated")
    private void chooseFromGallery() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        // Only JPEG is requested, matching the image/jpeg type set on the crop intent.
        innerIntent.setType("image/jpeg");

        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        // Uses PICK_FROM_FILE, so onPicFromFileResult handles the pick; the KitKat handler is
        // reached only by code that passes PICK_FROM_FILE_KITKAT.
        startActivityForResult(wrapperIntent, Constants.PICK_FROM_FILE);
    }

    @OnActivityResult(Constants.PICK_FROM_CAMERA)
    protected void onPicFromCamResult(int resultCode, Intent result) {
        DebugLog.d("code " + resultCode);

        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        File file = new File(mImagePath);
        Uri mUri = Uri.fromFile(file);
        doCrop(mUri);
    }

    @OnActivityResult(Constants.PICK_FROM_FILE)
    protected void onPicFromFileResult(int resultCode, Intent result) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String path = null;
        // URIs from the KitKat documents media provider need a lookup by document id; other
        // content URIs are queried directly for their DATA column.
        if (TextUtils.indexOf(result.getData().toString(), "com.android.providers.media.documents") != -1) {
            path = getAbsolutePath4_4(result.getData());
        } else {
            path = getAbsolutePath(result.getData());
        }
        if (path == null) {
            path = result.getData().getPath();
        }
        File file = new File(path);
        Uri mUri = Uri.fromFile(file);
        doCrop(mUri);
    }

    @OnActivityResult(Constants.PICK_FROM_FILE_KITKAT)
    protected void onPicFromFileResultFromKit(int resultCode, Intent result) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // Same lookup as onPicFromFileResult, but without the fallback to the Uri's own path.
        String path;
        if (TextUtils.indexOf(result.getData().toString(), "com.android.providers.media.documents") != -1) {
            path = getAbsolutePath4_4(result.getData());
        } else {
            path = getAbsolutePath(result.getData());
        }
        File file = new File(path);
        Uri mUri = Uri.fromFile(file);
        doCrop(mUri);
    }

    @OnActivityResult(Constants.CROP_IMAGE_KITKAT)
    protected void onImageCropedFromKit(int resultCode, Intent result) {
        DebugLog.d("onImageCropedFromKit" + resultCode);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // doCrop set cropPath before the crop activity started, and the crop tool wrote its output
        // there through EXTRA_OUTPUT.
        upLoadImage(cropPath);
    }

    @OnActivityResult(Constants.CROP_IMAGE)
    protected void onImageCroped(int resultCode, Intent result) {
        DebugLog.d("onImageCroped" + resultCode);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        upLoadImage(cropPath);
    }

    private void upLoadImage(final String selectPath) {
        // The indeterminate progress dialog stays up until one of the callbacks dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "提示",
                getString(R.string.photo_uploading), true);

        DebugLog.d("upload image path " + selectPath);

        TypedFile file = new TypedFile("image/*", new File(selectPath));
        AccountNetwork.getInstance().uploadImage(file, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                progress.dismiss();
                // The server reply must hold the uploaded image URL as a string under data; the
                // caller receives that URL under url and the local cropped path under file.
                String url = jsonObject.get("data").getAsString();
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("file", selectPath);
                setResult(RESULT_OK, intent);
                AvatarActivity.this.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                ErrorUtils.Failure(AvatarActivity.this, error);
                // The activity finishes on failure too, with no result set, after ErrorUtils
                // reports the error.
                AvatarActivity.this.finish();
            }
        });
    }

    /**
     * 启动裁剪的Activity
     *
     * @param mUri 即将被裁剪的图片的uri
     */
    private void doCrop(Uri mUri) {
        DebugLog.d("docrop " + mUri);
        // A null Uri returns silently, which leaves the activity open with no crop started.
        if (mUri == null)
            return;
        Intent intent = new Intent();
        // Each crop writes to a fresh time-stamped file under the avatar crop directory, and its
        // path is saved in cropPath for the result handlers.
        File file = new File(FileUtil.getImageCropDir("avatar") + File.separator
                + System.currentTimeMillis() + ".jpg");
        cropPath = file.getPath();
        // Both branches build the same crop intent; they differ only in the request code, which
        // picks the result handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction("com.android.camera.action.CROP");
            //com.android.camera.action.CROP这个action是用来裁剪图片用的
            intent.setDataAndType(mUri, "image/jpeg");
            intent.putExtra("crop", "true");
            // aspectX and aspectY of 1 force a square selection, and outputX and outputY scale it
            // to 150 by 150 pixels.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, Constants.CROP_IMAGE_KITKAT);
        } else {
            intent.setAction("com.android.camera.action.CROP");
            //com.android.camera.action.CROP这个action是用来裁剪图片用的
            intent.setDataAndType(mUri, "image/jpeg");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, Constants.CROP_IMAGE);
        }
    }

    /**
     * Registers the file's path in the external images table of MediaStore as a JPEG, so gallery
     * apps can list it.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    private String getAbsolutePath(final Uri selectedImage) {
        String result = null;
        if (selectedImage != null) {
            String s = selectedImage.toString();
            if (s.substring(10, s.length()).startsWith("com.sec.android.gallery3d")) {
                return result;
            }
        }
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);

        if (cursor != null) {
            // Only the first row is read. Without a DATA column or a row the result stays null.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex != -1 && cursor.moveToFirst()) {
                result = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getAbsolutePath4_4(Uri contentUri) {

        String[] proj = { MediaStore.Images.Media.DATA };

        // The document id has the form type:number, for example image:42; the part after the colon
        // is the row id in the MediaStore images table.
        String wholeID = DocumentsContract.getDocumentId(contentUri);

        String id = wholeID.split(":")[1];

        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = this.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel,
                new String[] { id }, null);
        try {
            // Throws if the projection lacks DATA; an empty result gives null, and the cursor is
            // closed either way.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
