/*
 * Reports whether a publish or refresh send succeeded, with an optional Retrofit error; the
 * two-argument constructor leaves the error null.
 */
package com.sohu.kuaizhan.community.event;

import retrofit.RetrofitError;

public class SendEvent {
    public static final int SEND_EVENT_PUBLISH = 1118;
    public static final int SEND_EVENT_REFRESH = 1119;

    public int sendType;
    /**
     * This is a boxed Boolean, so it can be null, and unboxing a null value throws
     * NullPointerException.
     */
    public Boolean isSucceed;
    public RetrofitError error;

    public SendEvent(Boolean isSucceed,int sendType) {
        super();
        this.isSucceed = isSucceed;
        this.sendType = sendType;
    }

    public SendEvent(Boolean isSucceed,int sendType,RetrofitError error) {
        super();
        this.isSucceed = isSucceed;
        this.sendType = sendType;
        this.error = error;
    }
}
