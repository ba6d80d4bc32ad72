/*
 * Has no members; only the type of an instance conveys anything.
 */
package com.sohu.kuaizhan.community.event;

public class NotificationRefreshEvent {
}
