/*
 * Has no state; receivers can tell it apart only by its class.
 */
package com.sohu.kuaizhan.community.event;

public class RegisterSuccessEvent {}
