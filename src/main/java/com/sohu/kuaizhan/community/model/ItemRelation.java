/*
 * Lists item relations as numeric codes, negative for REPORTED and SHIELDED. Gson matches each
 * JSON value by its serialized name, so "-120" parses to REPORTED, and getValue returns the int.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum ItemRelation {
    @SerializedName("-120") REPORTED(-120),
    @SerializedName("-100") SHIELDED(-100),
    @SerializedName("20") SHARED(20),
    @SerializedName("80") INDIFFERENCE(80),
    @SerializedName("100") CONCERNED(100),
    @SerializedName("120") UPVOTED(120),
    @SerializedName("140") REPLIED(140),
    @SerializedName("200") PARTICIPATED(200),
    @SerializedName("300") PUBLISHED(300);

    private int value;
    private ItemRelation(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
