package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Notification;

import java.util.List;

/**
 * Carries a notification list with a status code; the list is stored and returned as given.
 */
public class GetNotificationEvent {
    private List<Notification> notificationList;
    private int status;
    public GetNotificationEvent(List<Notification> notificationList, int status) {
        super();
        this.notificationList = notificationList;
        this.status = status;
    }
    public List<Notification> getNotificationList() {
        return notificationList;
    }
    public int getStatus() {
        return this.status;
    }
    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
