/*
 * Declares an empty class whose instances carry meaning only by their type.
 */
package com.sohu.kuaizhan.community.event;

public class PublishSuccess {}
