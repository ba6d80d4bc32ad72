/*
 * Flattens a Comment and everything reachable from it into an Android Parcel and rebuilds it from
 * one. That covers parent comments, attachments, counts, the relation, the topic with its own
 * comments and tags, and users with their avatars. Writing starts at writeToParcel, which hands
 * the wrapped comment to writeComment; that method and the other write helpers emit values in a
 * fixed order and recurse into nested objects. Reading runs the mirror path: CREATOR calls the
 * Parcel constructor, which reads the top comment and hands nested objects to the matching read
 * helpers. Each write helper and its read counterpart must handle exactly the same sequence of
 * values, or every later field is misread.
 */
package com.sohu.kuaizhan.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.parceler.ParcelWrapper;

// Nullable values are prefixed with a marker: -1 for null, otherwise 1 or the element count.
public class Comment$$Parcelable implements Parcelable, ParcelWrapper<Comment> {
   /**
    * The comment this wrapper carries: either the one passed to the wrapping constructor or the
    * one the Parcel constructor builds. getParcel returns it and writeToParcel serializes it.
    */
   private Comment comment;
   /**
    * Android looks up a public static field named CREATOR on a Parcelable class when it rebuilds
    * instances from a parcel; this one delegates to the Parcel constructor.
    */
   public static final Creator CREATOR = new Creator();

   /**
    * Reads the top-level comment in the same field order as readComment, but stores the new object
    * in the wrapper field before any nested reads start. Example of the first values: a comment
    * with no parent and isReplied true begins with the ints -1, then 1, 1.
    */
   public Comment$$Parcelable(Parcel parcel) {
      Comment comment = new Comment();
      this.comment = comment;
      Comment parent;
      // Only an exact -1 means no parent; any other value is taken as present and the parent is
      // read recursively. A chain of n parents therefore nests n calls to readComment.
      if(parcel.readInt() == -1) {
         parent = null;
      } else {
         parent = this.readComment(parcel);
      }

      comment.parent = parent;
      // A boxed Boolean takes one int when null and two otherwise. A negative marker yields null
      // and consumes nothing more; otherwise the next int is 1 for true and any other value for
      // false. Example: ints 1, 0 read as false, while -1 alone reads as null.
      int repliedMarker = parcel.readInt();
      Boolean isReplied;
      if(repliedMarker < 0) {
         isReplied = null;
      } else if(parcel.readInt() == 1) {
         isReplied = Boolean.valueOf(true);
      } else {
         isReplied = Boolean.valueOf(false);
      }

      comment.isReplied = isReplied;
      // Lists are preceded by their size instead of a 1 marker. A -1 therefore gives a null list
      // and 0 gives an empty one, and the two cases stay distinct after a round trip.
      int attachmentCount = parcel.readInt();
      ArrayList<Attachment> attachments;
      if(attachmentCount < 0) {
         attachments = null;
      } else {
         attachments = new ArrayList<Attachment>();

         // Each element carries its own -1/1 marker, so null entries survive at their positions. A
         // list of three with the middle one null reads back as [a, null, c].
         for(int index = 0; index < attachmentCount; ++index) {
            Attachment attachment;
            if(parcel.readInt() == -1) {
               attachment = null;
            } else {
               attachment = this.readAttachment(parcel);
            }

            attachments.add(attachment);
         }
      }

      comment.attachments = attachments;
      Counts counts;
      // Nested objects use an exact -1 test, unlike the negative test for boxed values, so any
      // other marker makes the reader parse a full Counts body.
      if(parcel.readInt() == -1) {
         counts = null;
      } else {
         counts = this.readCounts(parcel);
      }

      comment.counts = counts;
      int shieldedMarker = parcel.readInt();
      Boolean isShielded;
      if(shieldedMarker < 0) {
         isShielded = null;
      } else if(parcel.readInt() == 1) {
         isShielded = Boolean.valueOf(true);
      } else {
         isShielded = Boolean.valueOf(false);
      }

      comment.isShielded = isShielded;
      int upvotedMarker = parcel.readInt();
      Boolean isUpvoted;
      if(upvotedMarker < 0) {
         isUpvoted = null;
      } else if(parcel.readInt() == 1) {
         isUpvoted = Boolean.valueOf(true);
      } else {
         isUpvoted = Boolean.valueOf(false);
      }

      comment.isUpvoted = isUpvoted;
      // Boxed Long: a negative marker gives null; otherwise an 8-byte long follows the marker.
      int freshnessMarker = parcel.readInt();
      Long freshness;
      if(freshnessMarker < 0) {
         freshness = null;
      } else {
         freshness = Long.valueOf(parcel.readLong());
      }

      comment.freshness = freshness;
      int concernedMarker = parcel.readInt();
      Boolean isConcerned;
      if(concernedMarker < 0) {
         isConcerned = null;
      } else if(parcel.readInt() == 1) {
         isConcerned = Boolean.valueOf(true);
      } else {
         isConcerned = Boolean.valueOf(false);
      }

      comment.isConcerned = isConcerned;
      // Strings need no marker because readString returns null for a null that writeString wrote.
      comment.content = parcel.readString();
      // Integer arrays combine both schemes: a length up front, then a marker per element.
      // Example: {5, null} is written as 2, 1, 5, -1 and read back as a two-element array holding
      // 5 and null.
      int stateCount = parcel.readInt();
      Integer[] states;
      if(stateCount < 0) {
         states = null;
      } else {
         states = new Integer[stateCount];

         for(int index = 0; index < stateCount; ++index) {
            int stateMarker = parcel.readInt();
            Integer state;
            if(stateMarker < 0) {
               state = null;
            } else {
               state = Integer.valueOf(parcel.readInt());
            }

            states[index] = state;
         }
      }

      comment.states = states;
      Relation relation;
      if(parcel.readInt() == -1) {
         relation = null;
      } else {
         relation = this.readRelation(parcel);
      }

      comment.relation = relation;
      // String arrays carry a length but no per-element marker, since each readString already
      // restores nulls.
      int ancestorCount = parcel.readInt();
      String[] ancestorIds;
      if(ancestorCount < 0) {
         ancestorIds = null;
      } else {
         ancestorIds = new String[ancestorCount];

         for(int index = 0; index < ancestorCount; ++index) {
            ancestorIds[index] = parcel.readString();
         }
      }

      comment.ancestorIds = ancestorIds;
      // Dates travel as Java-serialized objects. The cast relies on writeComment having put a Date
      // or null at exactly this position.
      comment.ctime = (Date)parcel.readSerializable();
      comment.id = parcel.readString();
      int reportedMarker = parcel.readInt();
      Boolean isReported;
      if(reportedMarker < 0) {
         isReported = null;
      } else if(parcel.readInt() == 1) {
         isReported = Boolean.valueOf(true);
      } else {
         isReported = Boolean.valueOf(false);
      }

      comment.isReported = isReported;
      // Level uses the boxed Integer scheme: a negative marker for null, otherwise one int value.
      int levelMarker = parcel.readInt();
      Integer level;
      if(levelMarker < 0) {
         level = null;
      } else {
         level = Integer.valueOf(parcel.readInt());
      }

      comment.level = level;
      // utime is the second serialized Date of the comment layout, read after level and before
      // hotness.
      comment.utime = (Date)parcel.readSerializable();
      int hotnessMarker = parcel.readInt();
      Long hotness;
      if(hotnessMarker < 0) {
         hotness = null;
      } else {
         hotness = Long.valueOf(parcel.readLong());
      }

      comment.hotness = hotness;
      // These four ids are plain strings read back to back. Their order must match writeComment,
      // because swapping two would silently exchange their values rather than fail.
      comment.userId = parcel.readString();
      comment.parentId = parcel.readString();
      comment.topicId = parcel.readString();
      comment.siteId = parcel.readString();
      Topic topic;
      // A present topic is read with readTopic, which can in turn read a list of comments through
      // readComment. Parsing can therefore nest a comment inside a topic inside a comment.
      if(parcel.readInt() == -1) {
         topic = null;
      } else {
         topic = this.readTopic(parcel);
      }

      comment.topic = topic;
      User user;
      // The author follows the topic; readUser decodes its mix of primitive flags and boxed
      // values.
      if(parcel.readInt() == -1) {
         user = null;
      } else {
         user = this.readUser(parcel);
      }

      comment.user = user;
      // forumId is the last value of a comment's layout; whatever follows in the parcel belongs to
      // an enclosing object or to the caller.
      comment.forumId = parcel.readString();
   }

