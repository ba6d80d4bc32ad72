/*
 * Holds an avatar's image strings at three sizes: large, mid and tiny.
 */
package com.sohu.kuaizhan.community.model;

import org.parceler.Parcel;

@Parcel
public class Avatar extends BaseModel {

    public String large;
    public String mid;
    public String tiny;



}
