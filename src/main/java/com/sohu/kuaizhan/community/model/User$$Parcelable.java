/*
 * Carries a User through an Android Parcel. writeToParcel writes every User field, plus a nested
 * Avatar, in one fixed sequence, and the Parcel constructor reads the same sequence into a fresh
 * User. Any field that is added, removed or reordered therefore has to be changed on both sides at
 * once. Primitive booleans go out as 1 or 0 and primitive longs go out directly, with no marker.
 * Boxed Integer and Long fields, the groups array and the avatar are preceded by an int marker in
 * which -1 means null. readAvatar and writeAvatar keep the Avatar layout in one place, and
 * getParcel returns the wrapped User.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class User$$Parcelable implements Parcelable, ParcelWrapper<User> {

    private User user;

    /**
     * Lets the platform rebuild the wrapper; createFromParcel calls the Parcel constructor and
     * newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<User$$Parcelable> CREATOR = new Parcelable.Creator<User$$Parcelable>() {
        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(parcel);
        }

        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. The Parcel holds raw values only, so
     * one read too many or too few would shift every later field.
     */
    public User$$Parcelable(Parcel parcel$$1) {
        User user$$0 = new User();
        java.util.Date birthday$$1;
        birthday$$1 = (java.util.Date) parcel$$1.readSerializable();
        user$$0.birthday = birthday$$1;
        boolean isSubscriber$$1;
        // Booleans are stored as ints with 1 for true; any other value, including 0, reads as
        // false.
        isSubscriber$$1 = parcel$$1.readInt() == 1;
        user$$0.isSubscriber = isSubscriber$$1;
        String signature$$1;
        signature$$1 = parcel$$1.readString();
        user$$0.signature = signature$$1;
        Integer kzStatus$$1;
        // A negative marker means kzStatus was null; otherwise the int value follows.
        int kz_status$$3 = parcel$$1.readInt();
        if (kz_status$$3 < 0) {
            kzStatus$$1 = null;
        } else {
            int kz_status$$2;
            kz_status$$2 = parcel$$1.readInt();
            kzStatus$$1 = kz_status$$2;
        }
        user$$0.kzStatus = kzStatus$$1;
        boolean isMember$$1;
        isMember$$1 = parcel$$1.readInt() == 1;
        user$$0.isMember = isMember$$1;
        boolean isWhitelisted$$1;
        isWhitelisted$$1 = parcel$$1.readInt() == 1;
        user$$0.isWhitelisted = isWhitelisted$$1;
        Long sid$$1;
        // sid is read as a marker int and then a long, mirroring writeInt(1) and then writeLong on
        // the write side.
        int sid$$3 = parcel$$1.readInt();
        if (sid$$3 < 0) {
            sid$$1 = null;
        } else {
            long sid$$2;
            sid$$2 = parcel$$1.readLong();
            sid$$1 = sid$$2;
        }
        user$$0.sid = sid$$1;
        String nick$$1;
        nick$$1 = parcel$$1.readString();
        user$$0.nick = nick$$1;
        boolean isOwner$$1;
        isOwner$$1 = parcel$$1.readInt() == 1;
        user$$0.isOwner = isOwner$$1;
        java.util.Date ctime$$1;
        ctime$$1 = (java.util.Date) parcel$$1.readSerializable();
        user$$0.ctime = ctime$$1;
        boolean isManager$$1;
        isManager$$1 = parcel$$1.readInt() == 1;
        user$$0.isManager = isManager$$1;
        boolean isBanned$$1;
        isBanned$$1 = parcel$$1.readInt() == 1;
        user$$0.isBanned = isBanned$$1;
        String id$$1;
        id$$1 = parcel$$1.readString();
        user$$0.id = id$$1;
        String email$$1;
        email$$1 = parcel$$1.readString();
        user$$0.email = email$$1;
        Integer thirdPartType$$1;
        int third_part_type$$3 = parcel$$1.readInt();
        if (third_part_type$$3 < 0) {
            thirdPartType$$1 = null;
        } else {
            int third_part_type$$2;
            third_part_type$$2 = parcel$$1.readInt();
            thirdPartType$$1 = third_part_type$$2;
        }
        user$$0.thirdPartType = thirdPartType$$1;
        boolean isPassed$$1;
        isPassed$$1 = parcel$$1.readInt() == 1;
        user$$0.isPassed = isPassed$$1;
        java.util.Date utime$$1;
        utime$$1 = (java.util.Date) parcel$$1.readSerializable();
        user$$0.utime = utime$$1;
        String sex$$1;
        sex$$1 = parcel$$1.readString();
        user$$0.sex = sex$$1;
        Integer[] groups$$1;
        // A negative count restores a null groups array. Each element then has its own marker, so
        // groups {3, null} is read from 2, 1, 3, -1.
        int groups$$3 = parcel$$1.readInt();
        if (groups$$3 < 0) {
            groups$$1 = null;
        } else {
            groups$$1 = new Integer[groups$$3];
            for (int i$$2 = 0; i$$2 < groups$$3; i$$2++) {
                Integer value$$0;
                int value$$2 = parcel$$1.readInt();
                if (value$$2 < 0) {
                    value$$0 = null;
                } else {
                    int value$$1;
                    value$$1 = parcel$$1.readInt();
                    value$$0 = value$$1;
                }
                groups$$1[i$$2] = value$$0;
            }
        }
        user$$0.groups = groups$$1;
        boolean isStarred$$1;
        isStarred$$1 = parcel$$1.readInt() == 1;
        user$$0.isStarred = isStarred$$1;
        Avatar avatar$$1;
        int avatar$$3 = parcel$$1.readInt();
        // Unlike the other markers, this check is for exactly -1, which is what writeToParcel
        // writes for a null avatar. Any other value means the three avatar strings follow.
        if (avatar$$3 == -1) {
            avatar$$1 = null;
        } else {
            Avatar avatar$$2;
            avatar$$2 = readAvatar(parcel$$1);
            avatar$$1 = avatar$$2;
        }
        user$$0.avatar = avatar$$1;
        boolean isAdmin$$1;
        isAdmin$$1 = parcel$$1.readInt() == 1;
        user$$0.isAdmin = isAdmin$$1;
        boolean isBlacklisted$$1;
        isBlacklisted$$1 = parcel$$1.readInt() == 1;
        user$$0.isBlacklisted = isBlacklisted$$1;
        java.util.Date lastLoginTime$$1;
        lastLoginTime$$1 = (java.util.Date) parcel$$1.readSerializable();
        user$$0.lastLoginTime = lastLoginTime$$1;
        boolean isSiteOwner$$1;
        isSiteOwner$$1 = parcel$$1.readInt() == 1;
        user$$0.isSiteOwner = isSiteOwner$$1;
        long kzid$$1;
        // kzid and siteId are primitive longs, so they are read directly with no null marker.
        kzid$$1 = parcel$$1.readLong();
        user$$0.kzid = kzid$$1;
        long siteId$$1;
        siteId$$1 = parcel$$1.readLong();
        user$$0.siteId = siteId$$1;
        Integer spStatus$$1;
        int sp_status$$3 = parcel$$1.readInt();
        if (sp_status$$3 < 0) {
            spStatus$$1 = null;
        } else {
            int sp_status$$2;
            sp_status$$2 = parcel$$1.readInt();
            spStatus$$1 = sp_status$$2;
        }
        user$$0.spStatus = spStatus$$1;
        String forumId$$1;
        forumId$$1 = parcel$$1.readString();
        user$$0.forumId = forumId$$1;
        user = user$$0;
    }

    /**
     * Wraps an existing User for writing; its fields are read later, when writeToParcel runs.
     */
    public User$$Parcelable(User user$$2) {
        user = user$$2;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them. The avatar section is
     * delegated to writeAvatar so its layout stays in one place.
     */
    public void writeToParcel(Parcel parcel$$2, int flags) {
        java.util.Date birthday$$3;
        birthday$$3 = user.birthday;
        parcel$$2.writeSerializable(birthday$$3);
        parcel$$2.writeInt(user.isSubscriber ? 1 : 0);
        String signature$$3;
        signature$$3 = user.signature;
        parcel$$2.writeString(signature$$3);
        // A null kzStatus is written as -1 alone. A value is written as 1 and then the int, which
        // takes two slots in the Parcel.
        if (user.kzStatus == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(user.kzStatus);
        }
        parcel$$2.writeInt(user.isMember ? 1 : 0);
        parcel$$2.writeInt(user.isWhitelisted ? 1 : 0);
        if (user.sid == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeLong(user.sid);
        }
        String nick$$3;
        nick$$3 = user.nick;
        parcel$$2.writeString(nick$$3);
        parcel$$2.writeInt(user.isOwner ? 1 : 0);
        java.util.Date ctime$$3;
        ctime$$3 = user.ctime;
        parcel$$2.writeSerializable(ctime$$3);
        parcel$$2.writeInt(user.isManager ? 1 : 0);
        parcel$$2.writeInt(user.isBanned ? 1 : 0);
        String id$$3;
        id$$3 = user.id;
        parcel$$2.writeString(id$$3);
        String email$$3;
        email$$3 = user.email;
        parcel$$2.writeString(email$$3);
        if (user.thirdPartType == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(user.thirdPartType);
        }
        parcel$$2.writeInt(user.isPassed ? 1 : 0);
        java.util.Date utime$$3;
        utime$$3 = user.utime;
        parcel$$2.writeSerializable(utime$$3);
        String sex$$3;
        sex$$3 = user.sex;
        parcel$$2.writeString(sex$$3);
        // The groups length doubles as a null marker, with -1 for a null array. Each element is
        // then written as -1, or as 1 followed by its value.
        if (user.groups == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(user.groups.length);
            for (Integer i$$3 : user.groups) {
                if (i$$3 == null) {
                    parcel$$2.writeInt(-1);
                } else {
                    parcel$$2.writeInt(1);
                    parcel$$2.writeInt(i$$3);
                }
            }
        }
        parcel$$2.writeInt(user.isStarred ? 1 : 0);
        // Writes 1 before the avatar's three strings so the reader knows they follow; -1 alone
        // marks that there is no avatar.
        if (user.avatar == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            writeAvatar(user.avatar, parcel$$2, flags);
        }
        parcel$$2.writeInt(user.isAdmin ? 1 : 0);
        parcel$$2.writeInt(user.isBlacklisted ? 1 : 0);
        java.util.Date lastLoginTime$$3;
        lastLoginTime$$3 = user.lastLoginTime;
        parcel$$2.writeSerializable(lastLoginTime$$3);
        parcel$$2.writeInt(user.isSiteOwner ? 1 : 0);
        long kzid$$3;
        kzid$$3 = user.kzid;
        parcel$$2.writeLong(kzid$$3);
        long siteId$$3;
        siteId$$3 = user.siteId;
        parcel$$2.writeLong(siteId$$3);
        // spStatus follows the same scheme as kzStatus: -1 for null, or 1 followed by the value.
        if (user.spStatus == null) {
            parcel$$2.writeInt(-1);
        } else {
            parcel$$2.writeInt(1);
            parcel$$2.writeInt(user.spStatus);
        }
        String forumId$$3;
        forumId$$3 = user.forumId;
        parcel$$2.writeString(forumId$$3);
    }

    /**
     * Reads large, tiny and mid into a new Avatar, in the same order that writeAvatar writes them.
     */
    private com.sohu.kuaizhan.community.model.Avatar readAvatar(Parcel parcel$$0) {
        Avatar avatar$$0 = new Avatar();
        avatar$$0.large = parcel$$0.readString();
        avatar$$0.tiny = parcel$$0.readString();
        avatar$$0.mid = parcel$$0.readString();
        return avatar$$0;
    }

    /**
     * Writes large, tiny and then mid; this order must match readAvatar.
     */
    private void writeAvatar(Avatar avatar$$1, Parcel parcel$$2, int flags) {
        parcel$$2.writeString(avatar$$1.large);
        parcel$$2.writeString(avatar$$1.tiny);
        parcel$$2.writeString(avatar$$1.mid);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the wrapped User, which is either the one passed in or the one rebuilt from a
     * Parcel.
     */
    public User getParcel() {
        return user;
    }
}