   /**
    * Wraps an existing comment for writing. The object is held by reference, so whatever state it
    * has when writeToParcel runs is what gets written.
    */
   public Comment$$Parcelable(Comment comment) {
      this.comment = comment;
   }

   /**
    * An attachment's type is a primitive int and is always written, so it needs no null marker;
    * url is a nullable string.
    */
   private Attachment readAttachment(Parcel parcel) {
      Attachment attachment = new Attachment();
      attachment.type = parcel.readInt();
      attachment.url = parcel.readString();
      return attachment;
   }

   /**
    * The three avatar strings are read in the order large, tiny, mid, matching writeAvatar.
    */
   private Avatar readAvatar(Parcel parcel) {
      Avatar avatar = new Avatar();
      avatar.large = parcel.readString();
      avatar.tiny = parcel.readString();
      avatar.mid = parcel.readString();
      return avatar;
   }

   /**
    * Same layout as the Parcel constructor, but returns the new comment instead of storing it; it
    * serves for parents and for comments inside a topic. Any change to the comment layout has to
    * be made here, in the Parcel constructor and in writeComment together.
    */
   private Comment readComment(Parcel parcel) {
      Comment comment = new Comment();
      Comment parent;
      // The parent is recursed into before any other field of this comment is read, mirroring
      // writeComment, which writes the whole parent first.
      if(parcel.readInt() == -1) {
         parent = null;
      } else {
         parent = this.readComment(parcel);
      }

      comment.parent = parent;
      int repliedMarker = parcel.readInt();
      Boolean isReplied;
      if(repliedMarker < 0) {
         isReplied = null;
      } else if(parcel.readInt() == 1) {
         isReplied = Boolean.valueOf(true);
      } else {
         isReplied = Boolean.valueOf(false);
      }

      comment.isReplied = isReplied;
      int attachmentCount = parcel.readInt();
      ArrayList<Attachment> attachments;
      if(attachmentCount < 0) {
         attachments = null;
      } else {
         attachments = new ArrayList<Attachment>();

         // Attachment entries are read exactly as in the constructor: a marker per slot, then the
         // body when present.
         for(int index = 0; index < attachmentCount; ++index) {
            Attachment attachment;
            if(parcel.readInt() == -1) {
               attachment = null;
            } else {
               attachment = this.readAttachment(parcel);
            }

            attachments.add(attachment);
         }
      }

      comment.attachments = attachments;
      Counts counts;
      if(parcel.readInt() == -1) {
         counts = null;
      } else {
         counts = this.readCounts(parcel);
      }

      comment.counts = counts;
      int shieldedMarker = parcel.readInt();
      Boolean isShielded;
      if(shieldedMarker < 0) {
         isShielded = null;
      } else if(parcel.readInt() == 1) {
         isShielded = Boolean.valueOf(true);
      } else {
         isShielded = Boolean.valueOf(false);
      }

      comment.isShielded = isShielded;
      int upvotedMarker = parcel.readInt();
      Boolean isUpvoted;
      if(upvotedMarker < 0) {
         isUpvoted = null;
      } else if(parcel.readInt() == 1) {
         isUpvoted = Boolean.valueOf(true);
      } else {
         isUpvoted = Boolean.valueOf(false);
      }

      comment.isUpvoted = isUpvoted;
      int freshnessMarker = parcel.readInt();
      Long freshness;
      if(freshnessMarker < 0) {
         freshness = null;
      } else {
         freshness = Long.valueOf(parcel.readLong());
      }

      comment.freshness = freshness;
      int concernedMarker = parcel.readInt();
      Boolean isConcerned;
      if(concernedMarker < 0) {
         isConcerned = null;
      } else if(parcel.readInt() == 1) {
         isConcerned = Boolean.valueOf(true);
      } else {
         isConcerned = Boolean.valueOf(false);
      }

      comment.isConcerned = isConcerned;
      comment.content = parcel.readString();
      // The states array follows content, with a length and then a marker per entry.
      int stateCount = parcel.readInt();
      Integer[] states;
      if(stateCount < 0) {
         states = null;
      } else {
         states = new Integer[stateCount];

         for(int index = 0; index < stateCount; ++index) {
            int stateMarker = parcel.readInt();
            Integer state;
            if(stateMarker < 0) {
               state = null;
            } else {
               state = Integer.valueOf(parcel.readInt());
            }

            states[index] = state;
         }
      }

      comment.states = states;
      Relation relation;
      if(parcel.readInt() == -1) {
         relation = null;
      } else {
         relation = this.readRelation(parcel);
      }

      comment.relation = relation;
      int ancestorCount = parcel.readInt();
      String[] ancestorIds;
      if(ancestorCount < 0) {
         ancestorIds = null;
      } else {
         ancestorIds = new String[ancestorCount];

         for(int index = 0; index < ancestorCount; ++index) {
            ancestorIds[index] = parcel.readString();
         }
      }

      comment.ancestorIds = ancestorIds;
      comment.ctime = (Date)parcel.readSerializable();
      comment.id = parcel.readString();
      int reportedMarker = parcel.readInt();
      Boolean isReported;
      if(reportedMarker < 0) {
         isReported = null;
      } else if(parcel.readInt() == 1) {
         isReported = Boolean.valueOf(true);
      } else {
         isReported = Boolean.valueOf(false);
      }

      comment.isReported = isReported;
      int levelMarker = parcel.readInt();
      Integer level;
      if(levelMarker < 0) {
         level = null;
      } else {
         level = Integer.valueOf(parcel.readInt());
      }

      comment.level = level;
      comment.utime = (Date)parcel.readSerializable();
      int hotnessMarker = parcel.readInt();
      Long hotness;
      if(hotnessMarker < 0) {
         hotness = null;
      } else {
         hotness = Long.valueOf(parcel.readLong());
      }

      comment.hotness = hotness;
      comment.userId = parcel.readString();
      comment.parentId = parcel.readString();
      comment.topicId = parcel.readString();
      comment.siteId = parcel.readString();
      Topic topic;
      if(parcel.readInt() == -1) {
         topic = null;
      } else {
         topic = this.readTopic(parcel);
      }

      comment.topic = topic;
      User user;
      if(parcel.readInt() == -1) {
         user = null;
      } else {
         user = this.readUser(parcel);
      }

      comment.user = user;
      comment.forumId = parcel.readString();
      return comment;
   }

