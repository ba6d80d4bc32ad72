/*
 * Converts a Topic and everything reachable from it (attachments, counts, tags, comments,
 * relations, users and avatars) to and from an Android Parcel. writeToParcel and the private write
 * helpers put fields into the parcel in one fixed order, and the Parcel constructor and the
 * private read helpers take them back out in exactly that order, so each read/write pair has to
 * stay in step field by field. A Comment can hold a parent Comment and a Topic, and a Topic holds
 * Comments, so readComment/readTopic and writeComment/writeTopic call one another down the
 * nesting. The wrapped Topic is the only state: Android reaches the reading side through CREATOR,
 * and callers get the object back through getParcel.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.ParcelWrapper;

/**
 * Nullable values and collections are prefixed with an int: -1 for null,
 * otherwise 1 (single values) or the element count (arrays and lists).
 */
public class Topic$$Parcelable implements Parcelable, ParcelWrapper<Topic> {

    /**
     * Android finds the unmarshalling entry point through a public static field named exactly
     * CREATOR, so its name and modifiers have to stay as they are.
     */
    public static final Creator CREATOR = new Creator();
    /**
     * The wrapped model. Either constructor fills it, writeToParcel reads from it, and getParcel
     * hands it out.
     */
    private Topic topic;

    /**
     * Builds a new Topic by reading the fields in the exact order writeToParcel writes them. If a
     * field is added to, removed from or moved in only one side, every later read lands on the
     * wrong bytes.
     */
    public Topic$$Parcelable(Parcel source) {
        topic = new Topic();
        // The first readInt is the presence marker and the second is the value, and the condition
        // is evaluated first. A marker of -1 yields null and consumes one int. A marker of 1 reads
        // one more int, where 1 means true. Example: 1,0 gives false, 1,1 gives true, and -1 gives
        // null with the next field starting right after it.
        topic.isReplied = source.readInt() < 0 ? null : source.readInt() == 1;
        // A negative count means the list itself was null. A count of 0 yields an empty ArrayList,
        // so null and empty survive the round trip as different values.
        int attachments_size = source.readInt();
        if (attachments_size < 0) {
            topic.attachments = null;
        } else {
            topic.attachments = new ArrayList<>();
            for (int i = 0; i < attachments_size; i++) {
                // Each element has its own marker: -1 for a null element, otherwise 1 followed by
                // the attachment's own fields.
                topic.attachments.add(source.readInt() == -1 ? null : readAttachment(source));
            }
        }
        // Nested objects compare the marker with -1 exactly, while the scalar fields test for < 0.
        // The writer only ever emits -1 or 1 here, so both tests agree.
        topic.counts = source.readInt() == -1 ? null : readCounts(source);
        int tagIds_size = source.readInt();
        if (tagIds_size < 0) {
            topic.tagIds = null;
        } else {
            // String elements get no per-element marker because Parcel strings carry their own
            // null.
            String[] tagIds_array = new String[tagIds_size];
            for (int i = 0; i < tagIds_size; i++) {
                tagIds_array[i] = source.readString();
            }
            topic.tagIds = tagIds_array;
        }
        topic.isShielded = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.isUpvoted = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.isPrivate = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.title = source.readString();
        // A nullable Long is a marker int followed by a long, and the long is read only when the
        // marker is non-negative.
        topic.freshness = source.readInt() < 0 ? null : source.readLong();
        topic.isConcerned = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.content = source.readString();
        topic.isParticipated = source.readInt() < 0 ? null : source.readInt() == 1;
        int states_size = source.readInt();
        if (states_size < 0) {
            topic.states = null;
        } else {
            Integer[] states_array = new Integer[states_size];
            for (int i = 0; i < states_size; i++) {
                // This has the same shape as the Boolean fields, but the second int is kept as the
                // value itself. Example: the ints 2,1,5,-1 read back as the array [5, null].
                states_array[i] = source.readInt() < 0 ? null : source.readInt();
            }
            topic.states = states_array;
        }
        topic.relation = source.readInt() == -1 ? null : readRelation(source);
        int geo_size = source.readInt();
        if (geo_size < 0) {
            topic.geo = null;
        } else {
            // Floats are primitives, so the array carries a count but no per-element markers. The
            // ints -1 give null, and 2 followed by two floats give a two-element array.
            float[] geo_array = new float[geo_size];
            for (int i = 0; i < geo_size; i++) {
                geo_array[i] = source.readFloat();
            }
            topic.geo = geo_array;
        }
        // Dates go through Java serialization. Parcel's serializable methods carry null on their
        // own, so no marker int is written for Date fields.
        topic.ctime = (Date) source.readSerializable();
        topic.startTime = (Date) source.readSerializable();
        topic.id = source.readString();
        topic.geoAddress = source.readString();
        topic.isReported = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.isSticking = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.brief = source.readString();
        topic.formId = source.readString();
        topic.isPassed = source.readInt() < 0 ? null : source.readInt() == 1;
        int comments_size = source.readInt();
        if (comments_size < 0) {
            topic.comments = null;
        } else {
            topic.comments = new ArrayList<>();
            for (int i = 0; i < comments_size; i++) {
                // A single comment entry can use up a long stretch of the parcel, because it may
                // bring its parent chain, its own topic and its user along with it.
                topic.comments.add(source.readInt() == -1 ? null : readComment(source));
            }
        }
        topic.utime = (Date) source.readSerializable();
        topic.hotness = source.readInt() < 0 ? null : source.readLong();
        topic.userId = source.readString();
        int tags_size = source.readInt();
        if (tags_size < 0) {
            topic.tags = null;
        } else {
            topic.tags = new ArrayList<>();
            for (int i = 0; i < tags_size; i++) {
                topic.tags.add(source.readInt() == -1 ? null : readTag(source));
            }
        }
        topic.isRecommended = source.readInt() < 0 ? null : source.readInt() == 1;
        topic.siteId = source.readInt() < 0 ? null : source.readLong();
        topic.endTime = (Date) source.readSerializable();
        topic.user = source.readInt() == -1 ? null : readUser(source);
        // forumId is the last field written. readTopic ends on the same field, which lets a Topic
        // nested inside a comment be read back in the same layout.
        topic.forumId = source.readString();
    }

