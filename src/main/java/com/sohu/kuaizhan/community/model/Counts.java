/*
 * Holds nullable Long counters for an item's activity; a null counter means no value was set.
 */
package com.sohu.kuaizhan.community.model;

import org.parceler.Parcel;

@Parcel
public class Counts extends BaseModel {

    public Long shares;

    public Long visits;

    public Long upvotes;

    public Long replies;

    public Long topics;

    public Long members;

    public Long downvotes;

    public Long directReplies;
}