   /**
    * Reads eight optional Long counters, each as a marker followed by a long when present. The
    * sequence shares, visits, upvotes, replies, topics, members, downvotes, directReplies has to
    * match writeCounts. Example: with only upvotes set to 7, the ints are -1, -1, then 1 and the
    * long 7, then five more -1.
    */
   private Counts readCounts(Parcel parcel) {
      Counts counts = new Counts();
      int sharesMarker = parcel.readInt();
      Long shares;
      if(sharesMarker < 0) {
         shares = null;
      } else {
         shares = Long.valueOf(parcel.readLong());
      }

      counts.shares = shares;
      int visitsMarker = parcel.readInt();
      Long visits;
      if(visitsMarker < 0) {
         visits = null;
      } else {
         visits = Long.valueOf(parcel.readLong());
      }

      counts.visits = visits;
      int upvotesMarker = parcel.readInt();
      Long upvotes;
      if(upvotesMarker < 0) {
         upvotes = null;
      } else {
         upvotes = Long.valueOf(parcel.readLong());
      }

      counts.upvotes = upvotes;
      int repliesMarker = parcel.readInt();
      Long replies;
      if(repliesMarker < 0) {
         replies = null;
      } else {
         replies = Long.valueOf(parcel.readLong());
      }

      counts.replies = replies;
      int topicsMarker = parcel.readInt();
      Long topics;
      if(topicsMarker < 0) {
         topics = null;
      } else {
         topics = Long.valueOf(parcel.readLong());
      }

      counts.topics = topics;
      int membersMarker = parcel.readInt();
      Long members;
      if(membersMarker < 0) {
         members = null;
      } else {
         members = Long.valueOf(parcel.readLong());
      }

      counts.members = members;
      int downvotesMarker = parcel.readInt();
      Long downvotes;
      if(downvotesMarker < 0) {
         downvotes = null;
      } else {
         downvotes = Long.valueOf(parcel.readLong());
      }

      counts.downvotes = downvotes;
      int directRepliesMarker = parcel.readInt();
      Long directReplies;
      if(directRepliesMarker < 0) {
         directReplies = null;
      } else {
         directReplies = Long.valueOf(parcel.readLong());
      }

      counts.directReplies = directReplies;
      return counts;
   }

   /**
    * The relation layout is topicId, two Dates (utime then ctime), id, an Integer array with
    * per-element markers, then userId.
    */
   private Relation readRelation(Parcel parcel) {
      Relation relation = new Relation();
      relation.topicId = parcel.readString();
      relation.utime = (Date)parcel.readSerializable();
      relation.ctime = (Date)parcel.readSerializable();
      relation.id = parcel.readString();
      // Same count-then-marker scheme as the states arrays: -1 for a null array, otherwise the
      // length followed by a marker and, when present, the value for each entry.
      int relationCount = parcel.readInt();
      Integer[] relations;
      if(relationCount < 0) {
         relations = null;
      } else {
         relations = new Integer[relationCount];

         for(int index = 0; index < relationCount; ++index) {
            int relationMarker = parcel.readInt();
            Integer value;
            if(relationMarker < 0) {
               value = null;
            } else {
               value = Integer.valueOf(parcel.readInt());
            }

            relations[index] = value;
         }
      }

      relation.relations = relations;
      relation.userId = parcel.readString();
      return relation;
   }

