/*
 * On each connectivity broadcast, opens the IM session through IMNetwork when the active network
 * is connected and closes it otherwise.
 */
package com.sohu.kuaizhan.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.network.IMNetwork;

public class NetworkStateListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.d("NetworkStateListener:Network changed");
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, and that counts as disconnected.
        boolean isConnected=((mobNetInfo != null) && (mobNetInfo.isConnected()));
        if (isConnected) {
            // Runs on every connected broadcast, so openSession may be called again after an
            // earlier open.
            IMNetwork.openSession();
        } else {
            IMNetwork.closeSession();
        }
    }
}
