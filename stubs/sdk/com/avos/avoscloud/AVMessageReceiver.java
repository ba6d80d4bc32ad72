// Stand-in for the AVOS Cloud IM callback receiver (com.avos.avoscloud.AVMessageReceiver).
package com.avos.avoscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Gets the session callbacks of SessionManager as Intents with action ACTION (by broadcast, or
 * directly for a session given a receiver with SessionManager.setMessageReceiver) and calls the
 * matching callback. Other actions are ignored.
 */
public abstract class AVMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.avoscloud.session.action";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PEER_ID = "peerId";
    static final int SESSION_OPEN = 1;
    static final int MESSAGE = 2;
    static final int MESSAGE_SENT = 3;
    static final int MESSAGE_FAILURE = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        Session session = SessionManager.getInstance(intent.getStringExtra(EXTRA_PEER_ID));
        // Only these four types are ever dispatched, so onSessionPaused, onSessionResumed,
        // onPeersWatched, onPeersUnwatched, onMessageDelivered, onStatusOnline, onStatusOffline
        // and onError are never called by this stub. Unknown or missing types are dropped without
        // a callback.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case SESSION_OPEN:
                onSessionOpen(context, session);
                break;
            case MESSAGE:
                onMessage(context, session, AVMessage.from(intent));
                break;
            case MESSAGE_SENT:
                onMessageSent(context, session, AVMessage.from(intent));
                break;
            case MESSAGE_FAILURE:
                onMessageFailure(context, session, AVMessage.from(intent));
                break;
        }
    }

    public abstract void onSessionOpen(Context context, Session session);

    public abstract void onSessionPaused(Context context, Session session);

    public abstract void onSessionResumed(Context context, Session session);

    public abstract void onPeersWatched(Context context, Session session, List<String> peerIds);

    public abstract void onPeersUnwatched(Context context, Session session, List<String> peerIds);

    public abstract void onMessage(Context context, Session session, AVMessage message);

    public abstract void onMessageSent(Context context, Session session, AVMessage message);

    public abstract void onMessageDelivered(Context context, Session session, AVMessage message);

    public abstract void onMessageFailure(Context context, Session session, AVMessage message);

    public abstract void onStatusOnline(Context context, Session session, List<String> peerIds);

    public abstract void onStatusOffline(Context context, Session session, List<String> peerIds);

    public abstract void onError(Context context, Session session, Throwable throwable);
}
