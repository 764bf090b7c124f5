package com.welrarel.transport;

import java.net.DatagramPacket;

public interface PacketSink {
	void deliver(DatagramPacket packet);	
}
