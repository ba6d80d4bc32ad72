package com.sohu.kuaizhan.community.event;

/**
 * Function: 提醒上传图片使用的Event
 */

public class AddImageEvent {
}
