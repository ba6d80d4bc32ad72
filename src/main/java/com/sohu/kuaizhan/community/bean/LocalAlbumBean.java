/*
 * Holds one local photo album: its id, title, cover image path, image count and list of images.
 * The add and delete methods keep mAlbumCount in step with the images they add and remove. Only
 * the id, title, cover and count go into a Parcel, in that order, so an album read back from a
 * parcel keeps its count but has a null image list.
 */
package com.sohu.kuaizhan.community.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocalAlbumBean implements Parcelable {
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so any change on one side
	 * needs the same change on the other.
	 */
	public static final Parcelable.Creator<LocalAlbumBean> CREATOR = new Creator<LocalAlbumBean>() {
		@Override
		public LocalAlbumBean createFromParcel(Parcel source) {
			LocalAlbumBean localAlbumBean = new LocalAlbumBean();
			localAlbumBean.setmAlbumId(source.readString());
			localAlbumBean.setmAlbumTitle(source.readString());
			localAlbumBean.setmAlbumCoverUri(source.readString());
			localAlbumBean.setmAlbumCount(source.readInt());
			return localAlbumBean;
		}

		@Override
		public LocalAlbumBean[] newArray(int size) {
			return new LocalAlbumBean[size];
		}
	};

	private String mAlbumId;
	private String mAlbumTitle;
	private int mAlbumCount;
	private String mAlbumCoverUri;
	private ArrayList<LocalImageBean> mLocalImageList;

	public LocalAlbumBean() {
	}

	public String getmAlbumId() {
		return mAlbumId;
	}

	public void setmAlbumId(String mAlbumId) {
		this.mAlbumId = mAlbumId;
	}

	public String getmAlbumTitle() {
		return mAlbumTitle;
	}

	public void setmAlbumTitle(String mAlbumTitle) {
		this.mAlbumTitle = mAlbumTitle;
	}

	public int getmAlbumCount() {
		return mAlbumCount;
	}

	public void setmAlbumCount(int mAlbumCount) {
		this.mAlbumCount = mAlbumCount;
	}

	public String getmAlbumCoverUri() {
		return mAlbumCoverUri;
	}

	public void setmAlbumCoverUri(String mAlbumCoverUri) {
		this.mAlbumCoverUri = mAlbumCoverUri;
	}

	public ArrayList<LocalImageBean> getmLocalImageList() {
		return mLocalImageList;
	}

	public void setmLocalImageList(ArrayList<LocalImageBean> mLocalImageList) {
		this.mLocalImageList = mLocalImageList;
	}

	/**
	 * Creates the list on first use. Duplicates are allowed, and each one raises the count.
	 */
	public void addLocalImage(LocalImageBean localImage) {
		if (this.mLocalImageList == null) {
			this.mLocalImageList = new ArrayList<LocalImageBean>();
		}
		this.mLocalImageList.add(localImage);
		this.mAlbumCount++;
	}

	/**
	 * localImages must not be null. For example, adding 3 images to an album with a count of 2
	 * gives a count of 5.
	 */
	public void addLocalImage(ArrayList<LocalImageBean> localImages) {
		if (this.mLocalImageList == null) {
			this.mLocalImageList = new ArrayList<LocalImageBean>();
		}
		this.mLocalImageList.addAll(localImages);
		this.mAlbumCount += localImages.size();
	}

	public void delLocalImage(LocalImageBean localImage) {
		if (this.mLocalImageList == null) {
			return;
		}
		// remove uses LocalImageBean.equals, which compares only the file id, so any bean with the
		// same id is removed. The count drops only when a match was found.
		boolean result = this.mLocalImageList.remove(localImage);
		if (result) {
			this.mAlbumCount--;
		}
	}

	public void delLocalImage(ArrayList<LocalImageBean> localImages) {
		if (this.mLocalImageList != null) {
			for (LocalImageBean localImage : localImages) {
				delLocalImage(localImage);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mAlbumId);
		dest.writeString(this.mAlbumTitle);
		dest.writeString(this.mAlbumCoverUri);
		dest.writeInt(this.mAlbumCount);
	}
}
