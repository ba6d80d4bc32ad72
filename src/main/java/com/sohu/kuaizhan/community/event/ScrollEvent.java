/*
 * Empty class; an instance carries nothing but its own type.
 */
package com.sohu.kuaizhan.community.event;

public class ScrollEvent {}
