// Stand-in for the AVOS Cloud IM session (com.avos.avoscloud.Session); SessionManager is the
// session of one peer id.
package com.avos.avoscloud;

public interface Session {
    String getSelfPeerId();
}
