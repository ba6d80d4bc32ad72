/*
 * Lists three kinds of commit. The @SerializedName annotations set each constant's Gson JSON name,
 * and getValue returns the same string, for example "topic_comments" for TOPIC_COMMENTS.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum CommitForm {

    @SerializedName ("topic_upvotes")
    TOPIC_UPVOTES("topic_upvotes"),

    @SerializedName("topic_comments")
    TOPIC_COMMENTS("topic_comments"),

    @SerializedName("comment_replies")
    COMMENT_REPLIES("comment_replies");

    private String value;

    CommitForm(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
