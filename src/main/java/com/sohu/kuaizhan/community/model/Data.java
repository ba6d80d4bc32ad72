/*
 * Groups optional payload references, all null unless set, carried as a Notification's data.
 */
package com.sohu.kuaizhan.community.model;

public class Data extends BaseModel{
    public Topic topic;
    public Comment comment;
    public String topicId;
    public String commentId;
    public Integer counts;
    public User[] users;
    public String[] userIds;
}
