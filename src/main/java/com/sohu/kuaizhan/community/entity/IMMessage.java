/*
 * Holds one chat message: sender and receiver ids and names, a numeric type, creation time,
 * content, send and read status codes and a local path. Integer constants give the codes used for
 * type, send status and read status. fastjson fills the fields from JSON through the @JSONField
 * names on the setters. toJson builds a much smaller object carrying only id, type and content.
 */
package com.sohu.kuaizhan.community.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.HashMap;

public class IMMessage {

    // type
    public static final int MSG_TYPE_TXT = 1;
    public static final int MSG_TYPE_IMAGE = 2;
    public static final int MSG_TYPE_AUDIO = 3;
    public static final int MSG_TYPE_VIDEO = 4;
    public static final int MSG_TYPE_LOCATION = 5;
    public static final int MSG_TYPE_FILE = 6;
    // sendStatus
    public static final int MSG_STATUS_SENDING = 5;
    /**
     * Send-status codes run from 5 to 7 and read-status codes are 8 and 9, so those two sets never
     * collide. However, 5 and 6 also equal MSG_TYPE_LOCATION and MSG_TYPE_FILE, so compare a code
     * only against constants meant for the same field.
     */
    public static final int MSG_STATUS_SENT = 6;
    public static final int MSG_STATUS_FAILED = 7;
    // readStatus
    public static final int MSG_STATUS_READ = 8;
    public static final int MSG_STATUS_UNREAD = 9;



// for JSONField
    private static final String ID = "id";

    private static final String SENDER_NAME = "senderName";

    private static final String RECEIVER_NAME = "receiverName";

    /**
     * 发送用户ID
     */
    private static final String SENDER_ID = "senderId";
    /**
     * 接收用户ID
     */
    private static final String RECEIVER_ID = "receiverId";

    private static final String TYPE = "type";

    private static final String CREATE_TIME = "createTime";

    private static final String CONTENT = "content";

    private static final String SEND_STATUS = "sendStatus";

    private static final String READ_STATUS = "readStatus";

    private static final String LOCAL_PATH = "localPath";


    private String id;

    private String senderName;

    private String receiverName;
    /**
     * 发送用户ID
     */
    private String senderId;
    /**
     * 接收用户ID
     */
    private String receiverId;

    /**
     * type is a primitive, so an unset message has type 0, which matches none of the MSG_TYPE
     * constants.
     */
    private int type;

    private Date createTime;

    private String content;

    /**
     * Unlike type, this can be null, and null equals no MSG_STATUS constant; readStatus works the
     * same way.
     */
    private Integer sendStatus;

    private Integer readStatus;

    private String localPath;

    // 对ORM框架做了特殊处理
    public IMMessage() {
        /* DON'T DELETE THIS */
    }


    // 对ORM框架做了特殊处理
    public IMMessage(String id) {
        this.id = id;
    }

    // 对ORM框架做了特殊处理
    public IMMessage(String id,
                     String senderName,
                     String receiverName,
                     String senderId,
                     String receiverId,
                     int type,
                     Date createTime,
                     String content,
                     Integer sendStatus,
                     Integer readStatus,
                     String localPath) {
        // Parameters are assigned one to one in the order they are declared. Reordering them would
        // silently swap same-typed fields such as the names and ids.
        this.id = id;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.createTime = createTime;
        this.content = content;

        this.sendStatus = sendStatus;
        this.readStatus = readStatus;
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    /**
     * The annotation sits on the setter, so it names the key read when parsing. The default getter
     * names already produce the same keys, so output matches input.
     */
    @JSONField(name = ID)
    public void setId(String id) {
        this.id = id;
    }

    public String getSenderName() {
        return senderName;
    }

    @JSONField(name = SENDER_NAME)
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    @JSONField(name = RECEIVER_NAME)
    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderId() {
        return senderId;
    }

    @JSONField(name = SENDER_ID)
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    @JSONField(name = RECEIVER_ID)
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getType() {
        return type;
    }

    @JSONField(name = TYPE)
    public void setType(int type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @JSONField(name = CREATE_TIME)
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }


    public String getContent() {
        return content;
    }

    @JSONField(name = CONTENT)
    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    @JSONField(name = SEND_STATUS)
    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    @JSONField(name = READ_STATUS)
    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    @JSONField(name = LOCAL_PATH)
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    /**
     * Only id, type and content go into the map, so user ids, names, times, statuses and localPath
     * never appear in this JSON. fastjson omits null map values by default. For example, id "m1",
     * type 1 and null content give a two-key object such as {"type":1,"id":"m1"}, with key order
     * following the HashMap.
     */
    public String toJson() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(ID, id);
        map.put(TYPE, type);
        map.put(CONTENT, content);
        return JSON.toJSONString(map);
    }
}
