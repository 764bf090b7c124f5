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
		return com.welrarel.auth.AuthResponse.getInstance().getMode();
	}

	/** The VPN port: AuthResponse's version field. */
	static int getPort() {
		return com.welrarel.auth.AuthResponse.getInstance().getVersion();
	}

    @Override
    public final void run() {
    	
    	String log_1 = "socket index current " + this.owner.currentIndex;
    	String log_2 = "socket index next " + index;
    	
    	this.owner.reconnect(index);	
    	
    } 
}
