/*
 * Holds one community topic as public fields, filled from JSON by Gson and flattened into a Parcel
 * by Topic$$Parcelable.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * Parceler works through this annotation. Its wrapper reads and writes these public fields
 * directly, so a new field needs matching read and write steps there.
 */
@Parcel
public class Topic extends BaseModel {

    public String title;
    public Date startTime;
    public Date endTime;
    public float[] geo;
    public String geoAddress;
    public String content;
    public String[] tagIds;
    public List<Tag> tags;
    public Integer[] states;
    public List<Attachment> attachments;
    public Date ctime;
    public Date utime;
    public Counts counts;
    public Long hotness;
    public Long freshness;
    public Boolean isShielded;
    public Boolean isUpvoted;
    public Boolean isReported;
    public Boolean isPrivate;
    public Boolean isConcerned;
    public Boolean isParticipated;
    public Boolean isSticking;
    public Boolean isRecommended;
    /**
     * Gson fills id from the JSON key "_id".
     */
    @SerializedName("_id")
    public String id;
    public String brief;
    public String formId;
    public Boolean isPassed;
    public String userId;
    public User user;
    public Boolean isReplied;
    public String forumId;
    public List<Comment> comments;
    public Relation relation;
    public Long siteId;

}
