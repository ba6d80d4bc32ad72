/*
 * Holds one notification's fields, with its payload kept in a Data object.
 */
package com.sohu.kuaizhan.community.model;

import java.util.Date;

public class Notification {
    public Long siteId;
    public CommitForm form;

    public String userId;
    public Date utime;
    public Date ctime;
    public Integer state;

    public Data data;
}
