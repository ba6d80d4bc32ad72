/*
 * Holds only two int constants, 0 and 1, with no instance state.
 */
package com.sohu.kuaizhan.community.event;

public class NetWorkStatus {
    public static final int NET_SUCCESS = 0; //网络恢复
    public static final int NET_FAILURE = 1; //网络中断
}