   /**
    * The tag layout mixes boxed Booleans, strings, Dates, an optional Long siteId and an Integer
    * states array, in the order writeTag emits them.
    */
   private Tag readTag(Parcel parcel) {
      Tag tag = new Tag();
      int exclusiveMarker = parcel.readInt();
      Boolean isExclusive;
      if(exclusiveMarker < 0) {
         isExclusive = null;
      } else if(parcel.readInt() == 1) {
         isExclusive = Boolean.valueOf(true);
      } else {
         isExclusive = Boolean.valueOf(false);
      }

      tag.isExclusive = isExclusive;
      tag.tagId = parcel.readString();
      tag.utime = (Date)parcel.readSerializable();
      int lockedMarker = parcel.readInt();
      Boolean isLocked;
      if(lockedMarker < 0) {
         isLocked = null;
      } else if(parcel.readInt() == 1) {
         isLocked = Boolean.valueOf(true);
      } else {
         isLocked = Boolean.valueOf(false);
      }

      tag.isLocked = isLocked;
      tag.name = parcel.readString();
      tag.medal = parcel.readString();
      // A tag's siteId is an optional Long here, unlike Comment.siteId, which travels as a string.
      int siteIdMarker = parcel.readInt();
      Long siteId;
      if(siteIdMarker < 0) {
         siteId = null;
      } else {
         siteId = Long.valueOf(parcel.readLong());
      }

      tag.siteId = siteId;
      tag.ctime = (Date)parcel.readSerializable();
      tag.title = parcel.readString();
      int usedMarker = parcel.readInt();
      Boolean isUsed;
      if(usedMarker < 0) {
         isUsed = null;
      } else if(parcel.readInt() == 1) {
         isUsed = Boolean.valueOf(true);
      } else {
         isUsed = Boolean.valueOf(false);
      }

      tag.isUsed = isUsed;
      // Tag states use the same length-plus-marker array form as comment and topic states.
      int stateCount = parcel.readInt();
      Integer[] states;
      if(stateCount < 0) {
         states = null;
      } else {
         states = new Integer[stateCount];

         for(int index = 0; index < stateCount; ++index) {
            int stateMarker = parcel.readInt();
            Integer state;
            if(stateMarker < 0) {
               state = null;
            } else {
               state = Integer.valueOf(parcel.readInt());
            }

            states[index] = state;
         }
      }

      tag.states = states;
      return tag;
   }

   /**
    * Reads the largest layout in this class. Beyond its scalar fields it pulls in attachments,
    * counts, a relation, comments, tags and a user, each through its own helper.
    */
   private Topic readTopic(Parcel parcel) {
      Topic topic = new Topic();
      int repliedMarker = parcel.readInt();
      Boolean isReplied;
      if(repliedMarker < 0) {
         isReplied = null;
      } else if(parcel.readInt() == 1) {
         isReplied = Boolean.valueOf(true);
      } else {
         isReplied = Boolean.valueOf(false);
      }

      topic.isReplied = isReplied;
      int attachmentCount = parcel.readInt();
      ArrayList<Attachment> attachments;
      if(attachmentCount < 0) {
         attachments = null;
      } else {
         attachments = new ArrayList<Attachment>();

         for(int index = 0; index < attachmentCount; ++index) {
            Attachment attachment;
            if(parcel.readInt() == -1) {
               attachment = null;
            } else {
               attachment = this.readAttachment(parcel);
            }

            attachments.add(attachment);
         }
      }

      topic.attachments = attachments;
      Counts counts;
      if(parcel.readInt() == -1) {
         counts = null;
      } else {
         counts = this.readCounts(parcel);
      }

      topic.counts = counts;
      // Tag ids are a String array: a length, then strings with no element markers.
      int tagIdCount = parcel.readInt();
      String[] tagIds;
      if(tagIdCount < 0) {
         tagIds = null;
      } else {
         tagIds = new String[tagIdCount];

         for(int index = 0; index < tagIdCount; ++index) {
            tagIds[index] = parcel.readString();
         }
      }

      topic.tagIds = tagIds;
      int shieldedMarker = parcel.readInt();
      Boolean isShielded;
      if(shieldedMarker < 0) {
         isShielded = null;
      } else if(parcel.readInt() == 1) {
         isShielded = Boolean.valueOf(true);
      } else {
         isShielded = Boolean.valueOf(false);
      }

      topic.isShielded = isShielded;
      int upvotedMarker = parcel.readInt();
      Boolean isUpvoted;
      if(upvotedMarker < 0) {
         isUpvoted = null;
      } else if(parcel.readInt() == 1) {
         isUpvoted = Boolean.valueOf(true);
      } else {
         isUpvoted = Boolean.valueOf(false);
      }

      topic.isUpvoted = isUpvoted;
      int privateMarker = parcel.readInt();
      Boolean isPrivate;
      if(privateMarker < 0) {
         isPrivate = null;
      } else if(parcel.readInt() == 1) {
         isPrivate = Boolean.valueOf(true);
      } else {
         isPrivate = Boolean.valueOf(false);
      }

      topic.isPrivate = isPrivate;
      topic.title = parcel.readString();
      int freshnessMarker = parcel.readInt();
      Long freshness;
      if(freshnessMarker < 0) {
         freshness = null;
      } else {
         freshness = Long.valueOf(parcel.readLong());
      }

      topic.freshness = freshness;
      int concernedMarker = parcel.readInt();
      Boolean isConcerned;
      if(concernedMarker < 0) {
         isConcerned = null;
      } else if(parcel.readInt() == 1) {
         isConcerned = Boolean.valueOf(true);
      } else {
         isConcerned = Boolean.valueOf(false);
      }

      topic.isConcerned = isConcerned;
      topic.content = parcel.readString();
      int participatedMarker = parcel.readInt();
      Boolean isParticipated;
      if(participatedMarker < 0) {
         isParticipated = null;
      } else if(parcel.readInt() == 1) {
         isParticipated = Boolean.valueOf(true);
      } else {
         isParticipated = Boolean.valueOf(false);
      }

      topic.isParticipated = isParticipated;
      int stateCount = parcel.readInt();
      Integer[] states;
      if(stateCount < 0) {
         states = null;
      } else {
         states = new Integer[stateCount];

         for(int index = 0; index < stateCount; ++index) {
            int stateMarker = parcel.readInt();
            Integer state;
            if(stateMarker < 0) {
               state = null;
            } else {
               state = Integer.valueOf(parcel.readInt());
            }

            states[index] = state;
         }
      }

      topic.states = states;
      Relation relation;
      if(parcel.readInt() == -1) {
         relation = null;
      } else {
         relation = this.readRelation(parcel);
      }

      topic.relation = relation;
      // geo is a primitive float array: a length, then raw floats with no per-element markers,
      // because float elements cannot be null.
      int geoCount = parcel.readInt();
      float[] geo;
      if(geoCount < 0) {
         geo = null;
      } else {
         geo = new float[geoCount];

         for(int index = 0; index < geoCount; ++index) {
            geo[index] = parcel.readFloat();
         }
      }

      topic.geo = geo;
      // ctime and startTime are two consecutive serialized Dates; endTime comes much later in the
      // layout.
      topic.ctime = (Date)parcel.readSerializable();
      topic.startTime = (Date)parcel.readSerializable();
      topic.id = parcel.readString();
      topic.geoAddress = parcel.readString();
      int reportedMarker = parcel.readInt();
      Boolean isReported;
      if(reportedMarker < 0) {
         isReported = null;
      } else if(parcel.readInt() == 1) {
         isReported = Boolean.valueOf(true);
      } else {
         isReported = Boolean.valueOf(false);
      }

      topic.isReported = isReported;
      int stickingMarker = parcel.readInt();
      Boolean isSticking;
      if(stickingMarker < 0) {
         isSticking = null;
      } else if(parcel.readInt() == 1) {
         isSticking = Boolean.valueOf(true);
      } else {
         isSticking = Boolean.valueOf(false);
      }

      topic.isSticking = isSticking;
      topic.brief = parcel.readString();
      topic.formId = parcel.readString();
      int passedMarker = parcel.readInt();
      Boolean isPassed;
      if(passedMarker < 0) {
         isPassed = null;
      } else if(parcel.readInt() == 1) {
         isPassed = Boolean.valueOf(true);
      } else {
         isPassed = Boolean.valueOf(false);
      }

      topic.isPassed = isPassed;
      // Comments inside a topic are read with readComment, each preceded by its own marker, so a
      // topic can carry nested comment trees.
      int commentCount = parcel.readInt();
      ArrayList<Comment> comments;
      if(commentCount < 0) {
         comments = null;
      } else {
         comments = new ArrayList<Comment>();

         for(int index = 0; index < commentCount; ++index) {
            Comment comment;
            if(parcel.readInt() == -1) {
               comment = null;
            } else {
               comment = this.readComment(parcel);
            }

            comments.add(comment);
         }
      }

      topic.comments = comments;
      topic.utime = (Date)parcel.readSerializable();
      int hotnessMarker = parcel.readInt();
      Long hotness;
      if(hotnessMarker < 0) {
         hotness = null;
      } else {
         hotness = Long.valueOf(parcel.readLong());
      }

      topic.hotness = hotness;
      topic.userId = parcel.readString();
      // Tags follow the same size-then-marked-elements scheme as attachments.
      int tagCount = parcel.readInt();
      ArrayList<Tag> tags;
      if(tagCount < 0) {
         tags = null;
      } else {
         tags = new ArrayList<Tag>();

         for(int index = 0; index < tagCount; ++index) {
            Tag tag;
            if(parcel.readInt() == -1) {
               tag = null;
            } else {
               tag = this.readTag(parcel);
            }

            tags.add(tag);
         }
      }

      topic.tags = tags;
      int recommendedMarker = parcel.readInt();
      Boolean isRecommended;
      if(recommendedMarker < 0) {
         isRecommended = null;
      } else if(parcel.readInt() == 1) {
         isRecommended = Boolean.valueOf(true);
      } else {
         isRecommended = Boolean.valueOf(false);
      }

      topic.isRecommended = isRecommended;
      int siteIdMarker = parcel.readInt();
      Long siteId;
      if(siteIdMarker < 0) {
         siteId = null;
      } else {
         siteId = Long.valueOf(parcel.readLong());
      }

      topic.siteId = siteId;
      topic.endTime = (Date)parcel.readSerializable();
      User user;
      // The topic's author is read with readUser, the same as a comment's author.
      if(parcel.readInt() == -1) {
         user = null;
      } else {
         user = this.readUser(parcel);
      }

      topic.user = user;
      topic.forumId = parcel.readString();
      return topic;
   }

