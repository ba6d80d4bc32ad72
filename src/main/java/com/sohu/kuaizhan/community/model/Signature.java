/*
 * Plain holder of a signature, timestamp, nonce and list of watch IDs.
 */
package com.sohu.kuaizhan.community.model;

import java.util.List;

public class Signature extends BaseModel {

    String signature;
    long timestamp;
    String nonce;
    List<String> watchIds;
}
