/*
 * Holds a forum's data as Gson parses it, with _id mapped onto id and the joining and openness
 * enums read from their numeric JSON names. counts starts as an empty Counts rather than null.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Forum extends BaseModel {
    public Date ctime;
    @SerializedName("_id") public String id;
    public Long siteId;
    public String title;
    public String desc;
    public String avatar;
    public ForumOpenness openness;
    public ForumJoining howtoJoin;
    public Long freshness;
    public Long hotness;
    public String topicSort;
    public String keywords;
    public Long todayTopicsCount;
    public Date utime;
    public Counts counts = new Counts();
    public ItemState[] states;
    public CurrentUser currentUser;
}
