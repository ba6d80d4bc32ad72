package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

/**
 * Carries an Account through a Parcel. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. A field added, removed or moved on only one side shifts every
 * later read.
 */
public class Account$$Parcelable implements Parcelable, ParcelWrapper<Account> {

    private Account account$$0;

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

    public Account$$Parcelable(Parcel parcel) {
        Account account$$1 = new Account();
        account$$1.mobile = parcel.readString();
        account$$1.accessToken = parcel.readString();
        // Dates go through readSerializable and writeSerializable, so a null date comes back as
        // null.
        account$$1.birthday = (Date) parcel.readSerializable();
        // Booleans are written as 1 or 0. On reading, only 1 counts as true.
        int int1 = parcel.readInt();
        account$$1.isSubscriber = int1 == 1;
        account$$1.signature = parcel.readString();
        // Nullable Integer and Long fields start with a marker int. -1 means null and no value
        // follows. 1 means the value follows. Any negative marker reads as null.
        int int4 = parcel.readInt();
        Integer integer5;
        if (int4 < 0) {
            integer5 = null;
        } else {
            integer5 = parcel.readInt();
        }
        account$$1.kzStatus = integer5;
        int int5 = parcel.readInt();
        account$$1.isMember = int5 == 1;
        int int6 = parcel.readInt();
        account$$1.isWhitelisted = int6 == 1;
        int int7 = parcel.readInt();
        Long long3;
        if (int7 < 0) {
            long3 = null;
        } else {
            long3 = parcel.readLong();
        }
        account$$1.sid = long3;
        account$$1.nick = parcel.readString();
        int int8 = parcel.readInt();
        account$$1.isOwner = int8 == 1;
        account$$1.ctime = (Date) parcel.readSerializable();
        int int10 = parcel.readInt();
        account$$1.isManager = int10 == 1;
        int int9 = parcel.readInt();
        account$$1.isBanned = int9 == 1;
        account$$1.id = parcel.readString();
        account$$1.email = parcel.readString();
        int int12 = parcel.readInt();
        Integer integer6;
        if (int12 < 0) {
            integer6 = null;
        } else {
            integer6 = parcel.readInt();
        }
        account$$1.thirdPartType = integer6;
        int int13 = parcel.readInt();
        account$$1.isPassed = int13 == 1;
        account$$1.utime = (Date) parcel.readSerializable();
        account$$1.sex = parcel.readString();
        // groups starts with its length, or -1 for a null array. A length of 0 gives an empty
        // array. Each element then has its own marker, so {3, null} is written as 2, 1, 3, -1.
        int int14 = parcel.readInt();
        Integer[] ai = null;
        if (int14 >= 0) {
            ai = new Integer[int14];
            for (int i = 0; i < int14; i++) {
                int int16 = parcel.readInt();
                Integer integer3;
                if (int16 >= 0) {
                    integer3 = parcel.readInt();
                } else {
                    integer3 = null;
                }
                ai[i] = integer3;
            }

        }
        account$$1.groups = ai;
        int int11 = parcel.readInt();
        account$$1.isStarred = int11 == 1;
        Avatar avatar = null;
        int int15 = parcel.readInt();
        // The avatar marker is compared only with -1. The other markers treat any negative value
        // as null.
        if (int15 != -1)
            avatar = readAvatar(parcel);

        account$$1.avatar = avatar;
        int int17 = parcel.readInt();
        account$$1.isAdmin = int17 == 1;
        int int2 = parcel.readInt();
        account$$1.isBlacklisted = int2 == 1;
        account$$1.lastLoginTime = (Date) parcel.readSerializable();
        int int3 = parcel.readInt();
        account$$1.isSiteOwner = int3 == 1;
        // kzid and siteId have no null marker and go through the Parcel as plain longs.
        long long1 = parcel.readLong();
        account$$1.kzid = long1;
        long long2 = parcel.readLong();
        account$$1.siteId = long2;
        int int18 = parcel.readInt();
        Integer integer10;
        if (int18 < 0) {
            integer10 = null;
        } else {
            integer10 = parcel.readInt();
        }
        account$$1.spStatus = integer10;
        account$$1.forumId = parcel.readString();
        this.account$$0 = account$$1;
    }

    /**
     * Keeps the Account it is given, not a copy. writeToParcel reads that object's fields when it
     * runs.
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
        parcel.writeString(account$$0.mobile);
        parcel.writeString(account$$0.accessToken);
        parcel.writeSerializable(account$$0.birthday);
        int int1;
        if (account$$0.isSubscriber) int1 = 1;
        else  int1 = 0;
        parcel.writeInt(int1);
        parcel.writeString(account$$0.signature);
        if (account$$0.kzStatus == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(account$$0.kzStatus);
        }
        int int3;
        if (account$$0.isMember) int3 = 1;
        else  int3 = 0;
        parcel.writeInt(int3);
        int int4;
        if (account$$0.isWhitelisted) int4 = 1;
        else  int4 = 0;
        parcel.writeInt(int4);
        if (account$$0.sid == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(account$$0.sid);
        }
        parcel.writeString(account$$0.nick);
        int int6;
        if (account$$0.isOwner) int6 = 1;
        else  int6 = 0;
        parcel.writeInt(int6);
        parcel.writeSerializable(account$$0.ctime);
        int int7;
        if (account$$0.isManager) int7 = 1;
        else  int7 = 0;
        parcel.writeInt(int7);
        int int8;
        if (account$$0.isBanned) int8 = 1;
        else  int8 = 0;
        parcel.writeInt(int8);
        parcel.writeString(account$$0.id);
        parcel.writeString(account$$0.email);
        if (account$$0.thirdPartType == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(account$$0.thirdPartType);
        }
        int int9;
        if (account$$0.isPassed) int9 = 1;
        else  int9 = 0;
        parcel.writeInt(int9);
        parcel.writeSerializable(account$$0.utime);
        parcel.writeString(account$$0.sex);
        if (account$$0.groups == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(account$$0.groups.length);
            for (Integer integer : account$$0.groups) {
                if (integer == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeInt(integer);
                }
            }

        }

        int i3;
        if (account$$0.isStarred) i3 = 1;
        else  i3 = 0;
        parcel.writeInt(i3);

        if (account$$0.avatar == null) {
            parcel.writeInt(-1);
        } else  {
            parcel.writeInt(1);
            writeAvatar(account$$0.avatar,parcel,flags);
        }
        int i6;
        if (account$$0.isAdmin) i6 = 1;
        else  i6 = 0;
        parcel.writeInt(i6);
        int i7;
        if (account$$0.isBlacklisted) i7 = 1;
        else  i7 = 0;
        parcel.writeInt(i7);
        parcel.writeSerializable(account$$0.lastLoginTime);
        int i8;
        if (account$$0.isSiteOwner) i8 = 1;
        else  i8 = 0;
        parcel.writeInt(i8);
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
        return 0;
    }

    /**
     * Reads large, tiny, mid in the same order writeAvatar writes them, which is not the order the
     * fields are declared.
     */
    private Avatar readAvatar(Parcel parcel) {
        Avatar avatar1 = new Avatar();
        avatar1.large = parcel.readString();
        avatar1.tiny = parcel.readString();
        avatar1.mid = parcel.readString();
        return avatar1;
    }

    private void writeAvatar(Avatar avatar, Parcel parcel, int flags) {
        parcel.writeString(avatar.large);
        parcel.writeString(avatar.tiny);
        parcel.writeString(avatar.mid);
    }
}
