/*
 * Has no fields or methods; an instance conveys only its class.
 */
package com.sohu.kuaizhan.community.event;

public class SetPasswordEvent {
}
