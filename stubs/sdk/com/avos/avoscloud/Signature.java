// Stand-in for the AVOS Cloud IM signature (com.avos.avoscloud.Signature).
package com.avos.avoscloud;

import java.util.List;

/**
 * Unlike the SDK, signature, timestamp and nonce have no getters here.
 */
public class Signature {
    private String signature;
    private long timestamp;
    private String nonce;
    private List<String> signedPeerIds;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignedPeerIds(List<String> signedPeerIds) {
        this.signedPeerIds = signedPeerIds;
    }

    List<String> getSignedPeerIds() {
        return signedPeerIds;
    }
}
