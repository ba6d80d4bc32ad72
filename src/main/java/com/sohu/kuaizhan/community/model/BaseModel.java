/*
 * Gives every model a toString that lists its fields by reflection; it also implements
 * java.lang.reflect.Type.
 */
package com.sohu.kuaizhan.community.model;

import java.lang.reflect.Type;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class BaseModel implements Type {

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
