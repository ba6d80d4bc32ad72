/*
 * Supplies signatures for the SignatureFactory interface by fetching them synchronously through
 * SignatureNetwork. createSignature copies the server JSON fields nonce, timestamp, watch_ids and
 * signature onto a Signature. Any failure in the fetch or in parsing gives null, and group
 * signatures are always null.
 */
package com.sohu.kuaizhan.community.util;

import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.network.SignatureNetwork;

import java.util.ArrayList;
import java.util.List;

public class SigFactory implements SignatureFactory {
    @Override
    public Signature createSignature(String peerId, List<String> signedPeerIds) {
        Signature signature = null;
        try {
            // Runs on the caller's thread. A network error or a missing field throws, and the
            // catch below turns that into a null return.
            JsonObject json = SignatureNetwork.getInstance().getSignature(peerId, signedPeerIds);
            DebugLog.d(json.toString());
            signature = new Signature();
            signature.setNonce(json.get("nonce").getAsString());
            DebugLog.d(json.get("nonce").getAsString());
            signature.setTimestamp(json.get("timestamp").getAsLong());
            // The server's watch_ids are copied element by element into the signed peer list,
            // which replaces the signedPeerIds passed in.
            JsonArray jsonArray = json.get("watch_ids").getAsJsonArray();
            DebugLog.d(jsonArray.toString());
            List<String> list = new ArrayList<>();
            for (JsonElement jsonElement : jsonArray) {
                list.add(jsonElement.getAsString());
            }
            DebugLog.d(list.toString());
            signature.setSignedPeerIds(list);
            signature.setSignature(json.get("signature").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            // Discards a partly filled Signature, so callers get null rather than incomplete data.
            signature = null;
        }
        return signature;
    }

    @Override
    public Signature createGroupSignature(String peerId, String groupId, List<String> signedPeerIds, String targetAction) {
        return null;
    }
}
