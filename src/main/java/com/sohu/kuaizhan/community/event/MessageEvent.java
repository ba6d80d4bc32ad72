/*
 * Pairs an IMMessage with an int type code describing what happened to it, both fixed at
 * construction and exposed through getters.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.entity.IMMessage;

public class MessageEvent {
    public static final int EVENT_MESSAGE_SEND_SUCCESS = 2;//消息发送成功
    public static final int EVENT_MESSAGE_SEND_FAILURE = 3;//消息发送失败
    public static final int EVENT_MESSAGE_RECEIVED = 4;//消息接收
    /**
     * Value 5 equals SessionEvent.EVENT_SESSION_OPENED and differs from
     * FileUploadEvent.FILE_UPLOAD_SUCCESS, so compare getMsgEventType only with this class's
     * constants.
     */
    public static final int FILE_UPLOAD_SUCCESS = 5;
    public static final int FILE_UPLOAD_FAILURE = 6;
    private IMMessage message;
    private int type;

    public MessageEvent(IMMessage message, int type) {
        super();
        this.message = message;
        this.type = type;

    }

    public int getMsgEventType() {
        return this.type;
    }
    public IMMessage getMessage() {
        return this.message;
    }
}
