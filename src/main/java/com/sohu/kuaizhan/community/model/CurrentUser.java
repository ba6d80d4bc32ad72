/*
 * Holds one user's nullable Boolean flags plus an id that Gson reads from the JSON key _id, where
 * null keeps an absent flag apart from false.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class CurrentUser extends BaseModel {
    public Boolean isBlacklisted;
    public Boolean isSubscriber;
    public Boolean isOwner;
    public Boolean isStarred;
    @SerializedName("_id")
    public String id;
    public Boolean isMember;
    public Boolean isAdmin;
    public Boolean isWhitelisted;
}
