/*
 * Wraps an Address for Android Parcel transport: writeToParcel writes country, then code, then
 * province and city, and the Parcel constructor reads them back in the same order. The nullable
 * code uses a marker int, -1 for null or 1 followed by the long value.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Address$$Parcelable implements Parcelable, ParcelWrapper<Address> {

    private Address address$$0;

    public static final Creator<Address$$Parcelable> CREATOR = new Creator<Address$$Parcelable>() {

        @SuppressWarnings({
            "unchecked"
        })
        @Override
        public Address$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Address$$Parcelable(parcel$$0);
        }

        @Override
        public Address$$Parcelable[] newArray(int size) {
            return new Address$$Parcelable[size];
        }
    };

    @SuppressWarnings({
        "unchecked"
    })
    public Address$$Parcelable(Parcel parcel$$3) {
        Address address$$2 = new Address();
        address$$2.country = parcel$$3.readString();
        // A negative marker means code was null and no long follows; otherwise the next long is
        // the code.
        int codeMarker = parcel$$3.readInt();
        Long code;
        if (codeMarker < 0) {
            code = null;
        } else {
            code = parcel$$3.readLong();
        }
        address$$2.code = code;
        address$$2.province = parcel$$3.readString();
        address$$2.city = parcel$$3.readString();
        // The rebuilt Address becomes the value getParcel returns.
        address$$0 = address$$2;
    }

    @SuppressWarnings({
        "unchecked"
    })
    public Address$$Parcelable(Address address) {
        this.address$$0 = address;
    }

    @Override
    public void writeToParcel(Parcel parcel$$4, int parcelableFlags) {
        parcel$$4.writeString(address$$0.country);
        if (address$$0.code == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(address$$0.code);
        }
        parcel$$4.writeString(address$$0.province);
        parcel$$4.writeString(address$$0.city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public Address getParcel() {
        return address$$0;
    }
}
