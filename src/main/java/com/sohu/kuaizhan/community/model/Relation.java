package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

/**
 * 描述：Relation实体类
 */

@Parcel
public class Relation extends BaseModel{

    // topicId 绑定的Topic的ID
    public String topicId;

    // 关系更新时间
    public Date utime;

    // 关系初次建立时间
    public Date ctime;

    // ID
    @SerializedName(value = "_id")
    public String id;

    // 用户与圈子的关系
    public Integer[] relations;

    // 用户ID，也叫OID
    public String userId;
}
