package com.welrarel.transport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Reads datagrams from one rotating socket and forwards them to the sender's sink until that
 * socket is closed.
 */
public final class SocketReceiveTask implements Runnable {
    final RotatingSocketSender sender;
    private DatagramSocket socket;

    public SocketReceiveTask(RotatingSocketSender sender, DatagramSocket soc){
        this.sender = sender;
        this.socket = soc;
    }

    @Override
    public final void run() {
        // One 4096-byte buffer serves every receive, so the sink must use or copy the data before
        // deliver returns; longer datagrams are cut.
        byte[] tmp = new byte[4096];
        while(this.socket != null){
            if(this.socket.isClosed())
                break;
            DatagramPacket pkt = new DatagramPacket(tmp,tmp.length);
            try{
                // Closing the socket makes the blocking receive throw; that is swallowed and the
                // isClosed check ends the loop.
                this.socket.receive(pkt);
                if(this.sender.sink != null){
                    this.sender.sink.deliver(pkt);
                }
            }catch(Exception ex){
            }
        }
    }

}
