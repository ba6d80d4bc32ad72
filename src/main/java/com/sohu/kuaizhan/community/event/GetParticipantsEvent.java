/*
 * Carries a list of User objects as participants; the public field keeps the exact list passed in,
 * so callers share it.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.User;

import java.util.List;

/**
 * Function: 拉取的活动参加人列表
 */
public class GetParticipantsEvent {
    public List<User> participantsList;
    public GetParticipantsEvent(List<User> participantsList) {
        super();

        this.participantsList = participantsList;
    }
}
