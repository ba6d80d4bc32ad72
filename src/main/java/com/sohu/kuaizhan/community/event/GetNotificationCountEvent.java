/*
 * Holds a count as a private int with only a getter, so it cannot change after construction.
 */
package com.sohu.kuaizhan.community.event;

/**
 * Function: 获取未读提醒数目的Event
 */

public class GetNotificationCountEvent {
    private int count;
    public GetNotificationCountEvent(int count) {
        super();
        this.count = count;
    }
    public int getCount() {
        return count;
    }
}
