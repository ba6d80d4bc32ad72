/*
 * Carries a list of Forum objects; the public field holds the caller's own list reference.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Forum;

import java.util.List;

/**
 * Function: 获取所有的版块使用的Event
 */

public class GetForumsEvent {
    public List<Forum> forums;
    public GetForumsEvent(List<Forum> forums) {
        super();
        this.forums = forums;
    }
}
