/*
 * Wraps a Relation so it can travel through an Android Parcel. writeToParcel writes topicId,
 * utime, ctime, id, relations and userId in that order, and the Parcel constructor reads them back
 * in the same order, so the two must always be changed together. Each element of the relations
 * array is preceded by a marker int: -1 for null, or 1 followed by the value. CREATOR lets the
 * platform rebuild instances, and getParcel hands back the wrapped Relation.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class Relation$$Parcelable implements Parcelable, ParcelWrapper<Relation> {

    private Relation relation;

    /**
     * The Android framework uses this to rebuild the wrapper from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Relation$$Parcelable> CREATOR = new Parcelable.Creator<Relation$$Parcelable>() {
        public Relation$$Parcelable createFromParcel(Parcel parcel) {
            return new Relation$$Parcelable(parcel);
        }

        public Relation$$Parcelable[] newArray(int size) {
            return new Relation$$Parcelable[size];
        }
    };

    /**
     * Builds a new Relation from a Parcel. Every read must mirror a write in writeToParcel,
     * because a Parcel holds no field names and a skipped or reordered read shifts every later
     * field.
     */
    public Relation$$Parcelable(Parcel parcel$$1) {
        Relation relation$$0 = new Relation();
        String topicId$$1;
        topicId$$1 = parcel$$1.readString();
        relation$$0.topicId = topicId$$1;
        java.util.Date utime$$1;
        utime$$1 = (java.util.Date) parcel$$1.readSerializable();
        relation$$0.utime = utime$$1;
        java.util.Date ctime$$1;
        ctime$$1 = (java.util.Date) parcel$$1.readSerializable();
        relation$$0.ctime = ctime$$1;
        String id$$1;
        id$$1 = parcel$$1.readString();
        relation$$0.id = id$$1;
        Integer[] relations$$1;
        // A negative length means the array was null. For {100, null} the stream holds 2, 1, 100,
        // -1, which is read back as an array of length 2 holding 100 and null.
        int relations$$3 = parcel$$1.readInt();
        if (relations$$3 < 0) {
            relations$$1 = null;
        } else {
            relations$$1 = new Integer[relations$$3];
            for (int i$$2 = 0; i$$2 < relations$$3; i$$2++) {
                Integer value$$0;
                int value$$2 = parcel$$1.readInt();
                if (value$$2 < 0) {
                    value$$0 = null;
                } else {
                    int value$$1;
                    value$$1 = parcel$$1.readInt();
                    value$$0 = value$$1;
                }
                relations$$1[i$$2] = value$$0;
            }
        }
        relation$$0.relations = relations$$1;
        String userId$$1;
        userId$$1 = parcel$$1.readString();
        relation$$0.userId = userId$$1;
        relation = relation$$0;
    }

    /**
     * Wraps the given Relation for writing; the instance is held by reference.
     */
    public Relation$$Parcelable(Relation relation$$2) {
        relation = relation$$2;
    }

    public void writeToParcel(Parcel parcel$$2, int flags) {
        String topicId$$3;
        topicId$$3 = relation.topicId;
        parcel$$2.writeString(topicId$$3);
        java.util.Date utime$$3;
        utime$$3 = relation.utime;
        parcel$$2.writeSerializable(utime$$3);
        java.util.Date ctime$$3;
        ctime$$3 = relation.ctime;
        parcel$$2.writeSerializable(ctime$$3);
        String id$$3;
        id$$3 = relation.id;
        parcel$$2.writeString(id$$3);
        if (relation.relations == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(relation.relations.length);
            for (int i$$3 = 0; i$$3 < relation.relations.length; i$$3++) {
                if (relation.relations[i$$3] == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    parcel$$2.writeInt(relation.relations[i$$3]);
                }
            }
        }
        String userId$$3;
        userId$$3 = relation.userId;
        parcel$$2.writeString(userId$$3);
    }

    public int describeContents() {
        return 0;
    }

    public Relation getParcel() {
        return relation;
    }
}
