/*
 * Wraps an Avatar for Android Parcel transport: writeToParcel writes the three image strings in
 * the order large, tiny, mid, and the Parcel constructor reads them back in that same order into a
 * new Avatar that getParcel returns.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Avatar$$Parcelable implements Parcelable, ParcelWrapper<Avatar> {

    private Avatar avatar$$0;

    public static final Creator<Avatar$$Parcelable> CREATOR = new Creator<Avatar$$Parcelable>() {

        @SuppressWarnings({
            "unchecked"
        })
        @Override
        public Avatar$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Avatar$$Parcelable(parcel$$0);
        }

        @Override
        public Avatar$$Parcelable[] newArray(int size) {
            return new Avatar$$Parcelable[size];
        }
    };

    @SuppressWarnings({
        "unchecked"
    })
    public Avatar$$Parcelable(Parcel parcel$$3) {
        Avatar avatar$$2 = new Avatar();
        // This read order, large then tiny then mid, differs from the field declaration order and
        // must match writeToParcel exactly.
        avatar$$2.large = parcel$$3.readString();
        avatar$$2.tiny = parcel$$3.readString();
        avatar$$2.mid = parcel$$3.readString();
        avatar$$0 = avatar$$2;
    }

    @SuppressWarnings({
        "unchecked"
    })
    public Avatar$$Parcelable(Avatar avatar) {
        this.avatar$$0 = avatar;
    }

    @Override
    public void writeToParcel(Parcel parcel$$4, int parcelableFlags) {
        parcel$$4.writeString(avatar$$0.large);
        parcel$$4.writeString(avatar$$0.tiny);
        parcel$$4.writeString(avatar$$0.mid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public Avatar getParcel() {
        return avatar$$0;
    }
}
