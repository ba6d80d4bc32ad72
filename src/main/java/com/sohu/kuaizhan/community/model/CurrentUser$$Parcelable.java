/*
 * Wraps a CurrentUser so it can travel through an Android Parcel. writeToParcel flattens the seven
 * nullable Boolean flags and the id string in a fixed order, and the Parcel constructor reads them
 * back in that same order into a new CurrentUser. Each flag is an int marker, -1 for null and 1
 * for present, followed by an int 1 or 0 when present. Android uses the static CREATOR to rebuild
 * the wrapper, and getParcel hands back the wrapped object.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class CurrentUser$$Parcelable
    implements Parcelable, ParcelWrapper<CurrentUser>
{

    /**
     * Rebuilds a CurrentUser by reading fields in exactly the order writeToParcel writes them, so
     * a reordered or extra read shifts every later value. Any negative marker yields null, and a
     * value int is true only when it equals 1, so a flag written as true (marker 1, value 1) comes
     * back as Boolean.TRUE.
     */
    public CurrentUser$$Parcelable(Parcel parcel)
    {
        currentUser = new CurrentUser();
        // each nullable Boolean is a marker int (negative for null) followed by the value
        int blacklistedMarker = parcel.readInt();
        Boolean blacklisted;
        if(blacklistedMarker < 0)
            blacklisted = null;
        else
            blacklisted = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isBlacklisted = blacklisted;
        int subscriberMarker = parcel.readInt();
        Boolean subscriber;
        if(subscriberMarker < 0)
            subscriber = null;
        else
            subscriber = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isSubscriber = subscriber;
        int ownerMarker = parcel.readInt();
        Boolean owner;
        if(ownerMarker < 0)
            owner = null;
        else
            owner = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isOwner = owner;
        int starredMarker = parcel.readInt();
        Boolean starred;
        if(starredMarker < 0)
            starred = null;
        else
            starred = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isStarred = starred;
        // The id sits between isStarred and isMember with no marker of its own, because readString
        // and writeString carry null themselves.
        currentUser.id = parcel.readString();
        int memberMarker = parcel.readInt();
        Boolean member;
        if(memberMarker < 0)
            member = null;
        else
            member = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isMember = member;
        int adminMarker = parcel.readInt();
        Boolean admin;
        if(adminMarker < 0)
            admin = null;
        else
            admin = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isAdmin = admin;
        int whitelistedMarker = parcel.readInt();
        Boolean whitelisted;
        if(whitelistedMarker < 0)
            whitelisted = null;
        else
            whitelisted = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isWhitelisted = whitelisted;
    }

    /**
     * Wraps an existing user without copying it, so later changes to that user appear in what
     * writeToParcel writes.
     */
    public CurrentUser$$Parcelable(CurrentUser user)
    {
        currentUser = user;
    }

    /**
     * Writes each flag as marker then value: isOwner false becomes 1 then 0, and isOwner null
     * becomes just -1, so a null field takes one int and a set field takes two. The order must
     * match the Parcel constructor field for field.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        if(currentUser.isBlacklisted == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int blacklisted;
            if(currentUser.isBlacklisted.booleanValue())
                blacklisted = 1;
            else
                blacklisted = 0;
            parcel.writeInt(blacklisted);
        }
        if(currentUser.isSubscriber == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int subscriber;
            if(currentUser.isSubscriber.booleanValue())
                subscriber = 1;
            else
                subscriber = 0;
            parcel.writeInt(subscriber);
        }
        if(currentUser.isOwner == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int owner;
            if(currentUser.isOwner.booleanValue())
                owner = 1;
            else
                owner = 0;
            parcel.writeInt(owner);
        }
        if(currentUser.isStarred == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int starred;
            if(currentUser.isStarred.booleanValue())
                starred = 1;
            else
                starred = 0;
            parcel.writeInt(starred);
        }
        parcel.writeString(currentUser.id);
        if(currentUser.isMember == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int member;
            if(currentUser.isMember.booleanValue())
                member = 1;
            else
                member = 0;
            parcel.writeInt(member);
        }
        if(currentUser.isAdmin == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int admin;
            if(currentUser.isAdmin.booleanValue())
                admin = 1;
            else
                admin = 0;
            parcel.writeInt(admin);
        }
        if(currentUser.isWhitelisted == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            int whitelisted;
            if(currentUser.isWhitelisted.booleanValue())
                whitelisted = 1;
            else
                whitelisted = 0;
            parcel.writeInt(whitelisted);
        }
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the wrapped user, which is either the one read from the parcel or the one passed to
     * the other constructor.
     */
    public CurrentUser getParcel()
    {
        return currentUser;
    }

    private CurrentUser currentUser;
    /**
     * Android looks up this public static CREATOR field by name to rebuild the wrapper from a
     * Parcel, so its name and modifiers must stay as they are.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    private static final class ParcelCreator
        implements Parcelable.Creator<CurrentUser$$Parcelable>
    {

        public CurrentUser$$Parcelable createFromParcel(Parcel parcel)
        {
            return new CurrentUser$$Parcelable(parcel);
        }

        /**
         * Only allocates an array of nulls for the platform to fill.
         */
        public CurrentUser$$Parcelable[] newArray(int size)
        {
            return new CurrentUser$$Parcelable[size];
        }
    }
}
