/*
 * Plain address data that Parceler-generated wrappers can pass in a Parcel.
 */
package com.sohu.kuaizhan.community.model;

import org.parceler.Parcel;

@Parcel
public class Address extends BaseModel {
    public String country;
    public Long code;
    public String province;
    public String city;
}