    /**
     * Wraps an existing Topic for writing. The reference is stored as it is, so any changes made
     * to that topic before writeToParcel runs appear in the parcel.
     */
    public Topic$$Parcelable(Topic topic) {
        this.topic = topic;
    }

    /**
     * Writes the top-level Topic. A null field becomes -1. A present field becomes 1, or an
     * element count for lists and arrays, followed by the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Worked example: true writes 1 then 1, false writes 1 then 0, and null writes -1 only.
        if (topic.isReplied == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isReplied ? 1 : 0);
        }
        if (topic.attachments == null) {
            dest.writeInt(-1);
        } else {
            // The size goes first so the reader knows how many entries follow. Example: a list [a,
            // null] writes 2, then 1 and a's type and url, then -1.
            dest.writeInt(topic.attachments.size());
            for (Attachment one : topic.attachments) {
                if (one == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeAttachment(one, dest, flags);
                }
            }
        }
        if (topic.counts == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeCounts(topic.counts, dest, flags);
        }
        if (topic.tagIds == null) {
            dest.writeInt(-1);
        } else {
            // Only the length precedes the strings, because writeString records a null element
            // itself.
            dest.writeInt(topic.tagIds.length);
            for (String one : topic.tagIds) {
                dest.writeString(one);
            }
        }
        if (topic.isShielded == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isShielded ? 1 : 0);
        }
        if (topic.isUpvoted == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isUpvoted ? 1 : 0);
        }
        if (topic.isPrivate == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isPrivate ? 1 : 0);
        }
        dest.writeString(topic.title);
        if (topic.freshness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(topic.freshness);
        }
        if (topic.isConcerned == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isConcerned ? 1 : 0);
        }
        dest.writeString(topic.content);
        if (topic.isParticipated == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isParticipated ? 1 : 0);
        }
        if (topic.states == null) {
            dest.writeInt(-1);
        } else {
            // Example: states [3, null] write 2, 1, 3, -1, which the constructor turns back into
            // [3, null].
            dest.writeInt(topic.states.length);
            for (Integer one : topic.states) {
                if (one == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(one);
                }
            }
        }
        if (topic.relation == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeRelation(topic.relation, dest, flags);
        }
        if (topic.geo == null) {
            dest.writeInt(-1);
        } else {
            // The length is followed by the raw floats, with no per-element markers.
            dest.writeInt(topic.geo.length);
            for (float one : topic.geo) {
                dest.writeFloat(one);
            }
        }
        // Date fields use writeSerializable, which matches readSerializable plus the Date cast on
        // the reading side.
        dest.writeSerializable(topic.ctime);
        dest.writeSerializable(topic.startTime);
        dest.writeString(topic.id);
        dest.writeString(topic.geoAddress);
        if (topic.isReported == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isReported ? 1 : 0);
        }
        if (topic.isSticking == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isSticking ? 1 : 0);
        }
        dest.writeString(topic.brief);
        dest.writeString(topic.formId);
        if (topic.isPassed == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isPassed ? 1 : 0);
        }
        if (topic.comments == null) {
            dest.writeInt(-1);
        } else {
            // Each present comment goes through writeComment. That may write the comment's parent
            // and its own topic, which writes that topic's comments in turn, so the depth of the
            // output follows the depth of the object graph.
            dest.writeInt(topic.comments.size());
            for (Comment one : topic.comments) {
                if (one == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeComment(one, dest, flags);
                }
            }
        }
        dest.writeSerializable(topic.utime);
        if (topic.hotness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(topic.hotness);
        }
        dest.writeString(topic.userId);
        if (topic.tags == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(topic.tags.size());
            for (Tag one : topic.tags) {
                if (one == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeTag(one, dest, flags);
                }
            }
        }
        if (topic.isRecommended == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(topic.isRecommended ? 1 : 0);
        }
        if (topic.siteId == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(topic.siteId);
        }
        dest.writeSerializable(topic.endTime);
        // The user is written through writeUser, and readUser must read it back field for field in
        // the same order.
        if (topic.user == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeUser(topic.user, dest, flags);
        }
        dest.writeString(topic.forumId);
    }

    /**
     * A value of 0 says the flattened content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The type is read as a bare int with no marker, followed by url, mirroring writeAttachment.
     */
    private Attachment readAttachment(Parcel source) {
        Attachment one = new Attachment();
        one.type = source.readInt();
        one.url = source.readString();
        return one;
    }

