package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel layout is eight nullable longs in this order: shares, visits, upvotes, replies, topics,
 * members, downvotes, directReplies. Each has a marker int, followed by the value when present.
 */
public class Counts$$Parcelable implements Parcelable, ParcelWrapper<Counts> {

    private Counts counts$$0;

    public static final Creator<Counts$$Parcelable> CREATOR = new Creator<Counts$$Parcelable>() {

        @SuppressWarnings({
            "unchecked"
        })
        @Override
        public Counts$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Counts$$Parcelable(parcel$$0);
        }

        @Override
        public Counts$$Parcelable[] newArray(int size) {
            return new Counts$$Parcelable[size];
        }
    };

    @SuppressWarnings({
        "unchecked"
    })
    public Counts$$Parcelable(Parcel parcel$$3) {
        Counts counts$$2 = new Counts();
        // A marker below zero means null and no long follows. For example, shares = null and
        // visits = 5 are written as -1, 1, 5.
        int int1 = parcel$$3.readInt();
        Long long1;
        if (int1 < 0) {
            long1 = null;
        } else {
            long1 = parcel$$3.readLong();
        }
        counts$$2.shares = long1;
        int int2 = parcel$$3.readInt();
        Long long2;
        if (int2 < 0) {
            long2 = null;
        } else {
            long2 = parcel$$3.readLong();
        }
        counts$$2.visits = long2;
        int int3 = parcel$$3.readInt();
        Long long3;
        if (int3 < 0) {
            long3 = null;
        } else {
            long3 = parcel$$3.readLong();
        }
        counts$$2.upvotes = long3;
        int int4 = parcel$$3.readInt();
        Long long4;
        if (int4 < 0) {
            long4 = null;
        } else {
            long4 = parcel$$3.readLong();
        }
        counts$$2.replies = long4;
        int int5 = parcel$$3.readInt();
        Long long5;
        if (int5 < 0) {
            long5 = null;
        } else {
            long5 = parcel$$3.readLong();
        }
        counts$$2.topics = long5;
        int int6 = parcel$$3.readInt();
        Long long6;
        if (int6 < 0) {
            long6 = null;
        } else {
            long6 = parcel$$3.readLong();
        }
        counts$$2.members = long6;
        int int7 = parcel$$3.readInt();
        Long long7;
        if (int7 < 0) {
            long7 = null;
        } else {
            long7 = parcel$$3.readLong();
        }
        counts$$2.downvotes = long7;
        int int8 = parcel$$3.readInt();
        Long long8;
        if (int8 < 0) {
            long8 = null;
        } else {
            long8 = parcel$$3.readLong();
        }
        counts$$2.directReplies = long8;
        counts$$0 = counts$$2;
    }

    @SuppressWarnings({
        "unchecked"
    })
    public Counts$$Parcelable(Counts counts) {
        // Keeps the Counts it is given, so its fields are read only when writeToParcel runs.
        this.counts$$0 = counts;
    }

    @Override
    public void writeToParcel(Parcel parcel$$4, int parcelableFlags) {
        // Writes -1 for null, or 1 followed by the value. The reader only checks for a negative
        // marker, so the 1 simply means a value is present.
        if (counts$$0.shares == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.shares);
        }
        if (counts$$0.visits == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.visits);
        }
        if (counts$$0.upvotes == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.upvotes);
        }
        if (counts$$0.replies == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.replies);
        }
        if (counts$$0.topics == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.topics);
        }
        if (counts$$0.members == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.members);
        }
        if (counts$$0.downvotes == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.downvotes);
        }
        if (counts$$0.directReplies == null) {
            parcel$$4.writeInt(-1);
        } else {
            parcel$$4.writeInt(1);
            parcel$$4.writeLong(counts$$0.directReplies);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public Counts getParcel() {
        return counts$$0;
    }
}
