/*
 * Carries text input with its attachment URLs and a source code saying which topic or comment list
 * produced it.
 */
package com.sohu.kuaizhan.community.event;

import java.util.List;

public class InputEvent {
    public String inputString;
    public List<String> attachmentUrls;
    public static final int INPUT_EVENT_FROM_TOPIC_LIST = 1202;
    public static final int INPUT_EVENT_FROM_COMMENT_LIST = 1204;
    public static final int INPUT_EVENT_FROM_PIC_SHOW_COMMENT_LIST = 1205;
    public static final int INPUT_EVENT_FROM_CAMPAIGN_COMMENT_LIST = 1206;
    /**
     * Set only through the constructor; compare it against the INPUT_EVENT_FROM constants, which
     * are 1202 and 1204 to 1206.
     */
    public int inputEventSource;

    public InputEvent(String inputString,List<String> attachmentUrls, int inputEventSource) {
        super();
        this.inputString = inputString;
        this.attachmentUrls = attachmentUrls;
        this.inputEventSource = inputEventSource;
    }
}
