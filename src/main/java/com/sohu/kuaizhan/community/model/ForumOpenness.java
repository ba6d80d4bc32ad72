/*
 * Maps forum openness to numeric codes: Gson reads "100" as PUBLIC and "200" as PRIVATE, and
 * getValue returns the matching int.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum ForumOpenness {
    @SerializedName("100") PUBLIC(100),
    @SerializedName("200") PRIVATE(200);

    private int value;
    private ForumOpenness(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
