/*
 * Wraps an Account so it can travel in an Android Parcel. writeToParcel flattens every field in a
 * fixed order, and the Parcel constructor reads them back in exactly that order. Booleans travel
 * as ints 1 or 0, Dates as Serializable, and each nullable boxed number as a marker int, -1 for
 * null or 1 followed by the value. The groups array and the nested Avatar use the same marker
 * scheme, and the avatar's strings are written inline by writeAvatar and read by readAvatar. Any
 * field added, removed or reordered on one side must be changed on the other, or every later read
 * will be misaligned.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class Account$$Parcelable implements Parcelable, ParcelWrapper<Account> {

    /**
     * The wrapped Account, either built while reading a Parcel or passed in directly; getParcel
     * returns it.
     */
    private Account account$$0;

    /**
     * Android finds this static CREATOR field by reflection to rebuild the wrapper from a Parcel,
     * so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<Account$$Parcelable> CREATOR = new Parcelable.Creator<Account$$Parcelable>() {
        @Override
        public Account$$Parcelable createFromParcel(Parcel parcel) {
            return new Account$$Parcelable(parcel);
        }

        @Override
        public Account$$Parcelable[] newArray(int size) {
            return new Account$$Parcelable[size];
        }
    };

    /**
     * Rebuilds an Account field by field in the same order writeToParcel used; a read that falls
     * out of step returns garbage for every field after it.
     */
    public Account$$Parcelable(Parcel parcel) {
        Account account$$1 = new Account();
        account$$1.mobile = parcel.readString();
        account$$1.accessToken = parcel.readString();
        account$$1.birthday = (Date) parcel.readSerializable();
        // A boolean was written as 1 or 0, so only the value 1 becomes true.
        account$$1.isSubscriber = parcel.readInt() == 1;
        account$$1.signature = parcel.readString();
        // A negative marker means the writer saw null and wrote no value after it; any other
        // marker is followed by the int itself.
        int kzStatusMarker = parcel.readInt();
        Integer kzStatus;
        if (kzStatusMarker < 0) {
            kzStatus = null;
        } else {
            kzStatus = parcel.readInt();
        }
        account$$1.kzStatus = kzStatus;
        account$$1.isMember = parcel.readInt() == 1;
        account$$1.isWhitelisted = parcel.readInt() == 1;
        int sidMarker = parcel.readInt();
        Long sid;
        if (sidMarker < 0) {
            sid = null;
        } else {
            sid = parcel.readLong();
        }
        account$$1.sid = sid;
        account$$1.nick = parcel.readString();
        account$$1.isOwner = parcel.readInt() == 1;
        account$$1.ctime = (Date) parcel.readSerializable();
        account$$1.isManager = parcel.readInt() == 1;
        account$$1.isBanned = parcel.readInt() == 1;
        account$$1.id = parcel.readString();
        account$$1.email = parcel.readString();
        int thirdPartTypeMarker = parcel.readInt();
        Integer thirdPartType;
        if (thirdPartTypeMarker < 0) {
            thirdPartType = null;
        } else {
            thirdPartType = parcel.readInt();
        }
        account$$1.thirdPartType = thirdPartType;
        account$$1.isPassed = parcel.readInt() == 1;
        account$$1.utime = (Date) parcel.readSerializable();
        account$$1.sex = parcel.readString();
        // The groups array was written as its length, or -1 for null; for example {3, null} was
        // written as 2, 1, 3, -1, which reads back as a two-element array holding 3 and null.
        int groupsLength = parcel.readInt();
        Integer[] groups = null;
        if (groupsLength >= 0) {
            groups = new Integer[groupsLength];
            for (int i = 0; i < groupsLength; i++) {
                int groupMarker = parcel.readInt();
                Integer group;
                if (groupMarker >= 0) {
                    group = parcel.readInt();
                } else {
                    group = null;
                }
                groups[i] = group;
            }

        }
        account$$1.groups = groups;
        account$$1.isStarred = parcel.readInt() == 1;
        Avatar avatar = null;
        int avatarMarker = parcel.readInt();
        // writeToParcel writes -1 for a missing avatar and 1 otherwise, so any marker other than
        // -1 means three avatar strings follow.
        if (avatarMarker != -1)
            avatar = readAvatar(parcel);

        account$$1.avatar = avatar;
        account$$1.isAdmin = parcel.readInt() == 1;
        account$$1.isBlacklisted = parcel.readInt() == 1;
        account$$1.lastLoginTime = (Date) parcel.readSerializable();
        account$$1.isSiteOwner = parcel.readInt() == 1;
        // kzid and siteId are read as plain longs with no marker, matching how they are written.
        account$$1.kzid = parcel.readLong();
        account$$1.siteId = parcel.readLong();
        int spStatusMarker = parcel.readInt();
        Integer spStatus;
        if (spStatusMarker < 0) {
            spStatus = null;
        } else {
            spStatus = parcel.readInt();
        }
        account$$1.spStatus = spStatus;
        account$$1.forumId = parcel.readString();
        this.account$$0 = account$$1;
    }

    /**
     * Wraps an existing Account for writing; the account is stored as given.
     */
    public Account$$Parcelable(Account account$$0) {
        this.account$$0 = account$$0;
    }

    @Override
    public Account getParcel() {
        return account$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order below is the wire format and must match the constructor's read order one
        // for one.
        parcel.writeString(account$$0.mobile);
        parcel.writeString(account$$0.accessToken);
        parcel.writeSerializable(account$$0.birthday);
        parcel.writeInt(account$$0.isSubscriber ? 1 : 0);
        parcel.writeString(account$$0.signature);
        if (account$$0.kzStatus == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(account$$0.kzStatus);
        }
        parcel.writeInt(account$$0.isMember ? 1 : 0);
        parcel.writeInt(account$$0.isWhitelisted ? 1 : 0);
        if (account$$0.sid == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(account$$0.sid);
        }
        parcel.writeString(account$$0.nick);
        parcel.writeInt(account$$0.isOwner ? 1 : 0);
        parcel.writeSerializable(account$$0.ctime);
        parcel.writeInt(account$$0.isManager ? 1 : 0);
        parcel.writeInt(account$$0.isBanned ? 1 : 0);
        parcel.writeString(account$$0.id);
        parcel.writeString(account$$0.email);
        if (account$$0.thirdPartType == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(account$$0.thirdPartType);
        }
        parcel.writeInt(account$$0.isPassed ? 1 : 0);
        parcel.writeSerializable(account$$0.utime);
        parcel.writeString(account$$0.sex);
        // A null array is written as length -1, and an empty array as length 0 with no elements.
        if (account$$0.groups == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(account$$0.groups.length);
            // Each element gets its own marker, so null entries inside the array survive the round
            // trip.
            for (Integer integer : account$$0.groups) {
                if (integer == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeInt(integer);
                }
            }

        }

        parcel.writeInt(account$$0.isStarred ? 1 : 0);

        // The avatar is flattened inline rather than as a nested Parcelable, preceded by a -1 or 1
        // presence marker.
        if (account$$0.avatar == null) {
            parcel.writeInt(-1);
        } else  {
            parcel.writeInt(1);
            writeAvatar(account$$0.avatar,parcel,flags);
        }
        parcel.writeInt(account$$0.isAdmin ? 1 : 0);
        parcel.writeInt(account$$0.isBlacklisted ? 1 : 0);
        parcel.writeSerializable(account$$0.lastLoginTime);
        parcel.writeInt(account$$0.isSiteOwner ? 1 : 0);
        parcel.writeLong(account$$0.kzid);
        parcel.writeLong(account$$0.siteId);
        if (account$$0.spStatus == null) {
            parcel.writeInt(-1);
        } else  {
            parcel.writeInt(1);
            parcel.writeInt(account$$0.spStatus);
        }
        parcel.writeString(account$$0.forumId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Reads large, tiny, mid in the same order writeAvatar writes them.
     */
    private Avatar readAvatar(Parcel parcel) {
        Avatar avatar = new Avatar();
        avatar.large = parcel.readString();
        avatar.tiny = parcel.readString();
        avatar.mid = parcel.readString();
        return avatar;
    }

    private void writeAvatar(Avatar avatar, Parcel parcel, int flags) {
        parcel.writeString(avatar.large);
        parcel.writeString(avatar.tiny);
        parcel.writeString(avatar.mid);
    }
}
