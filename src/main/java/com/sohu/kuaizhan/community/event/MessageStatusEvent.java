/*
 * Carries one IMMessage in a public field, so receivers can read and replace it.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.entity.IMMessage;

/**
 * Function: 更新聊天模块的发送消息的状态
 */

public class MessageStatusEvent {
    public IMMessage message;
    public MessageStatusEvent(IMMessage message) {
        super();
        this.message = message;
    }

}
