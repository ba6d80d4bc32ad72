/*
 * Wraps an Attachment for Android Parcel transport: writeToParcel writes the type int, then the
 * url string, and the Parcel constructor reads them back in that order into a new Attachment that
 * getParcel returns.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Attachment$$Parcelable implements Parcelable, ParcelWrapper<Attachment> {

    private Attachment attachment$$0;

    public static final Creator<Attachment$$Parcelable> CREATOR = new Creator<Attachment$$Parcelable>() {

        @SuppressWarnings({
            "unchecked"
        })
        @Override
        public Attachment$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Attachment$$Parcelable(parcel$$0);
        }

        @Override
        public Attachment$$Parcelable[] newArray(int size) {
            return new Attachment$$Parcelable[size];
        }
    };

    @SuppressWarnings({
        "unchecked"
    })
    public Attachment$$Parcelable(Parcel parcel$$3) {
        Attachment attachment$$2 = new Attachment();
        // type is a primitive int, so it has no null marker and is read directly.
        attachment$$2.type = parcel$$3.readInt();
        attachment$$2.url = parcel$$3.readString();
        attachment$$0 = attachment$$2;
    }

    @SuppressWarnings({
        "unchecked"
    })
    public Attachment$$Parcelable(Attachment attachment) {
        this.attachment$$0 = attachment;
    }

    @Override
    public void writeToParcel(Parcel parcel$$4, int parcelableFlags) {
        // The write order, type and then url, must match the constructor's read order.
        parcel$$4.writeInt(attachment$$0.type);
        parcel$$4.writeString(attachment$$0.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public Attachment getParcel() {
        return attachment$$0;
    }
}
