package com.welrarel.transport;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.auth.KeepAliveManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends through one of 32 sockets and opens a fresh one each time sentCount wraps to 0, so each
 * batch leaves from a new local port.
 */
public final class RotatingSocketSender extends AbstractTransport {
    private DatagramSocket[] sockets = new DatagramSocket[32];

    public RotatingSocketSender(PacketSink sink,
                                int clientId,
                                int serverId,
                                int maxSocketCount) {
        super(sink, clientId, serverId, maxSocketCount);
        for(int i=0;i<32;i++)
            this.sockets[i] = null;
    }

    @Override
    public final void send(DatagramPacket pkt) {
        if(this.sentCount == 0) {
            // The index advances first, so the slot used 32 batches ago is closed and replaced;
            // its receive task sees the closed socket and exits.
            this.currentIndex = (this.currentIndex + 1) % 32;
            try {
                int socId = this.currentIndex;
                if(this.sockets[this.currentIndex] != null){
                    if(!this.sockets[this.currentIndex].isClosed()){
                        this.sockets[this.currentIndex].close();
                        this.sockets[this.currentIndex] = null;
                    }
                }

                try {
                    // If creation fails the slot stays null, and the send below throws and is only
                    // printed.
                    this.sockets[this.currentIndex] = new DatagramSocket();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                this.tasks[this.currentIndex] = executor.submit(new SocketReceiveTask(this,this.sockets[this.currentIndex]));
                // Without port rotation, the session key goes twice to the reconnector's host
                // before any payload on this socket, and both count toward the 100-packet batch.
                if(!WelrarelApplication.portRotation){
                    try {
                        byte[] buffer = KeepAliveManager.getSessionKey();
                        InetAddress vpnAddress = InetAddress.getByName(SocketReconnector.getHost());
                        DatagramPacket sPacket = new DatagramPacket(buffer, buffer.length,
                                vpnAddress, SocketReconnector.getPort());
                        this.sockets[this.currentIndex].send(sPacket);
                        this.sockets[this.currentIndex].send(sPacket);
                        this.sentCount += 2;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(WelrarelApplication.portRotation){
            // 4-byte header: server and client ids XORed with the first payload bytes
            byte[] buffer = new byte[pkt.getLength() + 4];
            // The payload must be at least 4 bytes, or reading buffer[7] throws.
            System.arraycopy(pkt.getData(),0,buffer, 4,pkt.getLength());
            int udp1,udp2;
            // Example: serverId 4660 gives 18 and 52, its high and low bytes; ids above 65535 do
            // not fit these two bytes.
            udp1 = (int)this.serverId / 256;
            udp2 = (int)this.serverId % 256;
            buffer[0] = (byte)(udp1 ^ buffer[4]);
            buffer[1] = (byte)(udp2 ^ buffer[5]);
            udp1 = (int)this.clientId / 256;
            udp2 = (int)this.clientId % 256;
            buffer[2] = (byte)(udp1 ^ buffer[6]);
            buffer[3] = (byte)(udp2 ^ buffer[7]);
            pkt.setData(buffer);
            // Rotated packets go to ports[0] through ports[9] in turn, since sentCount resets at
            // 10.
            pkt.setPort(this.ports[this.sentCount++]);
        }else{
            this.sentCount++;
        }
        try{
            this.sockets[this.currentIndex].send(pkt);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(WelrarelApplication.portRotation){
            // Batch size per socket: 10 packets with rotation, 100 without.
            if(this.sentCount >= 10)
                this.sentCount = 0;
        }else{
            if(this.sentCount >= 100)
                this.sentCount = 0;
        }
    }

}
