/*
 * Describes one image on the device: its media id, title, taken date, size, width, height and file
 * path, plus a selection flag. Two beans are equal when their ids match, and LocalAlbumBean relies
 * on this to remove images. The seven data fields go through a Parcel in declaration order. The
 * selection flag does not, so a bean read from a parcel is unselected.
 */
package com.sohu.kuaizhan.community.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalImageBean implements Parcelable {
	/**
	 * Reads in the order writeToParcel writes: long, string, string, long, int, int, string. A
	 * mismatch would shift every field after it.
	 */
	public static final Parcelable.Creator<LocalImageBean> CREATOR = new Creator<LocalImageBean>() {
		@Override
		public LocalImageBean createFromParcel(Parcel source) {
			LocalImageBean localImageBean = new LocalImageBean();
			localImageBean.setmUploadFileId(source.readLong());
			localImageBean.setmUploadFileTitle(source.readString());
			localImageBean.setmUploadFileTakenDate(source.readString());
			localImageBean.setmUploadFileSize(source.readLong());
			localImageBean.setmUploadFileWidth(source.readInt());
			localImageBean.setmUploadFileHeight(source.readInt());
			localImageBean.setmUploadFileUri(source.readString());
			return localImageBean;
		}

		@Override
		public LocalImageBean[] newArray(int size) {
			return new LocalImageBean[size];
		}
	};

	private long mUploadFileId;
	private String mUploadFileTitle;
	/**
	 * Kept as text; the resolver reads the taken-time column with getString.
	 */
	private String mUploadFileTakenDate;
	private long mUploadFileSize;
	private int mUploadFileWidth;
	private int mUploadFileHeight;
	private String mUploadFileUri;

	/**
	 * Selection state only; it is not compared in equals and not parcelled.
	 */
	private boolean mSelected;

	public LocalImageBean() {

	}

	/**
	 * Sets every field except the selection flag, which starts as false.
	 */
	public LocalImageBean(long uploadFileId,String uploadFileTitle,String uploadFileTakenDate, long uploadFileSize,int uploadFileWidth,int uploadFileHeight,String uploadFileUri) {
		this.mUploadFileId = uploadFileId;
		this.mUploadFileTitle = uploadFileTitle;
		this.mUploadFileTakenDate = uploadFileTakenDate;
		this.mUploadFileSize = uploadFileSize;
		this.mUploadFileWidth = uploadFileWidth;
		this.mUploadFileHeight = uploadFileHeight;
		this.mUploadFileUri = uploadFileUri;
	}

	public long getmUploadFileId() {
		return mUploadFileId;
	}

	public void setmUploadFileId(long mUploadFileId) {
		this.mUploadFileId = mUploadFileId;
	}

	public String getmUploadFileTitle() {
		return mUploadFileTitle;
	}

	public void setmUploadFileTitle(String mUploadFileTitle) {
		this.mUploadFileTitle = mUploadFileTitle;
	}

	public String getmUploadFileTakenDate() {
		return mUploadFileTakenDate;
	}

	public void setmUploadFileTakenDate(String mUploadFileTakenDate) {
		this.mUploadFileTakenDate = mUploadFileTakenDate;
	}

	public long getmUploadFileSize() {
		return mUploadFileSize;
	}

	public void setmUploadFileSize(long mUploadFileSize) {
		this.mUploadFileSize = mUploadFileSize;
	}

	public int getmUploadFileWidth() {
		return mUploadFileWidth;
	}

	public void setmUploadFileWidth(int mUploadFileWidth) {
		this.mUploadFileWidth = mUploadFileWidth;
	}

	public int getmUploadFileHeight() {
		return mUploadFileHeight;
	}

	public void setmUploadFileHeight(int mUploadFileHeight) {
		this.mUploadFileHeight = mUploadFileHeight;
	}

	public String getmUploadFileUri() {
		return mUploadFileUri;
	}

	public void setmUploadFileUri(String mUploadFileUri) {
		this.mUploadFileUri = mUploadFileUri;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Because classes are compared with getClass(), a subclass instance is never equal to a
		// plain LocalImageBean.
		if (o == null || getClass() != o.getClass())
			return false;

		LocalImageBean that = (LocalImageBean) o;

		// Only the id counts: two beans with different titles or paths but the same id are equal.
		return mUploadFileId == that.mUploadFileId;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.mUploadFileId);
		dest.writeString(this.mUploadFileTitle);
		dest.writeString(this.mUploadFileTakenDate);
		dest.writeLong(this.mUploadFileSize);
		dest.writeInt(this.mUploadFileWidth);
		dest.writeInt(this.mUploadFileHeight);
		dest.writeString(this.mUploadFileUri);
	}

	public boolean ismSelected() {
		return mSelected;
	}

	public void setmSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}

}
