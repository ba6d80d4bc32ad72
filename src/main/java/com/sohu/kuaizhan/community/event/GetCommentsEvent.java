/*
 * Wraps a list of Comment objects; the constructor stores the given list reference itself, so
 * later changes to that list show here.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Comment;

import java.util.List;

/**
 * Function: 获取评论的广播使用的Event
 */
public class GetCommentsEvent {
    public List<Comment> commentList;
    public GetCommentsEvent(List<Comment> commentList) {
        super();

        this.commentList = commentList;
    }
}
