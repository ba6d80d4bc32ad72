/*
 * Sends one IMMessage off the main thread as JSON, through the SessionManager of its sender, to a
 * single receiver. No outcome is passed back; onPostExecute only logs completion.
 */
package com.sohu.kuaizhan.community.network;

import android.os.AsyncTask;

import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.SessionManager;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.entity.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class IMSendMessageTask extends AsyncTask<Void, Void, Void> {
    private String json;
    private IMMessage message;
    private SessionManager session;
    List<String> ids;

    public IMSendMessageTask(IMMessage message) {
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Serialization runs on the background thread along with the send.
        json = message.toJson();
        ids = new ArrayList<>();
        ids.clear();
        String selfId = message.getSenderId();
        // The session is looked up by sender id, the same key IMNetwork uses when it opens one.
        session = SessionManager.getInstance(selfId);
        AVMessage avMessage = new AVMessage();
        avMessage.setMessage(json);
        avMessage.setFromPeerId(message.getSenderId());
        // Exactly one recipient: the list is fresh and holds only the receiver id.
        ids.add(message.getReceiverId());
        avMessage.setToPeerIds(ids);
        session.sendMessage(avMessage);
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        DebugLog.d("MessageReceiver:Text Message Send Task completes");
    }
}
