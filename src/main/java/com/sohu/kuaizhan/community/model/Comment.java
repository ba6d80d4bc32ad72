/*
 * Holds one comment's data together with its parent comment, topic, author and attachments, and
 * builds a new comment from text, uploaded photo keys and a user.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Comment extends BaseModel {

    public Comment parent;
    public Integer level;

    public Date utime;
    public Integer[] states;
    public Boolean isReplied;
    public List<Attachment> attachments;
    public Date ctime;
    public String content;
    public String parentId;
    public String[] ancestorIds;
    public String userId;
    /**
     * Gson maps the JSON key _id onto this field.
     */
    @SerializedName("_id")
    public String id;
    public Long freshness;
    public String topicId;
    public Counts counts;
    public String siteId;
    public Boolean isUpvoted;
    public Long hotness;
    public User user;
    public Boolean isShielded;
    public Relation relation;
    public Boolean isConcerned;
    public Boolean isReported;
    public Topic topic;
    public String forumId;

    public Comment() {
    }

    /**
     * Creates one Attachment per key, keeping the key order. An empty list gives empty
     * attachments, and a null list throws NullPointerException.
     */
    public Comment(String commentContent, List<String> uploadedPhotoKeys, User user) {
        this.user = user;
        content = commentContent;
        attachments = new ArrayList<>();
        for (String key : uploadedPhotoKeys) {
            Attachment attachment = new Attachment(key);
            attachments.add(attachment);
        }
    }
}
