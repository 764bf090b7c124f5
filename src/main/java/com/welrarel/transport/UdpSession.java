package com.welrarel.transport;

import com.welrarel.model.AccountInfo;
import com.welrarel.model.NetworkConfig;
import com.welrarel.listeners.PacketListener;
import com.welrarel.platform.ByteUtils;
import com.welrarel.platform.CallLock;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.Random;

public final class UdpSession extends SessionBase {
	long lastPingTime;
	private int maxPacketCount;
	private int sendTimeout;
	private Random random;
	private int retryLimit = 2;
	NetworkConfig settings;
	boolean pingStopped;
	byte[] pingPayload;
	private Thread pingThread;
	int pingInterval = 240;
	private int sessionId;
	private int sendCount = 0;
	private int receiveCount = 0;
	private boolean closed = false;
	int portStart;
	int portEnd;
	int currentPort;
	int remotePort2;

	public UdpSession(PacketListener handler, int socket_id, boolean use_dual,
			AccountInfo account, CallLock cl, AbstractTransport transport) {
		super(handler, socket_id, use_dual, cl, transport);

		if (senderWorker != null) {
			senderWorker.signal();
		}

		this.listener = handler;
		this.initialSocketId = socket_id;

		if (account != null) {
			this.settings = account.getNetworkConfig();
		}

		this.random = new Random();
		this.localIp = SessionBase.findLocalIp();

		this.dualSocket = use_dual;
		this.portStart = settings.getPortStart();
		this.portEnd = portStart + settings.getPortRange();
		
		this.currentPort = this.random.nextInt(settings.getPortRange())
				+ this.portStart;
		this.remotePort2 = this.currentPort;
		this.maxPacketCount = 2;
		this.sendTimeout = 300;

		if (this.sendTimeout == 0) {
			this.sendTimeout = 350;
		}

		this.pingInterval = this.settings.getPingBase()
				* this.maxPacketCount * 2;

		if (this.pingInterval > 2000) {
			this.pingInterval = 2000;
		}

		this.pingPayload = new byte[38];

		for (int i = 0; i < 38; i++) {
			this.pingPayload[i] = (byte) this.random.nextInt(256);
		}

		if (account != null) {
			this.sessionId = account.getCredentials().getId();
			this.pingPayload[0] = (byte) ((account.getCredentials().getId() / 256) ^ this.pingPayload[2]);
			this.pingPayload[1] = (byte) ((account.getCredentials().getId() % 256) ^ this.pingPayload[3]);
		}

		this.senderWorker = new SenderWorker(this);
		this.senderWorker.start();
	}

	@Override
	public final void stop() {
		this.controlWorker.stop();
		this.mediaWorker.stop();
		this.senderWorker.stop();

		onStop();

		try {
			this.stopped = true;
			this.receiverThread = null;

			if (this.socket != null) {
				this.socket.close();
			}

			this.socket = null;
		} catch (Exception el) {
		}

		if (this.dualSocket) {
			try {
				if (this.backupSocket != null) {
					this.backupSocket.close();
				}

				this.backupSocket = null;
			} catch (Exception el) {
			}
		}
	}

	@Override
	public final void onStart() {
		if (this.pingThread != null) {
			this.pingStopped = true;
			this.pingThread.interrupt();
			this.pingThread = null;
		}

		this.pingThread = new PingThread(this);
		this.pingStopped = false;
	}

	@Override
	public final void onStop() {
		if (this.pingThread != null) {
			this.pingStopped = true;
			this.pingThread.interrupt();
			this.pingThread = null;
		}
	}

	@Override
	public final void onPacket(DatagramPacket packet) {
		this.lock.lock();
		byte[] b = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
		this.remotePort2 = packet.getPort();
		
		if (b.length <= 10) {
			this.listener.handleUdpBytes(b, b.length);
		} else {
			int current_length = b.length / 16 * 16;
			
			byte[] aligned = Arrays.copyOfRange(b, 0, current_length);			
		
			byte[] decrypted = decrypt(aligned, aligned.length);
			
			if (decrypted == null || decrypted.length < 2) {
				return;
			}
			
			char headerHigh = (char) decrypted[0];
			char headerLow = (char) decrypted[1];
	
			int header = (headerHigh & 0xFF) * 256 + (headerLow & 0xFF);
			int payloadLength = header & 0x0FFF;
			int end = Math.min(2 + payloadLength, decrypted.length);
	
			if (((header & 0xF000) >> 12) == 6) {
			
				if (current_length < b.length) {
					byte[] media = new byte[payloadLength];
					int i = 0;
					
					for (int x = 2; x < Math.min(decrypted.length, payloadLength); x++, i++) {
						media[i] = decrypted[x];
					}
					// Bytes past the last full cipher block are XOR-masked with the key
					for (int x = current_length; x < Math.min(payloadLength, b.length); x++, i++) {
						media[i] = (byte) (b[x] ^ xorKey[x
								% xorKey.length]);
					}
					
					mediaWorker.enqueue(media);
					
				} else {
					mediaWorker.enqueue(ByteUtils.copyRange(decrypted, 2, end));
				}
				
				mediaWorker.signal();
			} else if (((header & 0xF000) >> 12) == 1) {
				this.controlWorker.enqueue(ByteUtils.copyRange(decrypted, 2, end));
				this.controlWorker.signal();
			}  else if (((header & 0xF000) >> 12) == 8) {
				b = ByteUtils.copyRange(decrypted, 2, end);
				this.listener.handleRaw(b, b.length);
			}
		}

	}
	
}
