/*
 * Receives callbacks from the AVOS Cloud IM session and turns message traffic into MessageEvents
 * on the default EventBus. For received, sent and failed messages it parses the payload JSON into
 * an IMMessage. It then fills in delivery status, timestamp, read state and peer ids from the
 * AVMessage envelope before posting. Errors post a SessionEvent and then close the session through
 * IMNetwork. The session-lifecycle and online-status callbacks only log, and the peer-watch and
 * delivered callbacks do nothing.
 */
package com.sohu.kuaizhan.community.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.avos.avoscloud.AVMessage;
import com.avos.avoscloud.AVMessageReceiver;
import com.avos.avoscloud.Session;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.event.MessageEvent;
import com.sohu.kuaizhan.community.event.SessionEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class MessageReceiver extends AVMessageReceiver {
    /**
     * One bus shared by all receiver instances; every event below is posted through it.
     */
    private static EventBus eventBus = EventBus.getDefault();

    @Override
    public void onSessionOpen(Context context, Session session) {
        DebugLog.d("MessageReceiver:onSessionOpen");
    }

    @Override
    public void onSessionPaused(Context context, Session session) {
        DebugLog.d("MessageReceiver:onSessionPaused");
    }

    @Override
    public void onSessionResumed(Context context, Session session) {
        DebugLog.d("MessageReceiver:onSessionResumed");
    }

    @Override
    public void onPeersWatched(Context context, Session session, List<String> list) {

    }

    @Override
    public void onPeersUnwatched(Context context, Session session, List<String> list) {

    }

    //接受消息
    @Override
    public void onMessage(Context context, Session session, AVMessage message) {
        DebugLog.d("MessageReceiver:onMessage");
        // The payload holds the message body as JSON. Envelope values (time, peers, status) are
        // set afterwards, overwriting any same-named values parsed from the JSON.
        String jsonString = message.getMessage();
        IMMessage imMessage = JSON.parseObject(jsonString, IMMessage.class);
        DebugLog.d("" + imMessage.toString());

        // An incoming message is stored as sent and unread, and its receiver is always the current
        // account.
        imMessage.setSendStatus(IMMessage.MSG_STATUS_SENT);
        imMessage.setCreateTime(new Date(message.getTimestamp()));
        imMessage.setReadStatus(IMMessage.MSG_STATUS_UNREAD);
        imMessage.setSenderId(message.getFromPeerId());
        // Requires a signed-in account: getAccount() is dereferenced here and again in the check
        // below.
        imMessage.setReceiverId(AccountNetwork.getAccount().getUserId());

        //自己发的消息不处理
        if (!imMessage.getSenderId().equals(AccountNetwork.getAccount().getUserId()))
            //更新状态
            eventBus.post(new MessageEvent(imMessage, MessageEvent.EVENT_MESSAGE_RECEIVED));
    }

    @Override
    public void onMessageSent(Context context, Session session, AVMessage message) {
        DebugLog.d("MessageReceiver:onMessageSent");

        String jsonString = message.getMessage();
        IMMessage imMessage = JSON.parseObject(jsonString, IMMessage.class);
        imMessage.setSendStatus(IMMessage.MSG_STATUS_SENT);
        imMessage.setCreateTime(new Date(message.getTimestamp()));
        // A message this device sent counts as read.
        imMessage.setReadStatus(IMMessage.MSG_STATUS_READ);
        imMessage.setSenderId(message.getFromPeerId());
        // Only the first recipient is kept, so the peer list must hold at least one id or get(0)
        // throws.
        imMessage.setReceiverId(message.getToPeerIds().get(0));
        //更新状态
        eventBus.post(new MessageEvent(imMessage, MessageEvent.EVENT_MESSAGE_SEND_SUCCESS));
    }

    @Override
    public void onMessageDelivered(Context context, Session session, AVMessage message) {

    }

    @Override
    public void onMessageFailure(Context context, Session session, AVMessage message) {


        String jsonString = message.getMessage();
        IMMessage imMessage = JSON.parseObject(jsonString, IMMessage.class);
        // Same fields as onMessageSent except the failed status, so subscribers can tell the two
        // apart by status as well as by event code.
        imMessage.setSendStatus(IMMessage.MSG_STATUS_FAILED);
        imMessage.setCreateTime(new Date(message.getTimestamp()));
        imMessage.setReadStatus(IMMessage.MSG_STATUS_READ);
        imMessage.setSenderId(message.getFromPeerId());
        imMessage.setReceiverId(message.getToPeerIds().get(0));
        //更新状态
        eventBus.post(new MessageEvent(imMessage, MessageEvent.EVENT_MESSAGE_SEND_FAILURE));
        DebugLog.d("MessageReceiver:onMessageFailure");
    }

    @Override
    public void onStatusOnline(Context context, Session session, List<String> list) {
        DebugLog.d("MessageReceiver:onStatusOnline");

    }

    @Override
    public void onStatusOffline(Context context, Session session, List<String> list) {
        DebugLog.d("MessageReceiver:onStatusOffline");

    }

    @Override
    public void onError(Context context, Session session, Throwable throwable) {
        //致命错误,关闭Session，发送消息
        throwable.printStackTrace();
        DebugLog.d("IMMessageReceiver:onError");
        // The throwable's message is parsed as IMMessage JSON and carried in the SessionEvent with
        // code 8. Any other text, such as a network exception's, leaves the message null.
        String msgString = throwable.getMessage();
        IMMessage errorMessage = null;
        try {
            errorMessage = JSON.parseObject(msgString, IMMessage.class);
        } catch (JSONException e) {
            // not IMMessage JSON: the event goes out without a message
        }

        // Subscribers get the event before the session is closed on the next line.
        eventBus.post(new SessionEvent(session, SessionEvent.EVENT_SESSION_ERROR, errorMessage));
        //关闭Session
        IMNetwork.closeSession();
    }
}
