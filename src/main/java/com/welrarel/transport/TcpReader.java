package com.welrarel.transport;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

final class TcpReader implements Callable {
	final TcpTransport owner;
	private Socket socket;
		
	@Override
	public final Object call() throws IOException {	
		return readLoop();
	}

	public TcpReader(TcpTransport session, Socket s) {
		this.owner = session;
		this.socket = s;
	}

	private String readLoop() throws IOException {
		Socket l_socket = this.socket;
		DataInputStream stream = null;
		int size;
		
		byte[] temp = new byte[4096];
		
		try {
			stream = new DataInputStream(l_socket.getInputStream());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if (stream != null) {
			try { // Loop to receive packets as long as socket is online
				
				while (l_socket != null && !l_socket.isClosed()) {
					
					try {
						stream.readFully(temp, 0, 2);
						
						size =  (temp[0] & 0xFF) * 256 + (temp[1] & 0xFF);
						
						if (size > 0) {

							stream.readFully(temp, 0, size);

							if (this.owner.sink != null) {

								byte[] data = Arrays.copyOfRange(temp, 0, size);

								DatagramPacket packet = new DatagramPacket(data,
										data.length);
								
								
								this.owner.sink.deliver(packet);
								
									
							}
						} 
					} catch (EOFException ex) {
						ex.printStackTrace();
						break;

					} catch (Exception ex) {

						if (l_socket != null && !l_socket.isClosed()) {
							continue;
						}

					}	
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}

		if (l_socket != null)
			l_socket.close();

		return null;
	}
}
