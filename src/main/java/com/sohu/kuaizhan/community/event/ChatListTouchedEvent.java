package com.sohu.kuaizhan.community.event;

/**
 * Function: 聊天列表被点击的事件
 */

public class ChatListTouchedEvent {
}
