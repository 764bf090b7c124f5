package com.welrarel.transport;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.platform.LoopWorker;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class SipSendWorker extends LoopWorker {
    final SessionBase session;

    SipSendWorker(SessionBase sb) {
        this.session = sb;
    }

    @Override
    public final void runLoop() {
        Thread.currentThread().setName("sip sender Worker");
        while(!this.stopped){
            // This waits on its own monitor with no timeout, so a producer must call notify on
            // this object after queueing, or the packet waits for the next wake-up.
            if(this.queueSize()<=0){
                synchronized (this) {
                    try{
                        this.wait();
                    }catch(Exception e){}
                }
            }
            if(this.queueSize()>0){
                byte[] pkt=(byte[])this.poll();

                InetAddress remoteIp;
                try {
                    // The host is resolved again for every packet, so a change to remoteHost
                    // applies from the next send.
                    remoteIp = InetAddress.getByName(this.session.remoteHost);
                } catch (UnknownHostException ex){
                    // A failed lookup ends runLoop entirely, not just this packet, so the worker
                    // sends nothing more.
                    return;
                } catch (Exception ex) {
                    return;
                }

                DatagramPacket outpacket = new DatagramPacket( pkt, pkt.length, remoteIp, this.session.remotePort );

                // Send failures are swallowed, so a lost packet leaves no trace here.
                try {
                    // dualSocket routes through the rotating transport. Otherwise the native audio
                    // layer sends the raw bytes and outpacket goes unused.
                    if(this.session.dualSocket){
                        this.session.transport.send(outpacket);
                    }else{
                        this.session.audio.sendUdp(this.session.nativeHandle,
                                pkt,
                                pkt.length,
                                this.session.remoteHost,
                                this.session.remotePort);
                    }
                }catch (Exception ex) {
                }
            }
        }
    }

}
