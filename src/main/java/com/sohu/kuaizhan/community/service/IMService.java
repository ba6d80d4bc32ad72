/*
 * Keeps the signed-in user's chat messages in a greenDAO database and moves them through sending,
 * uploading and status changes. getSingleton builds the single instance, which opens a database
 * named after the current account id and subscribes to the default EventBus. Events from the
 * network side (received, sent, failed, file uploaded or not, session errors) arrive through the
 * two onEvent methods and become inserts or status updates. Outgoing text goes through
 * sendMessage, which checks the session and connectivity before starting an IMSendMessageTask.
 * File messages are first uploaded by sendFile, whose result comes back as a MessageEvent before
 * the text-style send, and the query methods read a pair's messages in either direction.
 */
package com.sohu.kuaizhan.community.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.dao.DaoMaster;
import com.sohu.kuaizhan.community.dao.DaoSession;
import com.sohu.kuaizhan.community.dao.IMMessageDao;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.event.MessageEvent;
import com.sohu.kuaizhan.community.event.MessageStatusEvent;
import com.sohu.kuaizhan.community.event.SessionEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.network.IMSendMessageTask;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.util.UuidUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * IM服务,App逻辑层,消息业务处理核心,上层组件与IMNetwork间的桥梁
 *
 */
public class IMService {
    //单例对象
    public static IMService service;

    //EventBus
    private static EventBus eventBus;

    //持久化操作对象，最原始的一层
    private static SQLiteDatabase database;

    //应用程序与数据库间的顶层操作对象，使用Session操作Dao
    private static DaoMaster daoMaster;
    /**
     * Shared by every method; updateMessage, getMessages and getChatHistory call clear() on it to
     * drop cached entities, so later reads come from the table.
     */
    private static DaoSession daoSession;

    //持久化的IMMessage的Dao类
    private static IMMessageDao messageDao;


