/*
 * Carries one Topic as a campaign in a public field set by the constructor.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Topic;

/**
 * Function: 活动进度更新事件
 */
public class GetCampaignEvent {
    public Topic campaign;

    public GetCampaignEvent(Topic campaign) {
        this.campaign = campaign;
    }
}