   /**
    * User mixes two encodings. Primitive boolean flags take a single int with no null marker,
    * while boxed fields such as kzStatus, sid, thirdPartType and spStatus keep the marker scheme.
    */
   private User readUser(Parcel parcel) {
      User user = new User();
      user.birthday = (Date)parcel.readSerializable();
      Boolean isSubscriber;
      // A primitive flag is true only for 1; every other value, including -1, reads as false, and
      // no extra int is consumed.
      if(parcel.readInt() == 1) {
         isSubscriber = Boolean.valueOf(true);
      } else {
         isSubscriber = Boolean.valueOf(false);
      }

      // The boxed Boolean is never null on this path, so unboxing it cannot throw.
      user.isSubscriber = isSubscriber.booleanValue();
      user.signature = parcel.readString();
      int kzStatusMarker = parcel.readInt();
      Integer kzStatus;
      if(kzStatusMarker < 0) {
         kzStatus = null;
      } else {
         kzStatus = Integer.valueOf(parcel.readInt());
      }

      user.kzStatus = kzStatus;
      Boolean isMember;
      if(parcel.readInt() == 1) {
         isMember = Boolean.valueOf(true);
      } else {
         isMember = Boolean.valueOf(false);
      }

      user.isMember = isMember.booleanValue();
      Boolean isWhitelisted;
      if(parcel.readInt() == 1) {
         isWhitelisted = Boolean.valueOf(true);
      } else {
         isWhitelisted = Boolean.valueOf(false);
      }

      user.isWhitelisted = isWhitelisted.booleanValue();
      int sidMarker = parcel.readInt();
      Long sid;
      if(sidMarker < 0) {
         sid = null;
      } else {
         sid = Long.valueOf(parcel.readLong());
      }

      user.sid = sid;
      user.nick = parcel.readString();
      Boolean isOwner;
      if(parcel.readInt() == 1) {
         isOwner = Boolean.valueOf(true);
      } else {
         isOwner = Boolean.valueOf(false);
      }

      user.isOwner = isOwner.booleanValue();
      user.ctime = (Date)parcel.readSerializable();
      Boolean isManager;
      if(parcel.readInt() == 1) {
         isManager = Boolean.valueOf(true);
      } else {
         isManager = Boolean.valueOf(false);
      }

      user.isManager = isManager.booleanValue();
      Boolean isBanned;
      if(parcel.readInt() == 1) {
         isBanned = Boolean.valueOf(true);
      } else {
         isBanned = Boolean.valueOf(false);
      }

      user.isBanned = isBanned.booleanValue();
      user.id = parcel.readString();
      user.email = parcel.readString();
      int thirdPartTypeMarker = parcel.readInt();
      Integer thirdPartType;
      if(thirdPartTypeMarker < 0) {
         thirdPartType = null;
      } else {
         thirdPartType = Integer.valueOf(parcel.readInt());
      }

      user.thirdPartType = thirdPartType;
      Boolean isPassed;
      if(parcel.readInt() == 1) {
         isPassed = Boolean.valueOf(true);
      } else {
         isPassed = Boolean.valueOf(false);
      }

      user.isPassed = isPassed.booleanValue();
      user.utime = (Date)parcel.readSerializable();
      user.sex = parcel.readString();
      // Groups use the Integer array form: a length, then a marker and an optional value per
      // entry.
      int groupCount = parcel.readInt();
      Integer[] groups;
      if(groupCount < 0) {
         groups = null;
      } else {
         groups = new Integer[groupCount];

         for(int index = 0; index < groupCount; ++index) {
            int groupMarker = parcel.readInt();
            Integer group;
            if(groupMarker < 0) {
               group = null;
            } else {
               group = Integer.valueOf(parcel.readInt());
            }

            groups[index] = group;
         }
      }

      user.groups = groups;
      Boolean isStarred;
      if(parcel.readInt() == 1) {
         isStarred = Boolean.valueOf(true);
      } else {
         isStarred = Boolean.valueOf(false);
      }

      user.isStarred = isStarred.booleanValue();
      Avatar avatar;
      // The avatar uses the exact -1 test of nested objects; anything else makes readAvatar read
      // three strings.
      if(parcel.readInt() == -1) {
         avatar = null;
      } else {
         avatar = this.readAvatar(parcel);
      }

      user.avatar = avatar;
      Boolean isAdmin;
      if(parcel.readInt() == 1) {
         isAdmin = Boolean.valueOf(true);
      } else {
         isAdmin = Boolean.valueOf(false);
      }

      user.isAdmin = isAdmin.booleanValue();
      Boolean isBlacklisted;
      if(parcel.readInt() == 1) {
         isBlacklisted = Boolean.valueOf(true);
      } else {
         isBlacklisted = Boolean.valueOf(false);
      }

      user.isBlacklisted = isBlacklisted.booleanValue();
      user.lastLoginTime = (Date)parcel.readSerializable();
      Boolean isSiteOwner;
      if(parcel.readInt() == 1) {
         isSiteOwner = Boolean.valueOf(true);
      } else {
         isSiteOwner = Boolean.valueOf(false);
      }

      user.isSiteOwner = isSiteOwner.booleanValue();
      // kzid and siteId are primitive longs read directly, with no marker.
      user.kzid = parcel.readLong();
      user.siteId = parcel.readLong();
      int spStatusMarker = parcel.readInt();
      Integer spStatus;
      if(spStatusMarker < 0) {
         spStatus = null;
      } else {
         spStatus = Integer.valueOf(parcel.readInt());
      }

      user.spStatus = spStatus;
      user.forumId = parcel.readString();
      return user;
   }

