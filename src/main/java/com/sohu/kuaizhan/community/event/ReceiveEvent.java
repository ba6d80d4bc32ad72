/*
 * Carries a single message string in a public field set by the constructor.
 */
package com.sohu.kuaizhan.community.event;

/**
 * @Class: ReceiveEvent
 * @Description: GalleryActivity的点击事件等所用的Event
 */

public class ReceiveEvent {
    public String msg;

    public ReceiveEvent(String msg) {
        this.msg = msg;
    }
}
