package com.welrarel.transport;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.platform.LoopWorker;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class SenderWorker extends LoopWorker {
	final UdpSession owner;
	private int retries = 0;

	SenderWorker(UdpSession session) {
		super();
		this.owner = session;
	}

	@Override
	public final void runLoop() {
		Thread.currentThread().setName("sip sender Worker");

		while (!this.stopped) {
			if (this.queueSize() <= 0)
				synchronized (this) {
					try {
						wait();
					} catch (Exception e) {
					}
				}
			
			if (this.queueSize() > 0) {
				byte[] bytes = (byte[]) this.poll();
				
				InetAddress socketAddress;
				
				try {
					socketAddress = InetAddress
							.getByName(owner.remoteHost);
				} catch (UnknownHostException e) {
					return;
				} catch (Exception e) {
					return;
				}
				
				DatagramPacket packet = new DatagramPacket(bytes,
						bytes.length, socketAddress, owner.currentPort);
				
				try {
					if (owner.dualSocket) {
						owner.transport.send(packet);
					} else {			
						AudioInterface.sendUdp(owner.nativeHandle, bytes, bytes.length, owner.remoteHost, this.owner.remotePort);
					}
		
				} catch (Exception ex) {				
				}
			}
		}
	}
}
