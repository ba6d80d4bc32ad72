/*
 * Wraps a Forum for passing through an Android Parcel. writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in the same order, handing the nested Counts
 * and CurrentUser to writeCounts/readCounts and writeCurrentUser/readCurrentUser. Nullable Long
 * and Boolean fields and both nested objects are prefixed with an int marker, -1 for null and 1
 * for present, and the states array is prefixed with its length or -1. Dates and enums go through
 * writeSerializable and readSerializable, and strings through writeString and readString. Any
 * change to the order on one side must be mirrored on the other.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class Forum$$Parcelable
    implements Parcelable, ParcelWrapper<Forum>
{

    /**
     * Reads fields in exactly the sequence writeToParcel emits them, so one misplaced read shifts
     * every later value. A -1 counts marker assigns null, which replaces the empty Counts that
     * Forum sets by default, so a forum written with null counts comes back with null counts.
     */
    public Forum$$Parcelable(Parcel parcel)
    {
        forum = new Forum();
        forum.keywords = parcel.readString();
        // utime and ctime come back through Java serialization, so a null Date written by
        // writeSerializable reads back as null.
        forum.utime = (Date) parcel.readSerializable();
        Counts counts;
        // Only exactly -1 means null here, while the Long fields treat any negative marker as
        // null. writeToParcel only ever writes -1 or 1, so both readings agree.
        if(parcel.readInt() == -1)
            counts = null;
        else
            counts = readCounts(parcel);
        forum.counts = counts;
        forum.avatar = parcel.readString();
        forum.topicSort = parcel.readString();
        forum.title = parcel.readString();
        // Example: hotness 42 is written as 1 and then the long 42. The marker 1 is not negative,
        // so the following long is read as 42.
        int hotnessMarker = parcel.readInt();
        Long hotness;
        if(hotnessMarker < 0)
            hotness = null;
        else
            hotness = Long.valueOf(parcel.readLong());
        forum.hotness = hotness;
        int freshnessMarker = parcel.readInt();
        Long freshness;
        if(freshnessMarker < 0)
            freshness = null;
        else
            freshness = Long.valueOf(parcel.readLong());
        forum.freshness = freshness;
        // array length, or negative for a null array
        int statesLength = parcel.readInt();
        ItemState[] states;
        if(statesLength < 0)
        {
            states = null;
        } else
        {
            // Example: states {PASSED, LOCKED} is written as 2 followed by two serialized enums,
            // so a two-slot array is allocated and filled in order. A length of 0 gives an empty
            // array, not null.
            states = new ItemState[statesLength];
            for(int index = 0; index < statesLength; index++)
                states[index] = (ItemState) parcel.readSerializable();
        }
        forum.states = states;
        CurrentUser currentUser;
        // After a present marker come CurrentUser's flags in the layout readCurrentUser expects,
        // which is the same layout CurrentUser$$Parcelable uses.
        if(parcel.readInt() == -1)
            currentUser = null;
        else
            currentUser = readCurrentUser(parcel);
        forum.currentUser = currentUser;
        // Enums come back through Java serialization, which restores a constant by its name rather
        // than by its getValue number.
        forum.howtoJoin = (ForumJoining) parcel.readSerializable();
        forum.openness = (ForumOpenness) parcel.readSerializable();
        int siteIdMarker = parcel.readInt();
        Long siteId;
        if(siteIdMarker < 0)
            siteId = null;
        else
            siteId = Long.valueOf(parcel.readLong());
        forum.siteId = siteId;
        forum.ctime = (Date) parcel.readSerializable();
        forum.id = parcel.readString();
        int todayTopicsCountMarker = parcel.readInt();
        Long todayTopicsCount;
        if(todayTopicsCountMarker < 0)
            todayTopicsCount = null;
        else
            todayTopicsCount = Long.valueOf(parcel.readLong());
        forum.todayTopicsCount = todayTopicsCount;
        forum.desc = parcel.readString();
    }

    /**
     * Wraps an existing forum without copying it, ready for writeToParcel.
     */
    public Forum$$Parcelable(Forum wrapped)
    {
        forum = wrapped;
    }

    /**
     * Reads the eight Counts fields in the order writeCounts writes them. Each is a marker int,
     * where a negative value means null, followed by a long when present.
     */
    private Counts readCounts(Parcel parcel)
    {
        Counts counts = new Counts();
        int sharesMarker = parcel.readInt();
        Long shares;
        Long visits;
        Long upvotes;
        Long replies;
        Long topics;
        Long members;
        Long downvotes;
        if(sharesMarker < 0)
            shares = null;
        else
            shares = Long.valueOf(parcel.readLong());
        counts.shares = shares;
        int visitsMarker = parcel.readInt();
        if(visitsMarker < 0)
            visits = null;
        else
            visits = Long.valueOf(parcel.readLong());
        counts.visits = visits;
        int upvotesMarker = parcel.readInt();
        if(upvotesMarker < 0)
            upvotes = null;
        else
            upvotes = Long.valueOf(parcel.readLong());
        counts.upvotes = upvotes;
        int repliesMarker = parcel.readInt();
        if(repliesMarker < 0)
            replies = null;
        else
            replies = Long.valueOf(parcel.readLong());
        counts.replies = replies;
        int topicsMarker = parcel.readInt();
        if(topicsMarker < 0)
            topics = null;
        else
            topics = Long.valueOf(parcel.readLong());
        counts.topics = topics;
        int membersMarker = parcel.readInt();
        if(membersMarker < 0)
            members = null;
        else
            members = Long.valueOf(parcel.readLong());
        counts.members = members;
        int downvotesMarker = parcel.readInt();
        if(downvotesMarker < 0)
            downvotes = null;
        else
            downvotes = Long.valueOf(parcel.readLong());
        counts.downvotes = downvotes;
        // directReplies is the last Counts field, so this read closes the Counts block, and the
        // next read in the constructor belongs to avatar.
        int directRepliesMarker = parcel.readInt();
        Long directReplies;
        if(directRepliesMarker < 0)
        {
            directReplies = null;
        } else
        {
            long directRepliesValue = Long.valueOf(parcel.readLong());
            directReplies = directRepliesValue;
        }
        counts.directReplies = directReplies;
        return counts;
    }

    /**
     * Mirrors readCounts: each field becomes -1 alone when null, or 1 followed by its long. For
     * example, shares 7 becomes 1 and 7, and a null directReplies becomes -1.
     */
    private void writeCounts(Counts counts, Parcel parcel, int flags)
    {
        if(counts.shares == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.shares.longValue());
        }
        if(counts.visits == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.visits.longValue());
        }
        if(counts.upvotes == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.upvotes.longValue());
        }
        if(counts.replies == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.replies.longValue());
        }
        if(counts.topics == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.topics.longValue());
        }
        if(counts.members == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.members.longValue());
        }
        if(counts.downvotes == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.downvotes.longValue());
        }
        if(counts.directReplies == null)
        {
            parcel.writeInt(-1);
            return;
        } else
        {
            parcel.writeInt(1);
            parcel.writeLong(counts.directReplies.longValue());
            return;
        }
    }

    /**
     * Reads CurrentUser flags in the same marker-then-value layout as CurrentUser$$Parcelable,
     * with id read unmarked between isStarred and isMember. A value int of 1 is true and anything
     * else is false.
     */
    private CurrentUser readCurrentUser(Parcel parcel)
    {
        CurrentUser currentUser = new CurrentUser();
        int blacklistedMarker = parcel.readInt();
        Boolean blacklisted;
        Boolean subscriber;
        Boolean owner;
        Boolean starred;
        Boolean member;
        Boolean admin;
        Boolean whitelisted;
        if(blacklistedMarker < 0)
            blacklisted = null;
        else
            blacklisted = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isBlacklisted = blacklisted;
        int subscriberMarker = parcel.readInt();
        if(subscriberMarker < 0)
            subscriber = null;
        else
            subscriber = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isSubscriber = subscriber;
        int ownerMarker = parcel.readInt();
        if(ownerMarker < 0)
            owner = null;
        else
            owner = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isOwner = owner;
        int starredMarker = parcel.readInt();
        if(starredMarker < 0)
            starred = null;
        else
            starred = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isStarred = starred;
        currentUser.id = parcel.readString();
        int memberMarker = parcel.readInt();
        if(memberMarker < 0)
            member = null;
        else
            member = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isMember = member;
        int adminMarker = parcel.readInt();
        if(adminMarker < 0)
            admin = null;
        else
            admin = Boolean.valueOf(parcel.readInt() == 1);
        currentUser.isAdmin = admin;
        int whitelistedMarker = parcel.readInt();
        Boolean whitelistedValue;
        if(whitelistedMarker < 0)
        {
            whitelisted = null;
        } else
        {
            whitelistedValue = Boolean.valueOf(parcel.readInt() == 1);
            whitelisted = whitelistedValue;
        }
        currentUser.isWhitelisted = whitelisted;
        return currentUser;
    }

    /**
     * Writes the layout readCurrentUser reads: each flag is -1 when null, otherwise 1 followed by
     * 1 for true or 0 for false, so a false isAdmin takes two ints, 1 and 0.
     */
    private void writeCurrentUser(CurrentUser currentUser, Parcel parcel, int flags)
    {
        if(currentUser.isBlacklisted == null)
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
            parcel.writeInt(-1);
        else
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
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the wrapped forum, either the one just read or the one passed in.
     */
    public Forum getParcel()
    {
        return forum;
    }

    /**
     * Writes the Forum field by field in the order the Parcel constructor reads. Adding a field
     * here means adding a matching read at the same position there.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(forum.keywords);
        parcel.writeSerializable(forum.utime);
        // Nested counts get a presence marker before writeCounts, so the reader can tell a null
        // Counts from a Counts whose fields are all null.
        if(forum.counts == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeCounts(forum.counts, parcel, flags);
        }
        parcel.writeString(forum.avatar);
        parcel.writeString(forum.topicSort);
        parcel.writeString(forum.title);
        if(forum.hotness == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(forum.hotness.longValue());
        }
        if(forum.freshness == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(forum.freshness.longValue());
        }
        // The array is written as its length and then each element, with -1 standing for a null
        // array.
        if(forum.states == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(forum.states.length);
            ItemState states[] = forum.states;
            int count = states.length;
            for(int index = 0; index < count; index++)
            {
                ItemState state = states[index];
                parcel.writeSerializable(state);
            }

        }
        if(forum.currentUser == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            writeCurrentUser(forum.currentUser, parcel, flags);
        }
        // Enums are Serializable, so they go through writeSerializable, which records each
        // constant by name.
        parcel.writeSerializable(forum.howtoJoin);
        parcel.writeSerializable(forum.openness);
        if(forum.siteId == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(forum.siteId.longValue());
        }
        parcel.writeSerializable(forum.ctime);
        parcel.writeString(forum.id);
        if(forum.todayTopicsCount == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(forum.todayTopicsCount.longValue());
        }
        // desc is the last field the reader consumes, so anything written after it needs a
        // matching read at the end of the Parcel constructor.
        parcel.writeString(forum.desc);
    }

    /**
     * Holds the wrapped forum for both directions: a constructor sets it, and writeToParcel and
     * getParcel read it.
     */
    private Forum forum;
    /**
     * Android reads this public static CREATOR field by name to rebuild Forum$$Parcelable
     * instances from a Parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();

    private static final class ParcelCreator
        implements Parcelable.Creator<Forum$$Parcelable>
    {

        public Forum$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Forum$$Parcelable(parcel);
        }

        /**
         * Only allocates an empty array for the platform to fill.
         */
        public Forum$$Parcelable[] newArray(int size)
        {
            return new Forum$$Parcelable[size];
        }
    }

}
