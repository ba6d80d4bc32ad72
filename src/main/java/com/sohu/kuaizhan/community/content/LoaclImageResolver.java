/*
 * Reads images from the external MediaStore image table and turns the rows into beans. One loader
 * and parser pair builds albums: newCursorLoader(context) queries every non-empty image along with
 * its bucket columns, and getLoaclAlbumList groups the rows by bucket into LocalAlbumBean objects.
 * The other pair looks up a single image: newCursorLoader(context, path) matches on the file path,
 * and getLoaclImage reads the first row into a LocalImageBean. Both parsers find columns by name,
 * so the cursor must come from a loader whose projection holds those columns.
 */
package com.sohu.kuaizhan.community.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.sohu.kuaizhan.community.bean.LocalAlbumBean;
import com.sohu.kuaizhan.community.bean.LocalImageBean;

import java.util.ArrayList;

public class LoaclImageResolver {

	private static final String TAG = LoaclImageResolver.class.getSimpleName();

	/**
	 * 新建一个CursorLoader用以读取照片数据
	 */
	public static CursorLoader newCursorLoader(Context context) {
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The numbers mark column positions in this projection. The parsers look columns up by
		// name, so the order can change.
		final String[] projection = {
			MediaStore.Images.Media._ID,// 0
			MediaStore.Images.Media.BUCKET_ID,// 1
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,// 2
			MediaStore.Images.Media.TITLE,// 3
			MediaStore.Images.Media.DATE_TAKEN,// 4
			MediaStore.Images.Media.SIZE,// 5
			MediaStore.Images.Media.WIDTH,// 6
			MediaStore.Images.Media.HEIGHT,// 7
			MediaStore.Images.Media.DATA// 8
		};

		final String selection = MediaStore.Images.Media.SIZE + " > 0";
		final String[] selectionArgs = null;
		// Sorting by bucket name first keeps each album's rows close together. The date key then
		// makes the first row seen for any bucket its newest image, and getLoaclAlbumList uses
		// that row as the cover.
		final String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC, " + MediaStore.Images.Media.DATE_TAKEN + " DESC";

		return new CursorLoader(context, queryUri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 遍历Cursor初始化并返回LoaclAlbumsList
	 */
	public static ArrayList<LocalAlbumBean> getLoaclAlbumList(Cursor cursor) {
		ArrayList<LocalAlbumBean> loaclAlbumList = new ArrayList<LocalAlbumBean>();
		// Runs parallel to loaclAlbumList: the bucket id at position i belongs to the album at
		// position i, which lets indexOf find the album. Lookups are linear, so the cost grows
		// with rows times buckets.
		ArrayList<String> bucketIdList = new ArrayList<String>();
		int columnIndex = 0;
		// Starts from the cursor's current position, so a cursor already moved onto or past its
		// first row yields fewer images.
		while (cursor.moveToNext()) {
			columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
			String bucketId = cursor.getString(columnIndex);
			// First row of a bucket: create the album and make this image its cover.
			if (!bucketIdList.contains(bucketId)) {
				bucketIdList.add(bucketId);
				LocalAlbumBean loaclAlbum = new LocalAlbumBean();
				loaclAlbum.setmAlbumId(bucketId);

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
				String bucketDisplayName = cursor.getString(columnIndex);
				loaclAlbum.setmAlbumTitle(bucketDisplayName);

				LocalImageBean loaclImage = new LocalImageBean();

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				loaclImage.setmUploadFileId(cursor.getLong(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
				loaclImage.setmUploadFileTitle(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				loaclImage.setmUploadFileTakenDate(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
				loaclImage.setmUploadFileSize(cursor.getLong(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
				loaclImage.setmUploadFileWidth(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
				loaclImage.setmUploadFileHeight(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				loaclImage.setmUploadFileUri(cursor.getString(columnIndex));

				// columnIndex still points at DATA here, so the cover is this first image's file
				// path.
				loaclAlbum.setmAlbumCoverUri(cursor.getString(columnIndex));
				loaclAlbum.addLocalImage(loaclImage);
				// For example, rows with bucket ids A, A, B give two albums, A with count 2 and B
				// with count 1, in order of first appearance.
				loaclAlbumList.add(loaclAlbum);
			} else {
				// Reads the same fields as above and adds the image to the album already made for
				// this bucket.
				int index = bucketIdList.indexOf(bucketId);
				LocalImageBean loaclImage = new LocalImageBean();

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				loaclImage.setmUploadFileId(cursor.getLong(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
				loaclImage.setmUploadFileTitle(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				loaclImage.setmUploadFileTakenDate(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
				loaclImage.setmUploadFileSize(cursor.getLong(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
				loaclImage.setmUploadFileWidth(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
				loaclImage.setmUploadFileHeight(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				loaclImage.setmUploadFileUri(cursor.getString(columnIndex));

				loaclAlbumList.get(index).addLocalImage(loaclImage);
			}
		}
		return loaclAlbumList;
	}

	/**
	 * 新建一个CursorLoader用以读取照片数据
	 */
	public static CursorLoader newCursorLoader(Context context, String uploadFileUri) {
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		final String[] projection = {
			MediaStore.Images.Media._ID,// 0
			MediaStore.Images.Media.TITLE,// 1
			MediaStore.Images.Media.DATE_TAKEN,// 2
			MediaStore.Images.Media.SIZE,// 3
			MediaStore.Images.Media.WIDTH,// 4
			MediaStore.Images.Media.HEIGHT,// 5
			MediaStore.Images.Media.DATA// 6
		};

		// The path is passed as a bound argument, so quotes in it are not read as SQL.
		final String selection = MediaStore.Images.Media.DATA + "=?";
		final String[] selectionArgs = {
				uploadFileUri
		};
		// null leaves row order to the provider; getLoaclImage uses only the first row.
		final String sortOrder = null;

		return new CursorLoader(context, queryUri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 遍历Cursor初始化并返回LoaclImage
	 */
	public static LocalImageBean getLoaclImage(Cursor cursor) {
		LocalImageBean loaclImage = null;
		int columnIndex = 0;
		// Returns null when no row is left, for example when no image has that path.
		if (cursor.moveToNext()) {
			loaclImage = new LocalImageBean();
			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			loaclImage.setmUploadFileId(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			loaclImage.setmUploadFileTitle(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			loaclImage.setmUploadFileTakenDate(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			loaclImage.setmUploadFileSize(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
			loaclImage.setmUploadFileWidth(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
			loaclImage.setmUploadFileHeight(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			loaclImage.setmUploadFileUri(cursor.getString(columnIndex));
		}
		return loaclImage;
	}
}