   /**
    * Writes only the attachment body; the caller has already written the 1 marker that tells the
    * reader the body is present.
    */
   private void writeAttachment(Attachment attachment, Parcel parcel, int flags) {
      parcel.writeInt(attachment.type);
      parcel.writeString(attachment.url);
   }

   /**
    * Writes the three strings in the order readAvatar reads them.
    */
   private void writeAvatar(Avatar avatar, Parcel parcel, int flags) {
      parcel.writeString(avatar.large);
      parcel.writeString(avatar.tiny);
      parcel.writeString(avatar.mid);
   }

   /**
    * Writes a comment's layout in the order readComment expects. Each nested object is written in
    * full at every place it is referenced. A User shared by a comment and its topic is written
    * twice and read back as two separate objects. The graph must not loop back on itself, or the
    * recursion through parent, topic and topic comments never ends.
    */
   private void writeComment(Comment comment, Parcel parcel, int flags) {
      if(comment.parent == null) {
         parcel.writeInt(-1);
      } else {
         // The 1 marker has to come before the nested body, since the reader decides from it
         // whether to descend.
         parcel.writeInt(1);
         this.writeComment(comment.parent, parcel, flags);
      }

      if(comment.isReplied == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         // The Boolean value itself goes out as 1 or 0 after the presence marker, so a non-null
         // Boolean costs two ints.
         parcel.writeInt(comment.isReplied.booleanValue()?1:0);
      }

      if(comment.attachments == null) {
         parcel.writeInt(-1);
      } else {
         // The size written here must equal the number of elements the iterator yields, because
         // the reader loops exactly that many times.
         parcel.writeInt(comment.attachments.size());
         Iterator<Attachment> attachmentIterator = comment.attachments.iterator();

         while(attachmentIterator.hasNext()) {
            Attachment attachment = attachmentIterator.next();
            if(attachment == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               this.writeAttachment(attachment, parcel, flags);
            }
         }
      }

      // Counts is written as a marked nested object; writeCounts then adds its own marker for each
      // of the eight counters.
      if(comment.counts == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeCounts(comment.counts, parcel, flags);
      }

      if(comment.isShielded == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(comment.isShielded.booleanValue()?1:0);
      }

      if(comment.isUpvoted == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(comment.isUpvoted.booleanValue()?1:0);
      }

      if(comment.freshness == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(comment.freshness.longValue());
      }

      if(comment.isConcerned == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(comment.isConcerned.booleanValue()?1:0);
      }

      // writeString accepts null, so content needs no marker.
      parcel.writeString(comment.content);
      if(comment.states == null) {
         parcel.writeInt(-1);
      } else {
         // Length first, then each entry with its own marker, matching the states loop in
         // readComment.
         parcel.writeInt(comment.states.length);
         Integer[] states = comment.states;
         int stateCount = states.length;

         for(int index = 0; index < stateCount; ++index) {
            Integer state = states[index];
            if(state == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               parcel.writeInt(state.intValue());
            }
         }
      }

      if(comment.relation == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeRelation(comment.relation, parcel, flags);
      }

      // ancestorIds go out as a length and bare strings, since writeString carries nulls itself.
      if(comment.ancestorIds == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(comment.ancestorIds.length);
         String[] ancestorIds = comment.ancestorIds;
         int ancestorCount = ancestorIds.length;

         for(int index = 0; index < ancestorCount; ++index) {
            String ancestorId = ancestorIds[index];
            parcel.writeString(ancestorId);
         }
      }

      // A null Date is passed to writeSerializable as is and comes back as null from
      // readSerializable.
      parcel.writeSerializable(comment.ctime);
      parcel.writeString(comment.id);
      if(comment.isReported == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(comment.isReported.booleanValue()?1:0);
      }

      // Level uses the boxed Integer scheme: -1 when null, else 1 and the value.
      if(comment.level == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(comment.level.intValue());
      }

      parcel.writeSerializable(comment.utime);
      if(comment.hotness == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(comment.hotness.longValue());
      }

      parcel.writeString(comment.userId);
      parcel.writeString(comment.parentId);
      parcel.writeString(comment.topicId);
      parcel.writeString(comment.siteId);
      // Writing the topic can write further comments through writeTopic, the counterpart of the
      // nesting in readTopic.
      if(comment.topic == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeTopic(comment.topic, parcel, flags);
      }

      if(comment.user == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeUser(comment.user, parcel, flags);
      }

      // The last value of the comment layout, matching the final read of forumId.
      parcel.writeString(comment.forumId);
   }