    /**
     * Reads eight optional long counters. Each one is a marker followed, when the marker is
     * non-negative, by a long, in the same order writeCounts uses: shares, visits, upvotes,
     * replies, topics, members, downvotes, directReplies.
     */
    private Counts readCounts(Parcel source) {
        Counts one = new Counts();
        one.shares = source.readInt() < 0 ? null : source.readLong();
        one.visits = source.readInt() < 0 ? null : source.readLong();
        one.upvotes = source.readInt() < 0 ? null : source.readLong();
        one.replies = source.readInt() < 0 ? null : source.readLong();
        one.topics = source.readInt() < 0 ? null : source.readLong();
        one.members = source.readInt() < 0 ? null : source.readLong();
        one.downvotes = source.readInt() < 0 ? null : source.readLong();
        one.directReplies = source.readInt() < 0 ? null : source.readLong();
        return one;
    }

    /**
     * The strings and dates need no markers. relations is a counted Integer array where each
     * element has its own -1/1 marker, written by writeRelation in this order.
     */
    private Relation readRelation(Parcel source) {
        Relation one = new Relation();
        one.topicId = source.readString();
        one.utime = (Date) source.readSerializable();
        one.ctime = (Date) source.readSerializable();
        one.id = source.readString();
        int relations_size = source.readInt();
        if (relations_size < 0) {
            one.relations = null;
        } else {
            Integer[] relations_array = new Integer[relations_size];
            for (int i = 0; i < relations_size; i++) {
                relations_array[i] = source.readInt() < 0 ? null : source.readInt();
            }
            one.relations = relations_array;
        }
        one.userId = source.readString();
        return one;
    }

