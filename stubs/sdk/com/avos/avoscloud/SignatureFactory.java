// Stand-in for the AVOS Cloud IM signature factory (com.avos.avoscloud.SignatureFactory).
package com.avos.avoscloud;

import java.util.List;

/** Called on a background thread; returning null means the signature could not be had. */
public interface SignatureFactory {
    Signature createSignature(String peerId, List<String> watchIds);

    Signature createGroupSignature(String peerId, String groupId, List<String> groupPeerIds, String action);
}