   /**
    * Counters are written in the fixed order readCounts reads them. Adding a counter means adding
    * it at the same position in both methods.
    */
   private void writeCounts(Counts counts, Parcel parcel, int flags) {
      if(counts.shares == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.shares.longValue());
      }

      if(counts.visits == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.visits.longValue());
      }

      if(counts.upvotes == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.upvotes.longValue());
      }

      if(counts.replies == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.replies.longValue());
      }

      if(counts.topics == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.topics.longValue());
      }

      if(counts.members == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.members.longValue());
      }

      if(counts.downvotes == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.downvotes.longValue());
      }

      if(counts.directReplies == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(counts.directReplies.longValue());
      }
   }

   /**
    * Writes the relation fields; the Integer array uses a length plus per-element markers.
    */
   private void writeRelation(Relation relation, Parcel parcel, int flags) {
      parcel.writeString(relation.topicId);
      parcel.writeSerializable(relation.utime);
      parcel.writeSerializable(relation.ctime);
      parcel.writeString(relation.id);
      if(relation.relations == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(relation.relations.length);
         Integer[] relations = relation.relations;
         int relationCount = relations.length;

         for(int index = 0; index < relationCount; ++index) {
            Integer value = relations[index];
            if(value == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               parcel.writeInt(value.intValue());
            }
         }
      }

      parcel.writeString(relation.userId);
   }

   /**
    * Writes tag fields in the order readTag consumes them. Nullable Booleans and siteId get
    * markers; strings and Dates do not.
    */
   private void writeTag(Tag tag, Parcel parcel, int flags) {
      if(tag.isExclusive == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(tag.isExclusive.booleanValue()?1:0);
      }

      parcel.writeString(tag.tagId);
      parcel.writeSerializable(tag.utime);
      if(tag.isLocked == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(tag.isLocked.booleanValue()?1:0);
      }

      parcel.writeString(tag.name);
      parcel.writeString(tag.medal);
      if(tag.siteId == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(tag.siteId.longValue());
      }

      parcel.writeSerializable(tag.ctime);
      parcel.writeString(tag.title);
      if(tag.isUsed == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(tag.isUsed.booleanValue()?1:0);
      }

      if(tag.states == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(tag.states.length);
         Integer[] states = tag.states;
         int stateCount = states.length;

         for(int index = 0; index < stateCount; ++index) {
            Integer state = states[index];
            if(state == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               parcel.writeInt(state.intValue());
            }
         }
      }
   }

   /**
    * Counterpart of readTopic: the sequence of writes below defines the topic layout, and any
    * insertion or reordering has to be repeated there.
    */
   private void writeTopic(Topic topic, Parcel parcel, int flags) {
      if(topic.isReplied == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isReplied.booleanValue()?1:0);
      }

      if(topic.attachments == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.attachments.size());
         Iterator<Attachment> attachmentIterator = topic.attachments.iterator();

         while(attachmentIterator.hasNext()) {
            Attachment attachment = attachmentIterator.next();
            if(attachment == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               this.writeAttachment(attachment, parcel, flags);
            }
         }
      }

      if(topic.counts == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeCounts(topic.counts, parcel, flags);
      }

      // Tag ids are written as a length and bare strings, matching the tagIds loop in readTopic.
      if(topic.tagIds == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.tagIds.length);
         String[] tagIds = topic.tagIds;
         int tagIdCount = tagIds.length;

         for(int index = 0; index < tagIdCount; ++index) {
            String tagId = tagIds[index];
            parcel.writeString(tagId);
         }
      }

      if(topic.isShielded == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isShielded.booleanValue()?1:0);
      }

      if(topic.isUpvoted == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isUpvoted.booleanValue()?1:0);
      }

      if(topic.isPrivate == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isPrivate.booleanValue()?1:0);
      }

      parcel.writeString(topic.title);
      if(topic.freshness == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(topic.freshness.longValue());
      }

      if(topic.isConcerned == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isConcerned.booleanValue()?1:0);
      }

      parcel.writeString(topic.content);
      if(topic.isParticipated == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isParticipated.booleanValue()?1:0);
      }

      if(topic.states == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.states.length);
         Integer[] states = topic.states;
         int stateCount = states.length;

         for(int index = 0; index < stateCount; ++index) {
            Integer state = states[index];
            if(state == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               parcel.writeInt(state.intValue());
            }
         }
      }

      if(topic.relation == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeRelation(topic.relation, parcel, flags);
      }

      // Floats are written raw after the length; a null array is the only case that writes -1.
      if(topic.geo == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.geo.length);
         float[] geo = topic.geo;
         int geoCount = geo.length;

         for(int index = 0; index < geoCount; ++index) {
            float coordinate = geo[index];
            parcel.writeFloat(coordinate);
         }
      }

      parcel.writeSerializable(topic.ctime);
      parcel.writeSerializable(topic.startTime);
      parcel.writeString(topic.id);
      parcel.writeString(topic.geoAddress);
      if(topic.isReported == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isReported.booleanValue()?1:0);
      }

      if(topic.isSticking == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isSticking.booleanValue()?1:0);
      }

      parcel.writeString(topic.brief);
      parcel.writeString(topic.formId);
      if(topic.isPassed == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isPassed.booleanValue()?1:0);
      }

      // Each comment in the topic is written in full through writeComment, which may write a topic
      // again. The nesting ends only where a topic or a comment list is null.
      if(topic.comments == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.comments.size());
         Iterator<Comment> commentIterator = topic.comments.iterator();

         while(commentIterator.hasNext()) {
            Comment comment = commentIterator.next();
            if(comment == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               this.writeComment(comment, parcel, flags);
            }
         }
      }

      parcel.writeSerializable(topic.utime);
      if(topic.hotness == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(topic.hotness.longValue());
      }

      parcel.writeString(topic.userId);
      // Each tag gets its own -1/1 marker before writeTag writes its body.
      if(topic.tags == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(topic.tags.size());
         Iterator<Tag> tagIterator = topic.tags.iterator();

         while(tagIterator.hasNext()) {
            Tag tag = tagIterator.next();
            if(tag == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               this.writeTag(tag, parcel, flags);
            }
         }
      }

      if(topic.isRecommended == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(topic.isRecommended.booleanValue()?1:0);
      }

      if(topic.siteId == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(topic.siteId.longValue());
      }

      parcel.writeSerializable(topic.endTime);
      // The topic's user is written with writeUser, after endTime and before forumId.
      if(topic.user == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeUser(topic.user, parcel, flags);
      }

      parcel.writeString(topic.forumId);
   }

   /**
    * Primitive boolean flags are written as a lone 1 or 0 with no presence marker, because they
    * can never be null; readUser reads exactly one int for each.
    */
   private void writeUser(User user, Parcel parcel, int flags) {
      parcel.writeSerializable(user.birthday);
      int subscriberFlag;
      if(user.isSubscriber) {
         subscriberFlag = 1;
      } else {
         subscriberFlag = 0;
      }

      parcel.writeInt(subscriberFlag);
      parcel.writeString(user.signature);
      if(user.kzStatus == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(user.kzStatus.intValue());
      }

      int memberFlag;
      if(user.isMember) {
         memberFlag = 1;
      } else {
         memberFlag = 0;
      }

      parcel.writeInt(memberFlag);
      // The flag is held in a byte but written as an int, so in the parcel it looks the same as
      // the int flags around it.
      byte whitelistedFlag;
      if(user.isWhitelisted) {
         whitelistedFlag = 1;
      } else {
         whitelistedFlag = 0;
      }

      parcel.writeInt(whitelistedFlag);
      // sid is a boxed Long and keeps the marker: -1 when null, else 1 and the long.
      if(user.sid == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeLong(user.sid.longValue());
      }

      parcel.writeString(user.nick);
      int ownerFlag;
      if(user.isOwner) {
         ownerFlag = 1;
      } else {
         ownerFlag = 0;
      }

      parcel.writeInt(ownerFlag);
      parcel.writeSerializable(user.ctime);
      int managerFlag;
      if(user.isManager) {
         managerFlag = 1;
      } else {
         managerFlag = 0;
      }

      parcel.writeInt(managerFlag);
      byte bannedFlag;
      if(user.isBanned) {
         bannedFlag = 1;
      } else {
         bannedFlag = 0;
      }

      parcel.writeInt(bannedFlag);
      parcel.writeString(user.id);
      parcel.writeString(user.email);
      if(user.thirdPartType == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(user.thirdPartType.intValue());
      }

      int passedFlag;
      if(user.isPassed) {
         passedFlag = 1;
      } else {
         passedFlag = 0;
      }

      parcel.writeInt(passedFlag);
      parcel.writeSerializable(user.utime);
      parcel.writeString(user.sex);
      // Groups go out as a length followed by a marker and an optional int per entry.
      if(user.groups == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(user.groups.length);
         Integer[] groups = user.groups;
         int groupCount = groups.length;

         for(int index = 0; index < groupCount; ++index) {
            Integer group = groups[index];
            if(group == null) {
               parcel.writeInt(-1);
            } else {
               parcel.writeInt(1);
               parcel.writeInt(group.intValue());
            }
         }
      }

      int starredFlag;
      if(user.isStarred) {
         starredFlag = 1;
      } else {
         starredFlag = 0;
      }

      parcel.writeInt(starredFlag);
      // The avatar is a nested object: -1 when absent, else 1 and then writeAvatar's three
      // strings.
      if(user.avatar == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         this.writeAvatar(user.avatar, parcel, flags);
      }

      int adminFlag;
      if(user.isAdmin) {
         adminFlag = 1;
      } else {
         adminFlag = 0;
      }

      parcel.writeInt(adminFlag);
      byte blacklistedFlag;
      if(user.isBlacklisted) {
         blacklistedFlag = 1;
      } else {
         blacklistedFlag = 0;
      }

      parcel.writeInt(blacklistedFlag);
      parcel.writeSerializable(user.lastLoginTime);
      byte siteOwnerFlag;
      if(user.isSiteOwner) {
         siteOwnerFlag = 1;
      } else {
         siteOwnerFlag = 0;
      }

      parcel.writeInt(siteOwnerFlag);
      // Primitive longs are written with no marker and read back directly by readUser.
      parcel.writeLong(user.kzid);
      parcel.writeLong(user.siteId);
      if(user.spStatus == null) {
         parcel.writeInt(-1);
      } else {
         parcel.writeInt(1);
         parcel.writeInt(user.spStatus.intValue());
      }

      parcel.writeString(user.forumId);
   }

   /**
    * Returning 0 declares that the parcel holds no file descriptors.
    */
   public int describeContents() {
      return 0;
   }

   /**
    * Part of the Parceler ParcelWrapper contract: it gives callers the wrapped comment, whether
    * that was passed in or rebuilt from a parcel.
    */
   public Comment getParcel() {
      return this.comment;
   }

   /**
    * Entry point for writing: the whole object graph reachable from the wrapped comment is written
    * through writeComment, and the flags value is passed down to the helpers.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      this.writeComment(this.comment, parcel, flags);
   }

   /**
    * Factory that Android reaches through the CREATOR field when unparceling.
    */
   private static final class Creator implements Parcelable.Creator<Comment$$Parcelable> {
      public Comment$$Parcelable createFromParcel(Parcel parcel) {
         return new Comment$$Parcelable(parcel);
      }

      /**
       * Returns an array of nulls of the requested size, as Parcelable.Creator expects for typed
       * arrays.
       */
      public Comment$$Parcelable[] newArray(int size) {
         return new Comment$$Parcelable[size];
      }
   }
}
