/*
 * Pairs a nullable Long code with a message string.
 */
package com.sohu.kuaizhan.community.model;

public class CodeMsg extends BaseModel{

    public Long code;

    public String msg;

}
