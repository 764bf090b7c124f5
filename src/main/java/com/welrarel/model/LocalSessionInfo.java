package com.welrarel.model;

/**
 * This side of the VPN session: local address and ports, the media port and the server address.
 */
public final class LocalSessionInfo {
	private int mediaPort;
	private String localIp;
	private int localPort;
	private String localAddress;
	private int serverIp;
	private int originPort;

	public void setMediaPort(int mediaPort) { this.mediaPort = mediaPort; }
	public int getMediaPort() { return this.mediaPort; }
	public void setLocalIp(String localIp) { this.localIp = localIp; }
	public String getLocalIp() { return this.localIp; }
	public void setLocalPort(int localPort) { this.localPort = localPort; }
	public int getLocalPort() { return this.localPort; }
	public void setLocalAddress(String localAddress) { this.localAddress = localAddress; }
	public String getLocalAddress() { return this.localAddress; }
	public void setServerIp(int serverIp) { this.serverIp = serverIp; }
	public int getServerIp() { return this.serverIp; }
	public void setOriginPort(int originPort) { this.originPort = originPort; }
	public int getOriginPort() { return this.originPort; }
}
