// Stand-in for the AVOS Cloud installation (com.avos.avoscloud.AVInstallation): one per process,
// keeps the channels it was saved with, sends nothing.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVInstallation {
    private static final AVInstallation current = new AVInstallation();
    /** Channels subscribed when saveInBackground was last called; null before. */
    public List<String> savedChannels;

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    public void saveInBackground() {
        synchronized (PushService.class) {
            savedChannels = new ArrayList<>(PushService.channels.keySet());
        }
    }
}
