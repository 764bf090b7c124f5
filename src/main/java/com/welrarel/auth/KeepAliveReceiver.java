/*
 * Turns each VPN_PING alarm broadcast into one keep-alive send, holding the manager's wake lock
 * while startKeepAlive runs.
 */
package com.welrarel.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class KeepAliveReceiver extends BroadcastReceiver {

    final KeepAliveManager manager;

    KeepAliveReceiver(KeepAliveManager keepAliveManager) {
        manager = keepAliveManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Only the VPN_PING action triggers a send; the lock is released as soon as the thread
        // starts, not when the send finishes.
        if (intent.getAction().equals(com.welrarel.platform.BroadcastActions.VPN_PING)) {
            manager.wakeLock.acquire();

            try {
                manager.startKeepAlive();
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.wakeLock.release();
        }
    }
}
