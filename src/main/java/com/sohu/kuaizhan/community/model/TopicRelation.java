/*
 * Enumerates relation states, each carrying an int code. Gson's SerializedName maps the string
 * form of that code, such as "100" for CONCERNED, to the constant, and getValue returns the same
 * code as an int. Only REPORTED and SHIELDED have negative codes.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum TopicRelation {

    @SerializedName("-120")
    REPORTED(-120), //举报

    @SerializedName("-100")
    SHIELDED(-100), //屏蔽

    @SerializedName("20")
    SHARED(20), //分享过

    @SerializedName("80")
    INDIFFERENCE(80), //无感

    @SerializedName("100")
    CONCERNED(100), //关注

    @SerializedName("120")
    UPVOTED(120), //点赞

    @SerializedName("140")
    REPLIED(140), //回复

    @SerializedName("200")
    PARTICIPATED(200), //参与过

    @SerializedName("300")
    PUBLISHED(300); //发表过

    private int value;

    TopicRelation(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
