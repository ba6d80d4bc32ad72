/*
 * Carries a list of Topic objects and an optional sender code saying which list produced them; the
 * code is meant to be one of the four constants here.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Topic;

import java.util.List;

/**
 * Function: 获取帖子列表的成功的广播
 */
public class GetTopicsEvent {
    public List<Topic> topics;
    public static final int EVENT_SENDER_MY_TOPIC_LIST = 1210;
    public static final int EVENT_SENDER_MY_REPLY_LIST = 1211;
    public static final int EVENT_SENDER_OTHER_TOPIC_LIST = 1212;
    public static final int EVENT_SENDER_FORUM_TOPIC_LIST = 1213;
    /**
     * The one-argument constructor leaves this at 0, which matches none of the sender constants.
     */
    public int eventSender;

    public GetTopicsEvent(List<Topic> topics) {
        super();

        this.topics = topics;
    }

    public GetTopicsEvent(List<Topic> topics,int eventSender){
        super();
        this.topics = topics;
        this.eventSender = eventSender;
    }
}
