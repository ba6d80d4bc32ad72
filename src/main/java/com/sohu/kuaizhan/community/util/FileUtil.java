/*
 * Builds a nested cache directory tree on external storage, and offers helpers for deleting files,
 * shrinking images to JPEG, reading EXIF rotation and opening GIF assets. The directory getters
 * chain together: the root cache directory is resolved once and kept in a static field, the
 * per-object directory sits under it, the image directory under that, and the compress, crop and
 * avatar directories under the image directory. Each getter rebuilds its parent path and calls
 * mkdirs, so calling a deeper getter first still creates every missing level. When storage is not
 * mounted the root is null, and the child getters still return strings built on it, which begin
 * with "null".
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static final String SOHU_KUAIZHAN_PATH = "/Vendor/Forum";
    public static final String PARENT_PATH = "Vendor";
    public static final String CHILD_PATH = "Forum";
    public static final String COMPRESS_CACHE_PATH = "compress";
    public static final String AVATAR_CACHE_PATH = "avatar";
    public static final String IMAGE_CACHE_PATH = "image";
    public static final String CACHE_PATH = ".cache";
    /**
     * Holds the root path after the first successful resolve. It stays null while storage is
     * unmounted or mkdirs fails, so later calls try again.
     */
    private static String mSdcardCacheDir;

    /**
     * sdcard应用缓存目录
     */
    public static String getSdcardCacheDir() {
        if (mSdcardCacheDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(Environment.getExternalStorageDirectory()
                        .getPath() + SOHU_KUAIZHAN_PATH + "/" + CACHE_PATH);
                if (!path.exists()) {
                    // The path is recorded only if mkdirs succeeds. On failure the field stays
                    // null and this call returns null.
                    if (path.mkdirs()) {
                        mSdcardCacheDir = path.getAbsolutePath();
                    }
                } else {
                    mSdcardCacheDir = path.getAbsolutePath();
                }
            }
        }
        return mSdcardCacheDir;
    }
    /**
     * user目录
     */
    public static String getUserDir(String objId) {
        // The path string is built before the mount check, so it is returned even when storage is
        // unmounted or the directory cannot be created. Only when the directory exists is it
        // replaced by its absolute form.
        String cachePath = getSdcardCacheDir() + File.separator + objId;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(cachePath);
            if (!path.exists()) {
                if (path.mkdirs()) {
                    cachePath = path.getAbsolutePath();
                }
            } else {
                cachePath = path.getAbsolutePath();
            }
        }
        return cachePath;
    }
    /**
     * 图片压缩目录
     */
    public static String getCompressDir(String objId) {
        // Goes through getImageCacheDir, so the user and image levels are created before this one.
        // For objId "42" the result ends in .cache/42/image/compress.
        String cachePath = getImageCacheDir(objId) + File.separator + COMPRESS_CACHE_PATH;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(cachePath);
            if (!path.exists()) {
                if (path.mkdirs()) {
                    cachePath = path.getAbsolutePath();
                }
            } else {
                cachePath = path.getAbsolutePath();
            }
        }
        return cachePath;
    }
    /**
     * 图片缓存目录
     */
    public static String getImageCacheDir(String objId) {
        String cachePath = getUserDir(objId) + File.separator + IMAGE_CACHE_PATH;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(cachePath);
            if (!path.exists()) {
                if (path.mkdirs()) {
                    cachePath = path.getAbsolutePath();
                }
            } else {
                cachePath = path.getAbsolutePath();
            }
        }
        return cachePath;
    }
    /**
     * 裁切图片目录
     */
    public static String getImageCropDir(String objId) {
        // Builds the image path directly instead of calling getImageCacheDir. A single mkdirs then
        // creates any missing user, image and crop levels at once.
        String cachePath = getUserDir(objId) + File.separator + IMAGE_CACHE_PATH
            + File.separator + "crop";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(cachePath);
            if (!path.exists()) {
                if (path.mkdirs()) {
                    cachePath = path.getAbsolutePath();
                }
            } else {
                cachePath = path.getAbsolutePath();
            }
        }
        return cachePath;
    }
    /**
     * 头像缓存目录  （objId = user_id）
     */
    public static String getAvatarCacheDir(String objId) {
        // Takes the same route as getCompressDir, one level below the image directory.
        String cachePath = getImageCacheDir(objId) + File.separator + AVATAR_CACHE_PATH;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(cachePath);
            if (!path.exists()) {
                if (path.mkdirs()) {
                    cachePath = path.getAbsolutePath();
                }
            } else {
                cachePath = path.getAbsolutePath();
            }
        }
        return cachePath;
    }
    /**
     * 删除文件
     */
    public static void delFile(String fileName) {
        // Null or empty names return early, so new File never gets an empty path. The boolean
        // result of delete is ignored.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    //压缩图片尺寸
    public static File compressFile(String filepath, String outPath) {
        // Any exception is caught and logged, and null is returned instead of a file. This
        // includes the case where the source cannot be decoded and the second decode gives a null
        // bitmap.
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, newOpts);//此时返回bm为空
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            boolean isScale = false;
            Bitmap smallBitPic = null;
            newOpts.inJustDecodeBounds = false;
            // Samples by the shorter side so that it ends up near 640 pixels. A 1280x3000 portrait
            // gets inSampleSize ceil(1280/640)=2. A source whose shorter side is under 640 gets 1,
            // so it is not shrunk.
            if (h > w) {
                newOpts.inSampleSize = (int) Math.ceil(newOpts.outWidth / 640f);
                bitmap = BitmapFactory.decodeFile(filepath, newOpts);
            } else {
                newOpts.inSampleSize = (int) Math.ceil(newOpts.outHeight / 640f);
                bitmap = BitmapFactory.decodeFile(filepath, newOpts);
            }

            DebugLog.d("inSampleSize " + String.valueOf(newOpts.inSampleSize));

            FileOutputStream baos = new FileOutputStream(outPath);
            // Quality 100, so any size saving comes only from the reduced dimensions.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.close();
            File f = new File(outPath);
            if (isScale && !smallBitPic.isRecycled()) {
                smallBitPic.recycle();
            }
            // The decoded bitmap is recycled once the file is written, because the caller gets
            // back only the File.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return f;
        } catch (Exception e) {
            DebugLog.e("Image:" + e.getMessage());
        }
        return null;
    }

    /**
     * Doubles the sample size while both halved dimensions stay at least 500. For a 2400x1800
     * image, scale 1 passes (1200 and 900), but at scale 2 the height check gives 450, below 500,
     * so scale stays 2. Returns an immutable ARGB_8888 copy of the decoded bitmap.
     */
    private static Bitmap decodeFile(String fPath) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        BitmapFactory.decodeFile(fPath, o);
        final int REQUIRED_SIZE = 500;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (width_tmp / scale / 2 >= REQUIRED_SIZE
                && height_tmp / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }
        o.inJustDecodeBounds = false;
        DebugLog.d("scale: " + scale);
        o.inSampleSize = scale;
        Bitmap bitMap = BitmapFactory.decodeFile(fPath, o);
        return bitMap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Writes the whole byte array to outputFile through a buffered stream. If the write fails, the
     * stack trace is printed and the File object is still returned, so it may point at a missing
     * or partial file.
     */
    private static File getFileFromBytes(byte[] b, String outputFile) {
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and closes the underlying FileOutputStream.
            // stream is null when opening the file failed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 按照Exif中的角度旋转图片
     */
    private static Bitmap ratingImage(String path,Bitmap bitmap) {
        // Reads the EXIF angle, then returns a bitmap rotated by that angle.
        int degress = readPictureDegree(path);
        return rotaingImageView(degress, bitmap);
    }
    private static int readPictureDegree(String path){
        // Defaults to 0, so missing or unreadable EXIF data, or any orientation not matched below,
        // means no rotation.
        int degree = 0;
        try {
            //通过path创建文件，对文件进行操作
            ExifInterface exifInterface = new ExifInterface(path);
            //ExifInterface.TAG_ORIENTATION代表角度  默认值为ORIENTATION_NORMAL
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            //这里得到相应角度后需对图片进行旋转
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 角度旋转
     * @param angle 旋转角度
     * @param bitmap 原图
     * @return 旋转后的图片
     */
    private static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        // createBitmap applies this rotation over the full source bounds with filtering on, and
        // sizes the result to the rotated bounds, so 90 or 270 swaps width and height.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * The suffix test is case-sensitive: a path ending in .GIF returns false, and a null path
     * throws.
     */
    public static boolean isGif(String path) {
        return path.endsWith(".gif");
    }

    /**
     * Appends .gif and looks in a fixed asset subfolder, so gifPath is a bare name. On IOException
     * null is returned, and callers must check for it.
     */
    public static AssetFileDescriptor getEmojiDecFromAssets(String gifPath) {
        Context context = CommunityApplication.getContext();
        AssetManager mgr = context.getAssets();//得到AssetManager
        AssetFileDescriptor afd = null;
        try {
            //根据路径得到AssetFileDescriptor对象
            afd = mgr.openFd("emotion/biggerli/" + gifPath + ".gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afd;
    }
}
