/*
 * Lists item states as numeric codes that Gson matches by their serialized names, so "-310" parses
 * to ADMIN_DELETED, and getValue returns the same int. The codes are not contiguous and include
 * negatives, so the ordinal cannot stand in for the code. Forum$$Parcelable parcels these
 * constants by name through Java serialization, not by their code.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;

public enum ItemState {
    @SerializedName("0") UNAUDITED(0),
    @SerializedName("1") AUDITED(1),
    @SerializedName("50") PASSED(50),
    @SerializedName("100") UNAUDITED_PASSED(100),
    @SerializedName("200") AUDITED_PASSED(200),
    @SerializedName("-50") DENIED(-50),
    @SerializedName("-100") UNAUDITED_DENIED(-100),
    @SerializedName("-110") UNAUDITED_UNFILTERED(-110),
    @SerializedName("-200") UNAUDITED_FILTERED(-200),
    @SerializedName("-300") AUTHOR_DELETED(-300),
    @SerializedName("-310") ADMIN_DELETED(-310),
    @SerializedName("-400") AUDITED_DENIED(-400),
    @SerializedName("300") STICKING(300),
    @SerializedName("400") STARRED(400),
    @SerializedName("500") REPORTED(500),
    @SerializedName("600") LOCKED(600);

    private int value;
    private ItemState(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
