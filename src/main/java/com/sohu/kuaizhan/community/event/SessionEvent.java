/*
 * Pairs a Session with an event type code and an optional IMMessage, all fixed at construction and
 * read back through getters.
 */
package com.sohu.kuaizhan.community.event;

import com.avos.avoscloud.Session;
import com.sohu.kuaizhan.community.entity.IMMessage;

public class SessionEvent {
    /**
     * Codes 5 and 6 equal MessageEvent's upload codes, so interpret a session type only against
     * the four constants here.
     */
    public static final int EVENT_SESSION_OPENED = 5;//会话打开
    public static final int EVENT_SESSION_PAUSED = 6;//会话中断
    public static final int EVENT_SESSION_RESUMED = 7;//会话恢复
    public static final int EVENT_SESSION_ERROR = 8;//会话异常
    private IMMessage message;
    private Session session;
    private int eventSessionType;

    /**
     * Arguments come in the order session, type, message, which differs from the order of the
     * fields.
     */
    public SessionEvent(Session session, int type, IMMessage message) {
        super();
        this.message = message;
        this.session = session;
        this.eventSessionType = type;
    }

    public int getSessionEventType() {
        return this.eventSessionType;
    }
    public Session getSession() {
        return this.session;
    }

    public IMMessage getMessage() {
        return this.message;
    }
}