    /**
     * 提供单例实例供其他模块使用
     *
     * @return IMService实例
     */
    public static IMService getSingleton() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second instance with
        // its own database and subscription.
        if (service == null) {
            synchronized (IMService.class) {
                if (service == null) {
                    service = new IMService();
                }
            }
        }
        return service;
    }

    /**
     * 关闭IMService的工作
     */
    public static void closeIMService() {
        // Must follow getSingleton, since eventBus and database are only set by the constructor.
        // Clearing service lets the next getSingleton build a fresh instance, which reopens the
        // database for whichever account is current then.
        eventBus.unregister(service);
        database.close();
        service = null;
    }

    /**
     * 私有构造器，负责初始化
     */
    private IMService() {
        //get database to keep message
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CommunityApplication.context,
                AccountNetwork.getAccount().getUserId(), null);
        // The database name is the current account's user id, so each account keeps its own
        // message store. AccountNetwork.getAccount() must already return an account when the
        // singleton is first built.
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        messageDao = daoSession.getIMMessageDao();

        //register eventBus
        eventBus = EventBus.getDefault();
        // Priority 11 is above MessagePushService's 1, so on one posting thread this instance
        // handles a MessageEvent first and stores a received message before the notification is
        // raised.
        eventBus.register(this, 11);
        DebugLog.d("IMService-->EventBus registered");
    }

    /**
     * IMService是上层消息处理模块于底层的核心桥梁，通过EventBus接收来自IMNetwork的事件
     */
    public void onEvent(MessageEvent event) {
        // Event types without a case are ignored. EVENT_MESSAGE_SEND_FAILURE is also what sendFile
        // posts when an upload fails, so that path both stores the failure and notifies the UI.
        switch (event.getMsgEventType()) {
            case MessageEvent.EVENT_MESSAGE_RECEIVED:
                //收到了一条新的消息
                DebugLog.d("new received message event got");
                onMessage(event.getMessage());
                break;

            case MessageEvent.EVENT_MESSAGE_SEND_SUCCESS:
                //消息发送成功
                DebugLog.d("message Send success event got");
                onMessageSent(event.getMessage());
                break;
            case MessageEvent.EVENT_MESSAGE_SEND_FAILURE:
                //消息发送失败
                DebugLog.d("message Send failure event got");
                onMessageFailure(event.getMessage());
                break;

            case MessageEvent.FILE_UPLOAD_SUCCESS:
                //文件上传成功
                DebugLog.d("file upload success event got");
                IMMessage messageUpdated = event.getMessage();

                // A type 5 event comes from sendFile after the upload, with content already set to
                // the file URL. The URL is stored, so a later reSendMessage skips the upload, and the
                // text-style send goes out carrying the URL.
                updateMessage(messageUpdated);
                sendMessage(messageUpdated);
                break;
            case MessageEvent.FILE_UPLOAD_FAILURE:
                //文件上传失败
                DebugLog.d("file upload failure event got");
                IMMessage messageFailure = event.getMessage();

                // Only the stored status changes here; unlike onMessageFailure, no
                // MessageStatusEvent reaches the UI.
                updateSendStatus(messageFailure, IMMessage.MSG_STATUS_FAILED);
                break;
        }
    }

    /**
     * 重启消息，信息已经存在数据库中，这里只是重启发送,主要用于已经缓存了的比如聊天界面
     * 出现的那些发送出错的Balloon重新调用发送
     *
     * @param message 要发送的Message对象
     */
    public void reSendMessage(IMMessage message) {
        DebugLog.d("reSendMessage:" + message.getContent());
        // Three cases: text goes straight to sendMessage; a file message with empty content was
        // never uploaded, so it is uploaded first; a file message whose content is set already
        // holds the uploaded URL and is sent without uploading again.
        if (message.getType() == IMMessage.MSG_TYPE_TXT) {
            //it a text message, send it directly
            sendMessage(message);
        } else if (StringUtil.isEmpty(message.getContent())) {
            //it is a file message and is not uploaded, upload it
            sendFile(message);
        } else {
            sendMessage(message);
        }
    }

    /**
     * onMessage回调，当有新消息到来时,存储
     *
     * @param msg the new message
     */
    private void onMessage(IMMessage msg) {
        // Every received message becomes a new row, and saveMessage gives it a fresh id.
        saveMessage(msg);
        DebugLog.d("IMService:new message inserted");
    }

    /**
     * 消息发送失败时的处理
     *
     * @param msg 发送失败的消息对象
     */
    public void onMessageFailure(IMMessage msg) {
        // The stored row is updated by id, then the in-memory object gets the same status so the
        // MessageStatusEvent carries it to listeners. The message must already have been saved,
        // since updateSendStatus needs its row.
        updateSendStatus(msg, IMMessage.MSG_STATUS_FAILED);

        msg.setSendStatus(IMMessage.MSG_STATUS_FAILED);
        eventBus.post(new MessageStatusEvent(msg));

        DebugLog.d("message status update to failure");
    }

    /**
     * 消息发送成功时的处理
     *
     * @param msg 发送成功的消息对象
     */
    private void onMessageSent(IMMessage msg) {
        updateSendStatus(msg, IMMessage.MSG_STATUS_SENT);
        DebugLog.d("message status update to sent successful");
    }

    /**
     * onEvent Session Event
     *
     * @param event 事件实例
     */
    public void onEvent(SessionEvent event) {
        switch (event.getSessionEventType()) {
            case SessionEvent.EVENT_SESSION_OPENED:
                DebugLog.d("session open event got");
                onSessionOpened();
                break;

            case SessionEvent.EVENT_SESSION_PAUSED:
                DebugLog.d("session pause event got");
                onSessionPaused();
                break;

            case SessionEvent.EVENT_SESSION_RESUMED:
                // A resumed session is only logged; onSessionResumed is not called.
                DebugLog.d("session resume event got");
                break;

            case SessionEvent.EVENT_SESSION_ERROR:
                DebugLog.d("session error event got");
                onSessionError(event.getMessage());
                break;
        }
    }

    /**
     * onSessionOpened回调
     */
    private void onSessionOpened() {

    }

    /**
     * onSessionPaused回调
     */
    private void onSessionPaused() {

    }

    /**
     * onSessionResumed回调
     */
    private void onSessionResumed() {
    }

    /**
     * error处理,存入数据库
     */
    private void onSessionError(IMMessage message) {
        // The message carried by the error event is marked failed in storage only; no UI event is
        // posted.
        updateSendStatus(message, IMMessage.MSG_STATUS_FAILED);
    }

    /**
     * 用于向服务端发送消息
     *
     * @param message 发送的消息体
     */
    public void sendMessage(IMMessage message) {
        //check the session
        if (!IMNetwork.isSessionOpened()) {
            // With no open session the message is marked failed at once and a session opening is
            // requested. The message is not queued, so it goes out only if it is sent again, for
            // example through reSendMessage.
            onMessageFailure(message);
            IMNetwork.openSession();
        } else if (!checkNetworkAvailable()) {
            //由于onMessageFailure要存发送失败的状态到数据库，还要向UI层发送发送失败的消息，所以都要经过IMService
            onMessageFailure(message);

        } else {
            //fork new thread to send message
            IMSendMessageTask task = new IMSendMessageTask(message);
            task.execute();
        }
    }

    /**
     * 网络可用性的判断
     *
     * @return 是否有网络连接
     */
    private boolean checkNetworkAvailable() {
        //avoidance of network error
        ConnectivityManager manager = (ConnectivityManager) CommunityApplication.
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; a network that
        // exists but is still connecting also counts as unavailable.
        if (info == null || !info.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送文件信息，由于发送是异步的，故需要发送文件接口返回后，将发送消息的网络请求加入消息队列
     *
     * @param msg 发送的消息体
     */
    public void sendFile(final IMMessage msg) {
        try {
            //声明AVFile并上传,这里是异步线程，结果通过EventBus抛出
            final AVFile file = AVFile.withAbsoluteLocalPath(String.valueOf(System.currentTimeMillis()), msg.getLocalPath());
            file.saveInBackground(new SendFileCallBack(msg, file) {
                @Override
                public void done(AVException e) {
                    // Runs when the background save ends, and e is null on success. On failure the
                    // posted EVENT_MESSAGE_SEND_FAILURE is handled by onMessageFailure, which
                    // stores the failed status and notifies the UI.
                    if (null == e) {
                        // The URL becomes the content before posting; the type 5 path stores it,
                        // so a later reSendMessage treats the file as uploaded.
                        msg.setContent(file.getUrl());

                        //将URL为content发送出去
                        eventBus.post(new MessageEvent(msg, MessageEvent.FILE_UPLOAD_SUCCESS));
                    } else {
                        //将发送失败的信息抛到EventBus
                        eventBus.post(new MessageEvent(msg, MessageEvent.EVENT_MESSAGE_SEND_FAILURE));
                    }
                }
            });
        } catch (Exception e) {
            // When the upload cannot start, no event is posted, so the message's stored status
            // stays as it was.
            DebugLog.d("FileNotFound");
            e.printStackTrace();
        }
    }

    public String getMessageKey(IMMessage message) {
        // Returns the primary key greenDAO reads from the entity, which saveMessage sets to the
        // generated id.
        return messageDao.getKey(message);
    }

    /**
     * 保存单条信息
     *
     * @param message 信息实体
     */
    public void saveMessage(IMMessage message) {
        DebugLog.d("MessageSaved:" + message.getContent());
        // Any id already on the object is replaced. The caller's object then holds the key that
        // updateSendStatus, updateReadStatus and updateMessage later look up.
        message.setId(UuidUtils.myUUID());
        messageDao.insert(message);
    }

    /**
     * 获取所有通话对象
     *
     * @return users
     */
    public List<String> getConversations() {
        // Collects each distinct user id found as sender or receiver, in first-seen order, then
        // drops the account's own id. Example: rows me→A, B→me, A→me give [A, me, B] and then [A,
        // B]. Since duplicates are kept out, the single remove takes out the own id completely.
        List<IMMessage> messageList = messageDao.loadAll();
        List<String> userIds = new ArrayList<>();

        for (final IMMessage message : messageList) {
            if (!userIds.contains(message.getReceiverId())) {
                userIds.add(message.getReceiverId());
            }

            if (!userIds.contains(message.getSenderId())) {
                userIds.add(message.getSenderId());
            }
        }

        //remove me
        userIds.remove(AccountNetwork.getAccount().getUserId());

        return userIds;
    }

    /**
     * 更新信息
     *
     * @param message 新的信息实体，需要存有数据库主键id
     */
    public void updateMessage(IMMessage message) {
        daoSession.clear();
        messageDao.update(message);
    }

    /**
     * 删除对话
     *
     * @param self  我的USER ID
     * @param other 在删除会话的那个用户的userID
     */
    public void removeConservation(String self, String other) {
        // Matches both directions between the two ids. Each matched row is deleted one at a time,
        // and a pair with no messages deletes nothing.
        QueryBuilder<IMMessage> queryBuilder = messageDao.queryBuilder();
        queryBuilder.where(
                queryBuilder.or(
                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(other), IMMessageDao
                                        .Properties.SenderId.eq(self)),

                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(self), IMMessageDao
                                        .Properties.SenderId.eq(other))
                )
        );
        List<IMMessage> messageList = queryBuilder.list();

        for (final IMMessage message : messageList) {
            messageDao.delete(message);
        }
    }

    /**
     * 是否有新的未读消息
     *
     * @return 是否有新的消息
     */
    public Boolean haveNewMessage() {
        // Scans every stored message and stops at the first unread one; an empty table gives
        // false.
        Boolean has = false;
        List<IMMessage> messageList = messageDao.loadAll();

        for (final IMMessage message : messageList) {
            if (message.getReadStatus() == IMMessage.MSG_STATUS_UNREAD) {
                has = true;
                break;
            }
        }

        return has;
    }


    /**
     * 获取某个会话最后一次交流的消息
     *
     * @param self  我的user ID
     * @param other 另一个用户的user ID
     * @return The last message
     */
    public IMMessage getLastMessage(String self, String other) {
        // Same two-way match as removeConservation. The query sets no order, so the result is the
        // final row in whatever order the database returns them, and null when the pair has no
        // messages.
        QueryBuilder<IMMessage> queryBuilder = messageDao.queryBuilder();
        queryBuilder.where(
                queryBuilder.or(
                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(other), IMMessageDao
                                        .Properties.SenderId.eq(self)),
                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(self), IMMessageDao
                                        .Properties.SenderId.eq(other))
                )
        );

        List<IMMessage> messageList = queryBuilder.list();
        if (messageList.isEmpty()) {
            return null;
        }
        return messageList.get(messageList.size() - 1);
    }


    /**
     * 更新message的发送状态
     *
     * @param message    信息实体
     * @param sendStatus 发送状态
     */
    public void updateSendStatus(IMMessage message, int sendStatus) {
        // Reloads the row by id and writes it back with the new send status. load gives null for
        // an id with no row, and the next line then throws NullPointerException.
        IMMessage messageTmp = messageDao.load(message.getId());
        messageTmp.setSendStatus(sendStatus);
        messageDao.update(messageTmp);
    }

    /**
     * 更新message的已读信息
     *
     * @param message    信息实体
     * @param readStatus 已读状态
     */
    public void updateReadStatus(IMMessage message, int readStatus) {
        // Same reload-and-write pattern as updateSendStatus, applied to the read flag.
        IMMessage messageTmp = messageDao.load(message.getId());
        messageTmp.setReadStatus(readStatus);
        messageDao.update(messageTmp);
    }

    /**
     * 将未读消息置为已读
     *
     * @param selfId  自己的id
     * @param otherId 对方的id
     */
    public void updateUnreadMessage(String selfId, String otherId) {

        QueryBuilder<IMMessage> queryBuilder = messageDao.queryBuilder();

        // Only messages sent by otherId to selfId match, so the user's own outgoing messages keep
        // their read status.
        queryBuilder.where(
                queryBuilder.and(IMMessageDao.Properties.ReceiverId.eq(selfId), IMMessageDao
                        .Properties.SenderId.eq(otherId)));

        List<IMMessage> list = queryBuilder.list();

        for (IMMessage message : list) {
            if (message.getReadStatus() == IMMessage.MSG_STATUS_UNREAD) {
                message.setReadStatus(IMMessage.MSG_STATUS_READ);
                // Each changed message is written separately through updateMessage, which clears
                // the session cache on every call.
                updateMessage(message);
            }
        }

    }

    /**
     * 取得两个用户间的聊天记录，分页取，越新的消息排的越靠前
     *
     * @param self   我的USER ID
     * @param other  另一个用户的USER ID
     * @param offset 偏移
     * @param limit  需要的数据
     * @return message chain
     */
    public List<IMMessage> getMessages(String self, String other, int offset, int limit) {
        //清楚缓存中的Message，保证获取最新的记录
        daoSession.clear();

        QueryBuilder<IMMessage> queryBuilder = messageDao.queryBuilder();
        queryBuilder.where(
                queryBuilder.or(
                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(other), IMMessageDao
                                        .Properties.SenderId.eq(self)),

                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(self), IMMessageDao
                                        .Properties.SenderId.eq(other))
                )
        ).orderDesc(IMMessageDao.Properties.CreateTime).offset(offset).limit(limit);

        return queryBuilder.list();
    }

    /**
     * 取得两个用户间的全部聊天记录，越新的消息排的越靠后
     *
     * @param self  我的USER ID
     * @param other 另一个用户的USER ID
     * @return message chain
     */
    public List<IMMessage> getChatHistory(String self, String other) {
        //清楚缓存中的Message，保证获取最新的记录
        daoSession.clear();
        QueryBuilder<IMMessage> queryBuilder = messageDao.queryBuilder();
        queryBuilder.where(
                queryBuilder.or(
                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(other), IMMessageDao
                                        .Properties.SenderId.eq(self)),

                        queryBuilder.and(
                                IMMessageDao.Properties.ReceiverId.eq(self), IMMessageDao
                                        .Properties.SenderId.eq(other))
                )
        ).orderAsc(IMMessageDao.Properties.CreateTime);

        return queryBuilder.list();
    }

    /**
     * 取出所有的消息
     *
     * @return messages
     */
    public List<IMMessage> getAllMessage() {
        // Every stored row for the account, with no filter and no order.
        return messageDao.loadAll();
    }

    /**
     * Save callback that keeps the message and file it was made for. Its own done does nothing, so
     * sendFile overrides done. As an inner class, each instance holds a reference to its
     * IMService.
     */
    public abstract class SendFileCallBack extends SaveCallback {
        IMMessage message;
        AVFile file;

        public SendFileCallBack(IMMessage msg, AVFile file) {
            super();
            this.message = msg;
            this.file = file;
        }

        @Override
        public void done(AVException e) {

        }
    }
}
