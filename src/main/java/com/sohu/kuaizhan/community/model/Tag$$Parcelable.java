/*
 * Wraps a Tag for passing through an Android Parcel. writeToParcel writes isExclusive, tagId,
 * utime, isLocked, name, medal, siteId, ctime, title, isUsed and states in that order. The Parcel
 * constructor reads the same sequence back into a new Tag, so both sides must stay in step. The
 * boxed Boolean and Long fields and the states array carry a leading int marker, so null survives
 * the round trip. getParcel returns the wrapped Tag.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class Tag$$Parcelable implements Parcelable, ParcelWrapper<Tag> {

    private Tag tag;

    /**
     * The platform uses this to recreate the wrapper; createFromParcel defers to the Parcel
     * constructor and newArray only allocates an array.
     */
    public static final Parcelable.Creator<Tag$$Parcelable> CREATOR = new Parcelable.Creator<Tag$$Parcelable>() {
        public Tag$$Parcelable createFromParcel(Parcel parcel) {
            return new Tag$$Parcelable(parcel);
        }

        public Tag$$Parcelable[] newArray(int size) {
            return new Tag$$Parcelable[size];
        }
    };

    public Tag$$Parcelable(Parcel parcel$$1) {
        Tag tag$$0 = new Tag();
        Boolean isExclusive$$1;
        // A negative marker restores null; otherwise the next int is read as true when it is 1 and
        // as false for anything else.
        int is_exclusive$$3 = parcel$$1.readInt();
        if (is_exclusive$$3 < 0) {
            isExclusive$$1 = null;
        } else {
            boolean is_exclusive$$2;
            is_exclusive$$2 = parcel$$1.readInt() == 1;
            isExclusive$$1 = is_exclusive$$2;
        }
        tag$$0.isExclusive = isExclusive$$1;
        String tagId$$1;
        tagId$$1 = parcel$$1.readString();
        tag$$0.tagId = tagId$$1;
        java.util.Date utime$$1;
        utime$$1 = (java.util.Date) parcel$$1.readSerializable();
        tag$$0.utime = utime$$1;
        Boolean isLocked$$1;
        int is_locked$$3 = parcel$$1.readInt();
        if (is_locked$$3 < 0) {
            isLocked$$1 = null;
        } else {
            boolean is_locked$$2;
            is_locked$$2 = parcel$$1.readInt() == 1;
            isLocked$$1 = is_locked$$2;
        }
        tag$$0.isLocked = isLocked$$1;
        String name$$1;
        name$$1 = parcel$$1.readString();
        tag$$0.name = name$$1;
        String medal$$1;
        medal$$1 = parcel$$1.readString();
        tag$$0.medal = medal$$1;
        Long siteId$$1;
        // This uses the same null marker as the booleans, but the value follows as a long,
        // matching writeLong on the write side.
        int site_id$$3 = parcel$$1.readInt();
        if (site_id$$3 < 0) {
            siteId$$1 = null;
        } else {
            long site_id$$2;
            site_id$$2 = parcel$$1.readLong();
            siteId$$1 = site_id$$2;
        }
        tag$$0.siteId = siteId$$1;
        java.util.Date ctime$$1;
        ctime$$1 = (java.util.Date) parcel$$1.readSerializable();
        tag$$0.ctime = ctime$$1;
        String title$$1;
        title$$1 = parcel$$1.readString();
        tag$$0.title = title$$1;
        Boolean isUsed$$1;
        int is_used$$3 = parcel$$1.readInt();
        if (is_used$$3 < 0) {
            isUsed$$1 = null;
        } else {
            boolean is_used$$2;
            is_used$$2 = parcel$$1.readInt() == 1;
            isUsed$$1 = is_used$$2;
        }
        tag$$0.isUsed = isUsed$$1;
        Integer[] states$$1;
        // A negative count means a null array. Each element then has its own marker, so {7, null}
        // is read from 2, 1, 7, -1.
        int states$$3 = parcel$$1.readInt();
        if (states$$3 < 0) {
            states$$1 = null;
        } else {
            states$$1 = new Integer[states$$3];
            for (int i$$2 = 0; i$$2 < states$$3; i$$2++) {
                Integer value$$0;
                int value$$2 = parcel$$1.readInt();
                if (value$$2 < 0) {
                    value$$0 = null;
                } else {
                    int value$$1;
                    value$$1 = parcel$$1.readInt();
                    value$$0 = value$$1;
                }
                states$$1[i$$2] = value$$0;
            }
        }
        tag$$0.states = states$$1;
        tag = tag$$0;
    }

    /**
     * Wraps an existing Tag for writing without copying its fields.
     */
    public Tag$$Parcelable(Tag tag$$2) {
        tag = tag$$2;
    }

    /**
     * Emits the fields in the exact order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // A null value writes only -1. A value writes 1 and then 1 or 0, so true becomes 1, 1 and
        // false becomes 1, 0.
        if (tag.isExclusive == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(tag.isExclusive ? 1 : 0);
        }
        String tagId$$3;
        tagId$$3 = tag.tagId;
        parcel$$2.writeString(tagId$$3);
        java.util.Date utime$$3;
        utime$$3 = tag.utime;
        parcel$$2.writeSerializable(utime$$3);
        if (tag.isLocked == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(tag.isLocked ? 1 : 0);
        }
        String name$$3;
        name$$3 = tag.name;
        parcel$$2.writeString(name$$3);
        String medal$$3;
        medal$$3 = tag.medal;
        parcel$$2.writeString(medal$$3);
        if (tag.siteId == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeLong(tag.siteId);
        }
        java.util.Date ctime$$3;
        ctime$$3 = tag.ctime;
        parcel$$2.writeSerializable(ctime$$3);
        String title$$3;
        title$$3 = tag.title;
        parcel$$2.writeString(title$$3);
        if (tag.isUsed == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(tag.isUsed ? 1 : 0);
        }
        // The array length doubles as its null marker, with -1 standing for a null array.
        if (tag.states == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(tag.states.length);
            // Each element is written as -1 when it is null, or as 1 followed by its value.
            for (Integer i$$3 : tag.states) {
                if (i$$3 == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    parcel$$2.writeInt(i$$3);
                }
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public Tag getParcel() {
        return tag;
    }
}