    /**
     * Reads the parent marker first and recurses, because writeComment writes the whole parent
     * chain before the comment's own fields. Example: a comment C whose parent P has no parent
     * reads 1, then -1 for P's parent, then P's fields, then C's fields from isReplied onward.
     */
    private Comment readComment(Parcel source) {
        Comment one = new Comment();
        // Recursion ends at the first -1 marker, so a chain of n parents uses n nested calls.
        one.parent = source.readInt() == -1 ? null : readComment(source);
        one.isReplied = source.readInt() < 0 ? null : source.readInt() == 1;
        int attachments_size = source.readInt();
        if (attachments_size < 0) {
            one.attachments = null;
        } else {
            one.attachments = new ArrayList<>();
            for (int i = 0; i < attachments_size; i++) {
                one.attachments.add(source.readInt() == -1 ? null : readAttachment(source));
            }
        }
        one.counts = source.readInt() == -1 ? null : readCounts(source);
        one.isShielded = source.readInt() < 0 ? null : source.readInt() == 1;
        one.isUpvoted = source.readInt() < 0 ? null : source.readInt() == 1;
        one.freshness = source.readInt() < 0 ? null : source.readLong();
        one.isConcerned = source.readInt() < 0 ? null : source.readInt() == 1;
        one.content = source.readString();
        int states_size = source.readInt();
        if (states_size < 0) {
            one.states = null;
        } else {
            Integer[] states_array = new Integer[states_size];
            for (int i = 0; i < states_size; i++) {
                states_array[i] = source.readInt() < 0 ? null : source.readInt();
            }
            one.states = states_array;
        }
        one.relation = source.readInt() == -1 ? null : readRelation(source);
        // ancestorIds is a counted String array where each string carries its own null, the same
        // shape as tagIds on Topic.
        int ancestorIds_size = source.readInt();
        if (ancestorIds_size < 0) {
            one.ancestorIds = null;
        } else {
            String[] ancestorIds_array = new String[ancestorIds_size];
            for (int i = 0; i < ancestorIds_size; i++) {
                ancestorIds_array[i] = source.readString();
            }
            one.ancestorIds = ancestorIds_array;
        }
        one.ctime = (Date) source.readSerializable();
        one.id = source.readString();
        one.isReported = source.readInt() < 0 ? null : source.readInt() == 1;
        // level is a nullable Integer: a marker, then an int only when the marker is non-negative.
        one.level = source.readInt() < 0 ? null : source.readInt();
        one.utime = (Date) source.readSerializable();
        one.hotness = source.readInt() < 0 ? null : source.readLong();
        one.userId = source.readString();
        one.parentId = source.readString();
        one.topicId = source.readString();
        one.siteId = source.readString();
        // A comment's own topic is read with readTopic, which uses the same layout as the Parcel
        // constructor but builds a separate Topic object.
        one.topic = source.readInt() == -1 ? null : readTopic(source);
        one.user = source.readInt() == -1 ? null : readUser(source);
        one.forumId = source.readString();
        return one;
    }

