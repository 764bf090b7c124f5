package com.welrarel.transport;

import com.welrarel.dialer.AudioInterface;
import com.welrarel.listeners.PacketListener;
import com.welrarel.platform.CallLock;
import com.welrarel.platform.LoopWorker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressWarnings("deprecation")
public class SessionBase {
	protected LoopWorker controlWorker;
	protected LoopWorker mediaWorker;
	protected LoopWorker senderWorker;
	protected PacketListener listener;
	protected String localIp;
	protected DatagramSocket socket = null;
	protected DatagramSocket backupSocket = null;
	protected boolean stopped = false;
	protected boolean dualSocket;
	protected Thread receiverThread = null;
	protected Key cipherKey;
	protected int initialSocketId = 0;
	protected byte[] xorKey;
	protected AudioInterface audio;
	protected int nativeHandle = -1;
	protected CallLock lock;
	protected final long timeoutMs = 30 * 60 * 1000;
	protected AbstractTransport transport;
	protected int socketId;
	protected String remoteHost;
	protected int remotePort;
	
	public SessionBase(PacketListener handler, int socket_id, boolean use_dual, CallLock cl, AbstractTransport transport) {
		this.controlWorker = new SipReceiveWorker(this);
		this.mediaWorker = new RtpReceiveWorker(this);
		this.senderWorker = new SipSendWorker(this);
		
		this.listener = handler;
		this.initialSocketId = socket_id;
		this.localIp = SessionBase.findLocalIp();

		this.dualSocket = use_dual;

		this.controlWorker.start();
		this.mediaWorker.start();
		this.senderWorker.start();

		this.audio = new AudioInterface();

		this.lock = cl;
		this.transport = transport;
	}

	public final String getLocalIp() {
		return this.localIp;
	}

	public final int getSocketId() {
		return this.socketId;
	}

	public void stop() {
		this.controlWorker.stop();
		this.mediaWorker.stop();
		this.senderWorker.stop();
	
		try {
			this.stopped = true;
			this.receiverThread = null;
	
			if (this.socket != null)
				this.socket.close();
	
			this.socket = null;
		} catch (Exception el) {
		}
	
		if (this.dualSocket)
			try {
				if (this.backupSocket != null)
					this.backupSocket.close();
	
				this.backupSocket = null;
			} catch (Exception el) {
			}
	}

	public final void setKey(byte[] encodedKey) {
		this.xorKey = encodedKey;
		this.cipherKey = new SecretKeySpec(encodedKey, new String(new char[] {}));
	}

	public static String findLocalIp() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
	
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
	
					if (!inetAddress.isLoopbackAddress()) {
						String hostAddr = inetAddress.getHostAddress()
								.toUpperCase();
	
						if (InetAddressUtils.isIPv4Address(hostAddr)) {
							return hostAddr;
						}
					}
				}
			}
		} catch (Exception err) {
		}
	
		return "";
	}

	public final void start() {
		if (this.receiverThread != null) {
			this.stop();
		}
	
		if (this.nativeHandle == -1) {
			int socketId = this.initialSocketId;
			
			if (socketId != 0) {
				this.socketId = socketId;
			} else {
				this.socketId = (int) (new Random().nextInt(10000) + 2);
			}

			try {
				this.nativeHandle = AudioInterface.openUdpServer(this.socketId);
				
				if (this.dualSocket) {
					this.backupSocket = new DatagramSocket();
				}
			} catch (SocketException e) {
				
			}
		}

		this.receiverThread = new SipReceiver(this);
		this.receiverThread.start();
	}
	
	public void onStart() {}
	
	public void onPacket(DatagramPacket packet) {}
	
	public void onStop() {}
	
	public final void connect(String ip, int port, byte[] data) {
		this.remoteHost = ip;
		this.remotePort = port;
		
		this.senderWorker.enqueue(data);
		this.senderWorker.wake();
	}
	
    final byte[] decrypt(byte[] nData, int nSize) {
        byte[] b = null;

        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(new String(new char[] {}));
            cipher.init(Cipher.DECRYPT_MODE, cipherKey);
        } catch (NoSuchAlgorithmException ec) {

        } catch (NoSuchPaddingException ed) {

        } catch (InvalidKeyException ee) {

        }

        try {
            b = cipher.doFinal(nData, 0, nSize);
        } catch (IllegalBlockSizeException ef) {

        } catch (BadPaddingException eg) {

        }

        return b;
    }
}
