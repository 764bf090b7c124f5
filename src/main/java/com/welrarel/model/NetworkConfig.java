package com.welrarel.model;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The VPN session's settings as the server gave them; sendPing() keeps the proxy's port open.
 */
public final class NetworkConfig {
	private byte[] encryptionKey;
	private int sendPort, serverPort, bindPort, clientPort, callPort, sessionId;
	private int bundleSize, rtpQueueMax, rtpDropMax, connectionIndex;
	private String sendPortText, bindPortText, serverAddress, host, callAddress, bindAddress;
	private String secondaryHost;
	private int secondaryRegPort, secondarySendPort, secondaryOption;
	private int portRange = 10;
	private int pingBase = 100;
	private boolean committed;

	public void setEncryptionKey(byte[] key) { this.encryptionKey = key; }
	public byte[] getEncryptionKey() { return this.encryptionKey; }
	public void setSendPort(int port) { this.sendPort = port; }
	public int getSendPort() { return this.sendPort; }
	public void setSendPortText(String text) { this.sendPortText = text; }
	public void setServerPort(int port) { this.serverPort = port; }
	public int getServerPort() { return this.serverPort; }
	public void setServerAddress(String address) { this.serverAddress = address; }
	public String getServerAddress() { return this.serverAddress; }
	public void setBindPort(int port) { this.bindPort = port; }
	public int getBindPort() { return this.bindPort; }
	public void setBindPortText(String text) { this.bindPortText = text; }
	public void setClientPort(int port) { this.clientPort = port; }
	public int getClientPort() { return this.clientPort; }
	public void setCallPort(int port) { this.callPort = port; }
	public int getCallPort() { return this.callPort; }
	public void setSessionId(int id) { this.sessionId = id; }
	public int getSessionId() { return this.sessionId; }
	public void setBundleSize(int size) { this.bundleSize = size; }
	public void setRtpQueueMax(int max) { this.rtpQueueMax = max; }
	public void setRtpDropMax(int max) { this.rtpDropMax = max; }
	public void setConnectionIndex(int index) { this.connectionIndex = index; }
	public int getConnectionIndex() { return this.connectionIndex; }
	public void setHost(String host) { this.host = host; }
	public String getHost() { return this.host; }
	public void setCallAddress(String address) { this.callAddress = address; }
	public void setBindAddress(String address) { this.bindAddress = address; }
	public void setSecondaryHost(String host) { this.secondaryHost = host; }
	public void setSecondaryRegPort(int port) { this.secondaryRegPort = port; }
	public void setSecondarySendPort(int port) { this.secondarySendPort = port; }
	public void setSecondaryOption(int option) { this.secondaryOption = option; }

	/** Marks the settings complete. */
	public void commit() { this.committed = true; }

	/** First port of the proxy's send range. */
	public int getPortStart() { return this.sendPort; }
	public int getPortRange() { return this.portRange; }
	public void setPortRange(int range) { this.portRange = range; }
	/** Base ping interval in milliseconds. */
	public int getPingBase() { return this.pingBase; }

	/** Sends a vProxy ping (the session id) to the host's bind port. */
	public void sendPing() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] ping = new byte[] { (byte) (this.sessionId / 256), (byte) (this.sessionId % 256) };
			socket.send(new DatagramPacket(ping, ping.length, InetAddress.getByName(this.host), this.bindPort));
		} catch (Exception e) {
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
