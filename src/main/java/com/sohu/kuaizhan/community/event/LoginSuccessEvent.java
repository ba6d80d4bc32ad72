/*
 * Declares an empty class, so its instances carry no data beyond their type.
 */
package com.sohu.kuaizhan.community.event;

public class LoginSuccessEvent {}