    /**
     * Uses the same layout as the Parcel constructor but fills and returns a new Topic instead of
     * the wrapped one. A change to one of these two readers, or to writeToParcel and writeTopic,
     * has to be made in all four places.
     */
    private Topic readTopic(Parcel source) {
        Topic one = new Topic();
        one.isReplied = source.readInt() < 0 ? null : source.readInt() == 1;
        int attachments_size = source.readInt();
        if (attachments_size < 0) {
            one.attachments = null;
        } else {
            one.attachments = new ArrayList<>();
            for (int i = 0; i < attachments_size; i++) {
                one.attachments.add(source.readInt() == -1 ? null : readAttachment(source));
            }
        }
        one.counts = source.readInt() == -1 ? null : readCounts(source);
        int tagIds_size = source.readInt();
        if (tagIds_size < 0) {
            one.tagIds = null;
        } else {
            String[] tagIds_array = new String[tagIds_size];
            for (int i = 0; i < tagIds_size; i++) {
                tagIds_array[i] = source.readString();
            }
            one.tagIds = tagIds_array;
        }
        one.isShielded = source.readInt() < 0 ? null : source.readInt() == 1;
        one.isUpvoted = source.readInt() < 0 ? null : source.readInt() == 1;
        one.isPrivate = source.readInt() < 0 ? null : source.readInt() == 1;
        one.title = source.readString();
        one.freshness = source.readInt() < 0 ? null : source.readLong();
        one.isConcerned = source.readInt() < 0 ? null : source.readInt() == 1;
        one.content = source.readString();
        one.isParticipated = source.readInt() < 0 ? null : source.readInt() == 1;
        int states_size = source.readInt();
        if (states_size < 0) {
            one.states = null;
        } else {
            Integer[] states_array = new Integer[states_size];
            for (int i = 0; i < states_size; i++) {
                states_array[i] = source.readInt() < 0 ? null : source.readInt();
            }
            one.states = states_array;
        }
        one.relation = source.readInt() == -1 ? null : readRelation(source);
        int geo_size = source.readInt();
        if (geo_size < 0) {
            one.geo = null;
        } else {
            float[] geo_array = new float[geo_size];
            for (int i = 0; i < geo_size; i++) {
                geo_array[i] = source.readFloat();
            }
            one.geo = geo_array;
        }
        one.ctime = (Date) source.readSerializable();
        one.startTime = (Date) source.readSerializable();
        one.id = source.readString();
        one.geoAddress = source.readString();
        one.isReported = source.readInt() < 0 ? null : source.readInt() == 1;
        one.isSticking = source.readInt() < 0 ? null : source.readInt() == 1;
        one.brief = source.readString();
        one.formId = source.readString();
        one.isPassed = source.readInt() < 0 ? null : source.readInt() == 1;
        int comments_size = source.readInt();
        if (comments_size < 0) {
            one.comments = null;
        } else {
            one.comments = new ArrayList<>();
            for (int i = 0; i < comments_size; i++) {
                // Nested topics read their comments here, which is where readComment and readTopic
                // recurse into each other.
                one.comments.add(source.readInt() == -1 ? null : readComment(source));
            }
        }
        one.utime = (Date) source.readSerializable();
        one.hotness = source.readInt() < 0 ? null : source.readLong();
        one.userId = source.readString();
        int tags_size = source.readInt();
        if (tags_size < 0) {
            one.tags = null;
        } else {
            one.tags = new ArrayList<>();
            for (int i = 0; i < tags_size; i++) {
                one.tags.add(source.readInt() == -1 ? null : readTag(source));
            }
        }
        one.isRecommended = source.readInt() < 0 ? null : source.readInt() == 1;
        one.siteId = source.readInt() < 0 ? null : source.readLong();
        one.endTime = (Date) source.readSerializable();
        one.user = source.readInt() == -1 ? null : readUser(source);
        one.forumId = source.readString();
        return one;
    }

    /**
     * Reads a tag in the order writeTag writes it: nullable Booleans and siteId use markers,
     * strings and dates do not, and states is a counted Integer array with a marker per element.
     */
    private Tag readTag(Parcel source) {
        Tag one = new Tag();
        one.isExclusive = source.readInt() < 0 ? null : source.readInt() == 1;
        one.tagId = source.readString();
        one.utime = (Date) source.readSerializable();
        one.isLocked = source.readInt() < 0 ? null : source.readInt() == 1;
        one.name = source.readString();
        one.medal = source.readString();
        one.siteId = source.readInt() < 0 ? null : source.readLong();
        one.ctime = (Date) source.readSerializable();
        one.title = source.readString();
        one.isUsed = source.readInt() < 0 ? null : source.readInt() == 1;
        int states_size = source.readInt();
        if (states_size < 0) {
            one.states = null;
        } else {
            Integer[] states_array = new Integer[states_size];
            for (int i = 0; i < states_size; i++) {
                states_array[i] = source.readInt() < 0 ? null : source.readInt();
            }
            one.states = states_array;
        }
        return one;
    }

