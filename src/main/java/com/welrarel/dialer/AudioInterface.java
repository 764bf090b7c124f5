package com.welrarel.dialer;

import android.content.Context;
import android.content.res.AssetManager;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.platform.KeyUtils;

public class AudioInterface {
	private static native byte[] audioinit();

	private native void open(int samplingFrequency_, int device_, int packetTime_);

	public native int encodeilbc(byte[] inp, int length, int packetLengthMS,
			byte[] out, int burstTrailer);

	public native int decodeilbc(byte[] inp, int inputLen, int noSamples,
			byte[] out, int lossFlag);

	private static native void initCodec(byte[] buffer);
	
	private static native int initilbc(int packetLengthMS);

	private static native void initGSMCodec();

	private native short[] process(short[] audio_in, short[] audio_out, int in_size);

	private static native int openudpserver(int port);

	private static native int closeudp(int handle);

	private static native void sendudp1(int handle, byte[] data, int data_len, String server_ip, int port);

	private static native byte[] rcvudp(int handle);
	
	private static native byte[] encode(byte[] data, int size);
	
	private static native byte[] decode(byte[] data, int size, int arch);	
	
	private static native byte[] encodeGSM(byte[] data);

	private static native byte[] decodeGSM(byte[] data, int size);

	private static native short[] encodeg711(short[] data, int size);
	
	private static native short[] decodeg711(short[] data, int size, int arch);

	private static native void createcert(AssetManager callback, String path);

	private static native String getauth(int index, int index2, int index3, int key0, int key1, long ms, int key2);
	
	

	private static boolean nativeLoaded = false;

	static {
		
		try {
			System.loadLibrary("dialer-jni");
			nativeLoaded = true;
			
			initCodec(KeyUtils.getKey(WelrarelApplication.getAppContext()));
			initGSMCodec();
			initilbc(30);
		} catch (UnsatisfiedLinkError e) {

		}
	}
	
	public static byte[] encodeAudio(byte[] data, int size) {
		return encode(data, size);
	}
	
	public static short[] encodeG711(short[] data, int size) {
		return encodeg711(data, size);
	}
	
	public static short[] decodeG711(short[] data, int size, int arch) {
		return decodeg711(data, size, arch);
	}

	public static byte[] encodeGsm (byte[] data) {
		return encodeGSM(data);
	}
	
	public static byte[] decodeAudio(byte[] data, int size, int arch) {
		return decode(data, size, arch);
	}

	public static byte[] decodeGsm(byte[] data, int size) {
		return decodeGSM(data, size);
	}

	public final void openStream(int hardwareSampleRate) {
		if (nativeLoaded) {
			open(8000, hardwareSampleRate, 800);			
		}
	}
	
	public final short[] processAudio(short[] audio_in, short[] audio_out, int in_size) {
		return process(audio_in, audio_out,  in_size);
	}
	
	public static void closeUdpSocket(int handle) {
		closeudp(handle);
	}
	
	public static void sendUdp(int handle, byte[] data, int data_len, String server_ip, int port) {
		sendudp1(handle, data, data_len, server_ip, port);
	}

	public static int openUdpServer(int port) {
		return openudpserver(port);
	}

	public static byte[] receiveUdp(int handle) {
		return AudioInterface.rcvudp(handle);
	}

	public static byte[] initAudio() {
		return audioinit();
	}
	

	public static String buildAuth(int index, int index2, int index3, int key0, int key1, long ms, int key2) {
		Context context = WelrarelApplication.getAppContext();
		String path = context.getCacheDir().getAbsolutePath();
		createcert(context.getResources().getAssets(), path);
		return getauth(index, index2, index3, key0, key1, ms, key2);
	}
}
