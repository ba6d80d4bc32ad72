// Stand-in for the AVOS Cloud IM service (com.avos.avoscloud.SessionManager): an in-process
// message service. Sessions of all peer ids live in this process; a message goes to the open
// sessions of its receivers.
package com.avos.avoscloud;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session of one peer id. Callbacks are posted to the main looper and reach the app as a
 * broadcast with action AVMessageReceiver.ACTION, or, for a session given a receiver with
 * setMessageReceiver, that receiver's onReceive.
 */
public class SessionManager implements Session {
    private static final Map<String, SessionManager> sessions = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String selfId;
    private volatile boolean open;
    private SignatureFactory signatureFactory;
    private final List<String> watchedPeers = new ArrayList<>();
    private AVMessageReceiver messageReceiver;

    private SessionManager(String selfId) {
        this.selfId = selfId;
    }

    /** One SessionManager per peer id in this process. */
    public static synchronized SessionManager getInstance(String peerId) {
        SessionManager manager = sessions.get(peerId);
        if (manager == null) {
            manager = new SessionManager(peerId);
            sessions.put(peerId, manager);
        }
        return manager;
    }

    /**
     * Stand-in hook, not in the real SDK: this session's callbacks go to the given receiver
     * directly (its onReceive, on the main looper) instead of by broadcast. Lets a test or a run
     * play a second user without its callbacks reaching the app's receiver.
     */
    public void setMessageReceiver(AVMessageReceiver receiver) {
        this.messageReceiver = receiver;
    }

    @Override
    public String getSelfPeerId() {
        return selfId;
    }

    public void setSignatureFactory(SignatureFactory factory) {
        this.signatureFactory = factory;
    }

    /**
     * Asks the signature factory (on a background thread) for a signature of this peer and the
     * peers to watch, then opens the session. Without a signature the session stays closed.
     */
    public void open(final List<String> peerIds) {
        final SignatureFactory factory = signatureFactory;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> watch = peerIds;
                if (factory != null) {
                    Signature signature = factory.createSignature(selfId, peerIds);
                    if (signature == null) {
                        DebugLog.e("session " + selfId + " not opened: no signature");
                        return;
                    }
                    watch = signature.getSignedPeerIds();
                }
                synchronized (watchedPeers) {
                    if (watch != null) {
                        watchedPeers.addAll(watch);
                    }
                }
                open = true;
                report(AVMessageReceiver.SESSION_OPEN, null);
            }
        }).start();
    }

    public void watchPeers(List<String> peerIds) {
        synchronized (watchedPeers) {
            watchedPeers.addAll(peerIds);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    /**
     * Stamps the message with this peer and the time, gives it to the open session of each
     * receiver in this process and reports it sent; reports a failure when this session is closed.
     */
    public void sendMessage(AVMessage message) {
        message.setFromPeerId(selfId);
        message.timestamp = System.currentTimeMillis();
        if (!open) {
            report(AVMessageReceiver.MESSAGE_FAILURE, message);
            return;
        }
        if (message.getToPeerIds() != null) {
            for (String peerId : message.getToPeerIds()) {
                SessionManager receiver = getInstance(peerId);
                if (receiver.open) {
                    receiver.report(AVMessageReceiver.MESSAGE, message);
                }
            }
        }
        report(AVMessageReceiver.MESSAGE_SENT, message);
    }

    private void report(int type, AVMessage message) {
        final Intent intent = new Intent(AVMessageReceiver.ACTION);
        intent.putExtra(AVMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(AVMessageReceiver.EXTRA_PEER_ID, selfId);
        if (message != null) {
            message.putInto(intent);
        }
        final AVMessageReceiver receiver = messageReceiver;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    receiver.onReceive(AVOSCloud.applicationContext, intent);
                } else {
                    AVOSCloud.applicationContext.sendBroadcast(intent);
                }
            }
        });
    }
}
