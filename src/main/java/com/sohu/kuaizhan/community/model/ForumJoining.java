/*
 * Maps forum joining modes to numeric codes: Gson parses the JSON string "200" to INVITE through
 * its serialized name, and getValue returns the int.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum ForumJoining{
    @SerializedName("100") CASUAL(100),
    @SerializedName("200") INVITE(200),
    @SerializedName("300") APPLICATE(300);

    private int value;
    private ForumJoining(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
