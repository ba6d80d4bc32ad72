/*
 * Declares no members, so an instance carries no data beyond its type.
 */
package com.sohu.kuaizhan.community.event;

public class SetPasswordSuccessEvent {
}
