package com.sohu.kuaizhan.community.model;

import org.parceler.Parcel;

/**
 * KuaiZhan Account
 */

@Parcel
public class Account extends User{
    /**
     * 手机号
     */
    public String mobile;

    /**
     * 登录凭证
     */
    public String accessToken;
}
