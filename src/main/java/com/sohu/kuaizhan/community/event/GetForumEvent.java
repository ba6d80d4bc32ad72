/*
 * Carries a single Forum in a public field, assigned once by the constructor.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Forum;

/**
 * Function: 获取单个板块使用的Event
 */

public class GetForumEvent {
    public Forum forum;
    public GetForumEvent(Forum forum) {
        super();
        this.forum = forum;
    }
}
