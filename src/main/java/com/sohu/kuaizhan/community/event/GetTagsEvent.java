/*
 * Carries a list of Tag objects in a public field set by the constructor.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Tag;

import java.util.List;

/**
 * Function: 拉取到了标签
 */

public class GetTagsEvent {
    public List<Tag> tags;
    public GetTagsEvent(List<Tag> tags) {
        super();
        this.tags = tags;
    }
}
