/*
 * Tag data model with nullable boxed flags and IDs. @Parcel lets Parceler carry its public fields
 * through Tag$$Parcelable.
 */
package com.sohu.kuaizhan.community.model;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Tag extends BaseModel{

    public Boolean isExclusive;

    public String tagId;

    public Date utime;

    public String name;

    public Boolean isLocked;

    public String medal;

    public Long siteId;

    public Date ctime;

    public String title;

    public Boolean isUsed;

    public Integer[] states;

}
