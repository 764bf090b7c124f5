package com.welrarel.transport;

final class SocketReconnector implements Runnable{
	final TcpTransport owner;

	private int index;
	
	public SocketReconnector(TcpTransport owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	
	/** The VPN host that the session key goes to: AuthResponse's mode field. */
	static String getHost() {
		return com.welrarel.auth.AuthResponse.getInstance().getHost();
	}

	/** The VPN port: AuthResponse's version field. */
	static int getPort() {
		return com.welrarel.auth.AuthResponse.getInstance().getPort();
	}

    @Override
    public final void run() {
    	
    	this.owner.reconnect(index);	
    	
    } 
}
