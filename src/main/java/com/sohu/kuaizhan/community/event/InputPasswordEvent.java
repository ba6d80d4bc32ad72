/*
 * Has no fields or methods; an instance signals only through its class.
 */
package com.sohu.kuaizhan.community.event;

public class InputPasswordEvent {
}
