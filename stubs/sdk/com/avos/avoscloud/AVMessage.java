// Stand-in for the AVOS Cloud IM message (com.avos.avoscloud.AVMessage).
package com.avos.avoscloud;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The message text (the app puts JSON in it), sender, receivers and the time it was sent. */
public class AVMessage {
    private String message;
    private String fromPeerId;
    private List<String> toPeerIds;
    long timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromPeerId() {
        return fromPeerId;
    }

    public void setFromPeerId(String fromPeerId) {
        this.fromPeerId = fromPeerId;
    }

    public List<String> getToPeerIds() {
        return toPeerIds;
    }

    public void setToPeerIds(List<String> toPeerIds) {
        this.toPeerIds = toPeerIds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // 回调 Intent 里携带消息的字段
    void putInto(Intent intent) {
        intent.putExtra("message", message);
        intent.putExtra("fromPeerId", fromPeerId);
        intent.putStringArrayListExtra("toPeerIds", toPeerIds == null ? null : new ArrayList<>(toPeerIds));
        intent.putExtra("timestamp", timestamp);
    }

    static AVMessage from(Intent intent) {
        AVMessage m = new AVMessage();
        m.message = intent.getStringExtra("message");
        m.fromPeerId = intent.getStringExtra("fromPeerId");
        m.toPeerIds = intent.getStringArrayListExtra("toPeerIds");
        m.timestamp = intent.getLongExtra("timestamp", 0);
        return m;
    }
}
