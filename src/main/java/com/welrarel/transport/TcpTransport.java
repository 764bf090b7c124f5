package com.welrarel.transport;

import com.welrarel.application.WelrarelApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;

public final class TcpTransport extends AbstractTransport {
	int nextPortIndex;
	private Socket[] sockets;
	private String host;
	
	public TcpTransport(PacketSink sink, int clientId, int serverId, int seed, String host) {
		super(sink, clientId, serverId, seed);
		this.host = host;
		this.ports = new int[32];
		

		for (int i = 0; i < this.ports.length; i++) {
			if (WelrarelApplication.useHttpsPort) {
				this.ports[i] = 443;
			} else {
				this.ports[i] = seed + i;
			}
			
		}
		
		if (WelrarelApplication.useHttpsPort) {
			batchSize = 2;
		} else {
			batchSize = 1;
		}
		
		this.sockets = new Socket[32];
		
		reconnect(0);
		
		reconnect(1);		
		
		for (int i = 2; i < 16; i++ ) {
			executor.submit(new SocketReconnector(this, i));
		}
	}
	
	protected final void reconnect(int i) {
		try {
			if (this.sockets[i] != null) {
				try {
					this.sockets[i].close();
					this.sockets[i] = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (this.tasks[i] != null) {
				try {
					this.tasks[i].cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.nextPortIndex >= this.ports.length) {
				this.nextPortIndex = 0;
			}
			
			this.sockets[i] = new Socket(this.host, this.ports[this.nextPortIndex++]);
			this.sockets[i].setTcpNoDelay(true);
			
			if (this.sockets[i] != null) {
				this.tasks[i] = this.executor.submit(new TcpReader(this, this.sockets[i]));
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void shutdown() {
		super.shutdown();
		
		for (int i = 0; i < tasks.length; i++) {
			if (this.sockets[i] != null) {
				try {
					this.sockets[i].close();
					this.sockets[i] = null;
				} catch (IOException e) {

				}
				
				try {
					if (tasks[i] != null)
						tasks[i].cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public final void send(DatagramPacket packet) {

		if (sentCount == 0) {
			this.currentIndex = (this.currentIndex +1) % this.sockets.length;	
			int toNext = (this.currentIndex + 16) % this.sockets.length;
			
			this.executor.submit(new SocketReconnector(this, toNext)); 
		}
		
		byte[] data = new byte[packet.getLength() + 4 + 2];
		
		
		System.arraycopy(packet.getData(),	0, data, 6, packet.getLength());
		
		data[0] = (byte) ((packet.getLength() + 4) / 256);
		data[1] = (byte) ((packet.getLength() + 4) % 256);

		data[2] = (byte) (this.serverId / 256 ^ data[6]);
		data[3] = (byte) (this.serverId % 256 ^ data[7]);
		data[4] = (byte) (this.clientId / 256 ^ data[8]);
		data[5] = (byte) (this.clientId % 256 ^ data[9]);
		
		++this.sentCount;
		
		Socket socket = this.sockets[this.currentIndex];
		
		if (socket != null) {
			
			if (!socket.isClosed()) {
				OutputStream os;
				try {
					os = socket.getOutputStream();
					os.write(data, 0, data.length);
					os.flush();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (batchSize > 0 && sentCount >= batchSize) {
			sentCount = 0;
		}
	}
}
