package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Notification;

import java.util.List;

/**
 * Carries a notification list with a type code; the list is stored and returned as given.
 */
public class GetNotificationEvent {
    private List<Notification> notificationList;
    private int type;
    public GetNotificationEvent(List<Notification> notificationList, int type) {
        super();
        this.notificationList = notificationList;
        this.type = type;
    }
    public List<Notification> getNotificationList() {
        return notificationList;
    }
    /**
     * Returns the type passed to the constructor; getStatus and setStatus share that field.
     */
    public int getStatus() {
        return this.type;
    }
    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }
    public void setStatus(int type) {
        this.type = type;
    }
}
