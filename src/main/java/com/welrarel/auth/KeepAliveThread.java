/*
 * Performs one keep-alive send: passes the manager's prebuilt packet to the engine transport, then
 * exits.
 */
package com.welrarel.auth;

final class KeepAliveThread extends Thread {

    final KeepAliveManager manager;

    KeepAliveThread(KeepAliveManager keepAliveManager) {
        manager = keepAliveManager;
    }

    @Override
    public final void run() {
        {
            manager.engine.getTransport().send(manager.keepAlivePacket);
        }
    }
}
