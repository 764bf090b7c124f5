package com.welrarel.listeners;

import com.welrarel.platform.SipMessage;

public interface PacketListener {
	public void handleResponse(SipMessage r);

	public void handleText(String s);

	public void handleBytes(byte[] buf, int len);

	public void handleRequest(SipMessage r);

	public void handleUdpBytes(byte[] buf, int len);

	public void handleRaw(byte[] buf, int len);
}
