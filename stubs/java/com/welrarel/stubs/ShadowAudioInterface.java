package com.welrarel.stubs;

import android.content.res.AssetManager;

import com.welrarel.dialer.AudioInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the native library dialer-jni behind AudioInterface's native methods (the Java of
 * AudioInterface stays as it is). audioinit returns the token string of stubs/dialer-jni.properties
 * (hosts and key, all on this machine); the UDP calls use real DatagramSockets on 127.0.0.1 kept in
 * a handle map; G.711 u-law is done for real; iLBC, GSM, the generic codec and the audio device are
 * plain pass-through stand-ins; getauth asks AuthServerStandIn, createcert does nothing.
 */
@Implements(AudioInterface.class)
public class ShadowAudioInterface {
	private static final Map<Integer, DatagramSocket> SOCKETS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT = new AtomicInteger(1);

	@Implementation
	protected static byte[] audioinit() {
		return AuthServerStandIn.load("dialer-jni.properties").getProperty("tokens", "").getBytes();
	}

	@Implementation
	protected void open(int samplingFrequency, int device, int packetTime) {
	}

	@Implementation
	protected short[] process(short[] in, short[] out, int size) {
		return in;
	}

	@Implementation
	protected int encodeilbc(byte[] inp, int length, int ms, byte[] out, int burst) {
		int n = Math.min(length, out.length);
		System.arraycopy(inp, 0, out, 0, n);
		return n;
	}

	@Implementation
	protected int decodeilbc(byte[] inp, int len, int samples, byte[] out, int loss) {
		return encodeilbc(inp, len, 0, out, 0);
	}

	@Implementation
	protected static void initCodec(byte[] buffer) {
	}

	@Implementation
	protected static int initilbc(int ms) {
		return 0;
	}

	@Implementation
	protected static void initGSMCodec() {
	}

	/** Opens a UDP socket on 127.0.0.1 (a free port) and returns its handle. */
	@Implementation
	protected static int openudpserver(int port) {
		try {
			DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			s.setSoTimeout(200);
			int h = NEXT.getAndIncrement();
			SOCKETS.put(h, s);
			return h;
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected static int closeudp(int handle) {
		DatagramSocket s = SOCKETS.remove(handle);
		if (s != null) {
			s.close();
		}
		return 0;
	}

	@Implementation
	protected static void sendudp1(int handle, byte[] data, int len, String ip, int port) {
		DatagramSocket s = SOCKETS.get(handle);
		try {
			s.send(new DatagramPacket(data, len, InetAddress.getByName(ip), port));
		} catch (Exception e) {
		}
	}

	/** The next datagram, or null after a short wait so the reader can look at its stop flag. */
	@Implementation
	protected static byte[] rcvudp(int handle) {
		DatagramSocket s = SOCKETS.get(handle);
		if (s == null) {
			return null;
		}
		byte[] buf = new byte[4096];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			s.receive(p);
			return Arrays.copyOf(buf, p.getLength());
		} catch (SocketTimeoutException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Implementation
	protected static byte[] encode(byte[] data, int size) {
		return Arrays.copyOf(data, size);
	}

	@Implementation
	protected static byte[] decode(byte[] data, int size, int arch) {
		return Arrays.copyOf(data, size);
	}

	@Implementation
	protected static byte[] encodeGSM(byte[] data) {
		return data;
	}

	@Implementation
	protected static byte[] decodeGSM(byte[] data, int size) {
		return Arrays.copyOf(data, size);
	}

	/** 16-bit PCM to u-law codes (0..255), one a sample. */
	@Implementation
	protected static short[] encodeg711(short[] data, int size) {
		short[] out = new short[size];
		for (int i = 0; i < size; i++) {
			int pcm = data[i];
			int sign = (pcm >> 8) & 0x80;
			if (sign != 0) {
				pcm = -pcm;
			}
			pcm = Math.min(pcm, 32635) + 0x84;
			int exp = 7;
			for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) {
				exp--;
			}
			int mant = (pcm >> (exp + 3)) & 0x0F;
			out[i] = (short) (~(sign | (exp << 4) | mant) & 0xFF);
		}
		return out;
	}

	/** u-law codes (0..255) to 16-bit PCM. */
	@Implementation
	protected static short[] decodeg711(short[] data, int size, int arch) {
		short[] out = new short[size];
		for (int i = 0; i < size; i++) {
			int u = ~data[i] & 0xFF;
			int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
			out[i] = (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
		}
		return out;
	}

	@Implementation
	protected static void createcert(AssetManager assets, String path) {
	}

	@Implementation
	protected static String getauth(int index, int index2, int index3, int key0, int key1, long ms, int key2) {
		return AuthServerStandIn.answer(index);
	}
}
