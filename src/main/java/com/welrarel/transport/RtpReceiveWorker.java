package com.welrarel.transport;

import com.welrarel.platform.LoopWorker;

/**
 * Hands queued RTP packets to the session listener on this thread.
 */
final class RtpReceiveWorker extends LoopWorker {
    final SessionBase session;

    RtpReceiveWorker(SessionBase sb) {
        this.session = sb;
    }

    @Override
    public final void runLoop() {
        Thread.currentThread().setName("rtp Worker");
        while (!this.stopped) {
            // Same idle pattern as the SIP receiver: a 30-minute sleep that only an interrupt ends
            // early.
            if (this.queueSize() <= 0) {
                try {
                    Thread.sleep(1800000L);
                } catch (InterruptedException ex) {
                }
            }
            if (this.queueSize() > 0) {
                byte[] pkt=(byte[])this.poll();
                // Packets are dropped while no listener is set, and null entries are skipped.
                if(this.session.listener != null && pkt != null)
                    this.session.listener.handleBytes(pkt, pkt.length);

            }
        }

    }

}
