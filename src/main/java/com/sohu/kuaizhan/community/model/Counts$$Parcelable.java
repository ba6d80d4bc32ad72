/*
 * Wraps a Counts object for Android Parcel transport. Each of its eight nullable Long counters is
 * written as a marker int, -1 for null or 1 followed by the long, in the order shares, visits,
 * upvotes, replies, topics, members, downvotes, directReplies. The Parcel constructor reads them
 * back in that same order, so a null counter stays null rather than turning into zero. The CREATOR
 * field lets Android rebuild the wrapper, and getParcel hands back the wrapped Counts. Adding a
 * counter means changing both the writer and the reader at the same position.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Counts$$Parcelable implements Parcelable, ParcelWrapper<Counts> {

    /**
     * The wrapped Counts, built by the Parcel constructor or supplied by the Counts constructor,
     * and returned by getParcel.
     */
    private Counts counts$$0;

    /**
     * Android looks up this static field by name to recreate the wrapper when the Parcel is read.
     */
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
        // Each block below reads one marker; a negative marker means the writer saw null and wrote
        // nothing after it, so no long is consumed.
        Counts counts$$2 = new Counts();
        int sharesMarker = parcel$$3.readInt();
        Long shares;
        if (sharesMarker < 0) {
            shares = null;
        } else {
            shares = parcel$$3.readLong();
        }
        counts$$2.shares = shares;
        int visitsMarker = parcel$$3.readInt();
        Long visits;
        if (visitsMarker < 0) {
            visits = null;
        } else {
            visits = parcel$$3.readLong();
        }
        counts$$2.visits = visits;
        int upvotesMarker = parcel$$3.readInt();
        Long upvotes;
        if (upvotesMarker < 0) {
            upvotes = null;
        } else {
            upvotes = parcel$$3.readLong();
        }
        counts$$2.upvotes = upvotes;
        int repliesMarker = parcel$$3.readInt();
        Long replies;
        if (repliesMarker < 0) {
            replies = null;
        } else {
            replies = parcel$$3.readLong();
        }
        counts$$2.replies = replies;
        int topicsMarker = parcel$$3.readInt();
        Long topics;
        if (topicsMarker < 0) {
            topics = null;
        } else {
            topics = parcel$$3.readLong();
        }
        counts$$2.topics = topics;
        int membersMarker = parcel$$3.readInt();
        Long members;
        if (membersMarker < 0) {
            members = null;
        } else {
            members = parcel$$3.readLong();
        }
        counts$$2.members = members;
        int downvotesMarker = parcel$$3.readInt();
        Long downvotes;
        if (downvotesMarker < 0) {
            downvotes = null;
        } else {
            downvotes = parcel$$3.readLong();
        }
        counts$$2.downvotes = downvotes;
        int directRepliesMarker = parcel$$3.readInt();
        Long directReplies;
        if (directRepliesMarker < 0) {
            directReplies = null;
        } else {
            directReplies = parcel$$3.readLong();
        }
        counts$$2.directReplies = directReplies;
        // The rebuilt Counts replaces the wrapper's value only after all eight counters are read.
        counts$$0 = counts$$2;
    }

    @SuppressWarnings({
        "unchecked"
    })
    public Counts$$Parcelable(Counts counts) {
        this.counts$$0 = counts;
    }

    @Override
    public void writeToParcel(Parcel parcel$$4, int parcelableFlags) {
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
        // No file descriptors are written, so no content flags are reported.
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
