/*
 * Registers subscribers on the default EventBus while skipping ones already registered, and lazily
 * creates a separate bus for comment events.
 */
package com.sohu.kuaizhan.community.util;

import de.greenrobot.event.EventBus;

public class EventUtils {

    public static EventBus mCommentEventBus;
    public static void register(final Object subscriber) {
        if(!EventBus.getDefault().isRegistered(subscriber)){
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * The method is synchronized, so concurrent first calls create a single bus.
     */
    public static synchronized EventBus getCommentEventBus() {
        if(mCommentEventBus == null){
            mCommentEventBus = new EventBus();
        }
        return mCommentEventBus;
    }
}