    /**
     * Unlike Topic, several User flags are stored as a bare 0 or 1 with no presence marker and
     * come back through == 1 alone. kzid and siteId are plain longs. Only kzStatus, sid,
     * thirdPartType, spStatus, groups and avatar use the -1/1 marker scheme.
     */
    private User readUser(Parcel source) {
        User one = new User();
        one.birthday = (Date) source.readSerializable();
        // A single int is read here, so any value other than 1 becomes false. Example: 0 gives
        // false and 1 gives true.
        one.isSubscriber = (source.readInt()) == 1;
        one.signature = source.readString();
        // kzStatus uses the marker pair: -1 gives null, and otherwise the next int is the value.
        one.kzStatus = (source.readInt()) < 0 ? null : source.readInt();
        one.isMember = (source.readInt()) == 1;
        one.isWhitelisted = (source.readInt()) == 1;
        one.sid = (source.readInt()) < 0 ? null : source.readLong();
        one.nick = source.readString();
        one.isOwner = (source.readInt()) == 1;
        one.ctime = (Date) source.readSerializable();
        one.isManager = (source.readInt()) == 1;
        one.isBanned = (source.readInt()) == 1;
        one.id = source.readString();
        one.email = source.readString();
        one.thirdPartType = (source.readInt()) < 0 ? null : source.readInt();
        one.isPassed = (source.readInt()) == 1;
        one.utime = (Date) source.readSerializable();
        one.sex = source.readString();
        // groups follows the same counted, per-element-marker layout as states.
        int groups_size = source.readInt();
        if (groups_size < 0) {
            one.groups = null;
        } else {
            Integer[] groups_array = new Integer[groups_size];
            for (int i = 0; i < groups_size; i++) {
                groups_array[i] = (source.readInt()) < 0 ? null : source.readInt();
            }
            one.groups = groups_array;
        }
        one.isStarred = (source.readInt()) == 1;
        // The avatar is present only when its marker is not -1, and its three strings follow
        // immediately.
        one.avatar = (source.readInt()) == -1 ? null : readAvatar(source);
        one.isAdmin = (source.readInt()) == 1;
        one.isBlacklisted = (source.readInt()) == 1;
        one.lastLoginTime = (Date) source.readSerializable();
        one.isSiteOwner = (source.readInt()) == 1;
        // kzid and siteId are read with readLong and no marker, matching the two bare writeLong
        // calls in writeUser.
        one.kzid = source.readLong();
        one.siteId = source.readLong();
        one.spStatus = (source.readInt()) < 0 ? null : source.readInt();
        one.forumId = source.readString();
        return one;
    }

    /**
     * Reads the three avatar strings in large, tiny, mid order. That order has to match
     * writeAvatar even though all three are plain strings.
     */
    private Avatar readAvatar(Parcel source) {
        Avatar one = new Avatar();
        one.large = source.readString();
        one.tiny = source.readString();
        one.mid = source.readString();
        return one;
    }

    /**
     * Writes the type as a bare int followed by the url string. readAttachment expects exactly
     * these two values.
     */
    private void writeAttachment(Attachment one, Parcel dest, int flags) {
        dest.writeInt(one.type);
        dest.writeString(one.url);
    }

