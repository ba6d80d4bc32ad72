/*
 * Carries one reported Topic in a public field set by the constructor.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Topic;

public class TopicReportedEvent {
    public Topic topic;
    public TopicReportedEvent(Topic topic) {
        super();
        this.topic = topic;
    }
}
