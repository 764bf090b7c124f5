package com.welrarel.transport;

import com.welrarel.platform.LoopWorker;
import com.welrarel.platform.SipMessage;

/**
 * Drains queued SIP datagrams on this thread and hands each to the session listener as a request,
 * a valid response, or raw text.
 */
final class SipReceiveWorker extends LoopWorker {
    final SessionBase session;
    
    SipReceiveWorker(SessionBase sb) {
        this.session = sb;
    }

    @Override
    public final void runLoop() {
        Thread.currentThread().setName("Sip Worker");
        while (!this.stopped) {
            if (this.queueSize() <= 0) {
                try {
                    // Idle wait of 30 minutes that only an interrupt cuts short; the interrupt is
                    // swallowed and the loop rechecks the queue.
                    Thread.sleep(1800000L);
                } catch (InterruptedException ex) {
                }
            }
            if (this.queueSize() > 0) {
                byte[] pkt=(byte[])this.poll();

                SipMessage sMsg = new SipMessage(pkt, pkt.length);
                // A message polled while no listener is set is dropped, not requeued.
                if(this.session.listener == null)
                    continue;
                if(sMsg.isRequest()){
                    this.session.listener.handleRequest(sMsg);
                    continue;
                }
                if(sMsg.isValid())
                    this.session.listener.handleResponse(sMsg);
                else
                    this.session.listener.handleText(new String(pkt));
            }
        }

    }
}
