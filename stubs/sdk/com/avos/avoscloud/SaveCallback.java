// Stand-in for the AVOS Cloud SDK callback (com.avos.avoscloud.SaveCallback).
package com.avos.avoscloud;

/** done(null) on success, done(exception) on failure; called on the main thread. */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}