    /**
     * Each of the eight counters becomes -1 when null, or 1 followed by the long. Example: shares
     * 10 and visits null write 1, 10, -1 before upvotes begins.
     */
    private void writeCounts(Counts one, Parcel dest, int flags) {
        if (one.shares == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.shares);
        }
        if (one.visits == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.visits);
        }
        if (one.upvotes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.upvotes);
        }
        if (one.replies == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.replies);
        }
        if (one.topics == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.topics);
        }
        if (one.members == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.members);
        }
        if (one.downvotes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.downvotes);
        }
        if (one.directReplies == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.directReplies);
        }
    }

    /**
     * Writes the two strings and two dates around a counted relations array. Each element of that
     * array is -1 for null, or 1 followed by the int.
     */
    private void writeRelation(Relation one, Parcel dest, int flags) {
        dest.writeString(one.topicId);
        dest.writeSerializable(one.utime);
        dest.writeSerializable(one.ctime);
        dest.writeString(one.id);
        if (one.relations == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.relations.length);
            for (Integer item : one.relations) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(item);
                }
            }
        }
        dest.writeString(one.userId);
    }

    /**
     * Writes the parent first, recursing through its own parent, so all ancestor data comes before
     * this comment's fields. This is the order readComment relies on.
     */
    private void writeComment(Comment one, Parcel dest, int flags) {
        if (one.parent == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeComment(one.parent, dest, flags);
        }
        if (one.isReplied == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isReplied ? 1 : 0);
        }
        if (one.attachments == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.attachments.size());
            for (Attachment item : one.attachments) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeAttachment(item, dest, flags);
                }
            }
        }
        if (one.counts == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeCounts(one.counts, dest, flags);
        }
        if (one.isShielded == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isShielded ? 1 : 0);
        }
        if (one.isUpvoted == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isUpvoted ? 1 : 0);
        }
        if (one.freshness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.freshness);
        }
        if (one.isConcerned == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isConcerned ? 1 : 0);
        }
        dest.writeString(one.content);
        if (one.states == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.states.length);
            for (Integer item : one.states) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(item);
                }
            }
        }
        // The relation is written through writeRelation behind a -1/1 marker, matching
        // readRelation inside readComment.
        if (one.relation == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeRelation(one.relation, dest, flags);
        }
        if (one.ancestorIds == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.ancestorIds.length);
            for (String item : one.ancestorIds) {
                dest.writeString(item);
            }
        }
        dest.writeSerializable(one.ctime);
        dest.writeString(one.id);
        if (one.isReported == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isReported ? 1 : 0);
        }
        // level is a nullable Integer: -1, or 1 followed by the int.
        if (one.level == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.level);
        }
        dest.writeSerializable(one.utime);
        if (one.hotness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.hotness);
        }
        dest.writeString(one.userId);
        dest.writeString(one.parentId);
        dest.writeString(one.topicId);
        dest.writeString(one.siteId);
        // The comment's topic goes through writeTopic. A topic that lists comments pointing back
        // to it is followed again on each visit.
        if (one.topic == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeTopic(one.topic, dest, flags);
        }
        if (one.user == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeUser(one.user, dest, flags);
        }
        // forumId closes the comment layout, and readComment reads it last.
        dest.writeString(one.forumId);
    }

    /**
     * Writes any nested Topic in the same field order as writeToParcel. It is used for topics
     * reached through comments rather than the wrapped topic.
     */
    private void writeTopic(Topic one, Parcel dest, int flags) {
        if (one.isReplied == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isReplied ? 1 : 0);
        }
        if (one.attachments == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.attachments.size());
            for (Attachment item : one.attachments) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeAttachment(item, dest, flags);
                }
            }
        }
        if (one.counts == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeCounts(one.counts, dest, flags);
        }
        if (one.tagIds == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.tagIds.length);
            for (String item : one.tagIds) {
                dest.writeString(item);
            }
        }
        if (one.isShielded == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isShielded ? 1 : 0);
        }
        if (one.isUpvoted == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isUpvoted ? 1 : 0);
        }
        if (one.isPrivate == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isPrivate ? 1 : 0);
        }
        dest.writeString(one.title);
        if (one.freshness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.freshness);
        }
        if (one.isConcerned == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isConcerned ? 1 : 0);
        }
        dest.writeString(one.content);
        if (one.isParticipated == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isParticipated ? 1 : 0);
        }
        if (one.states == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.states.length);
            for (Integer item : one.states) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(item);
                }
            }
        }
        if (one.relation == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeRelation(one.relation, dest, flags);
        }
        if (one.geo == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.geo.length);
            for (float item : one.geo) {
                dest.writeFloat(item);
            }
        }
        dest.writeSerializable(one.ctime);
        dest.writeSerializable(one.startTime);
        dest.writeString(one.id);
        dest.writeString(one.geoAddress);
        if (one.isReported == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isReported ? 1 : 0);
        }
        if (one.isSticking == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isSticking ? 1 : 0);
        }
        dest.writeString(one.brief);
        dest.writeString(one.formId);
        if (one.isPassed == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isPassed ? 1 : 0);
        }
        if (one.comments == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.comments.size());
            for (Comment item : one.comments) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    // Comments inside a nested topic go back through writeComment, which keeps the
                    // mutual recursion going as deep as the object graph.
                    writeComment(item, dest, flags);
                }
            }
        }
        dest.writeSerializable(one.utime);
        if (one.hotness == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.hotness);
        }
        dest.writeString(one.userId);
        if (one.tags == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.tags.size());
            for (Tag item : one.tags) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    writeTag(item, dest, flags);
                }
            }
        }
        if (one.isRecommended == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isRecommended ? 1 : 0);
        }
        if (one.siteId == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.siteId);
        }
        dest.writeSerializable(one.endTime);
        if (one.user == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeUser(one.user, dest, flags);
        }
        dest.writeString(one.forumId);
    }

    /**
     * Mirrors readTag. Nullable flags and siteId get markers, strings and dates do not, and states
     * is counted with a marker per element.
     */
    private void writeTag(Tag one, Parcel dest, int flags) {
        if (one.isExclusive == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isExclusive ? 1 : 0);
        }
        dest.writeString(one.tagId);
        dest.writeSerializable(one.utime);
        if (one.isLocked == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isLocked ? 1 : 0);
        }
        dest.writeString(one.name);
        dest.writeString(one.medal);
        if (one.siteId == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.siteId);
        }
        dest.writeSerializable(one.ctime);
        dest.writeString(one.title);
        if (one.isUsed == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.isUsed ? 1 : 0);
        }
        if (one.states == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.states.length);
            for (Integer item : one.states) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(item);
                }
            }
        }
    }

    /**
     * Mirrors readUser. The plain flags are written as 0 or 1 with no marker, kzid and siteId as
     * bare longs, and only the nullable numbers, groups and avatar get the -1/1 marker.
     */
    private void writeUser(User one, Parcel dest, int flags) {
        dest.writeSerializable(one.birthday);
        dest.writeInt(one.isSubscriber ? 1 : 0);
        dest.writeString(one.signature);
        if (one.kzStatus == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.kzStatus);
        }
        dest.writeInt(one.isMember ? 1 : 0);
        dest.writeInt(one.isWhitelisted ? 1 : 0);
        if (one.sid == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeLong(one.sid);
        }
        dest.writeString(one.nick);
        dest.writeInt(one.isOwner ? 1 : 0);
        dest.writeSerializable(one.ctime);
        dest.writeInt(one.isManager ? 1 : 0);
        dest.writeInt(one.isBanned ? 1 : 0);
        dest.writeString(one.id);
        dest.writeString(one.email);
        if (one.thirdPartType == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.thirdPartType);
        }
        dest.writeInt(one.isPassed ? 1 : 0);
        dest.writeSerializable(one.utime);
        dest.writeString(one.sex);
        // groups uses the count followed by per-element markers. Example: [7] writes 1, 1, 7.
        if (one.groups == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(one.groups.length);
            for (Integer item : one.groups) {
                if (item == null) {
                    dest.writeInt(-1);
                } else {
                    dest.writeInt(1);
                    dest.writeInt(item);
                }
            }
        }
        dest.writeInt(one.isStarred ? 1 : 0);
        // A missing avatar writes -1 alone. Otherwise 1 is followed by three strings from
        // writeAvatar.
        if (one.avatar == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeAvatar(one.avatar, dest, flags);
        }
        dest.writeInt(one.isAdmin ? 1 : 0);
        dest.writeInt(one.isBlacklisted ? 1 : 0);
        dest.writeSerializable(one.lastLoginTime);
        dest.writeInt(one.isSiteOwner ? 1 : 0);
        dest.writeLong(one.kzid);
        dest.writeLong(one.siteId);
        if (one.spStatus == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(one.spStatus);
        }
        dest.writeString(one.forumId);
    }

    /**
     * Writes large, tiny, mid in the order readAvatar reads them.
     */
    private void writeAvatar(Avatar one, Parcel dest, int flags) {
        dest.writeString(one.large);
        dest.writeString(one.tiny);
        dest.writeString(one.mid);
    }

    /**
     * Returns the wrapped Topic: the instance passed to the Topic constructor, or the one rebuilt
     * from a Parcel.
     */
    @Override
    public Topic getParcel() {
        return topic;
    }

    /**
     * Gives Android a factory for the wrapper. createFromParcel starts the reading side by calling
     * the Parcel constructor.
     */
    private static final class Creator implements Parcelable.Creator<Topic$$Parcelable> {

        @Override
        public Topic$$Parcelable createFromParcel(Parcel source) {
            return new Topic$$Parcelable(source);
        }

        @Override
        public Topic$$Parcelable[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new Topic$$Parcelable[size];
        }
    }
}
