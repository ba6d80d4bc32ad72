package com.sohu.kuaizhan.community.event;

/**
 * Function: 检查点播广播使用的Event
 */
public class CheckMessageNewEvent {
}
