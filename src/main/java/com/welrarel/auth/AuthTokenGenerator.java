/*
 * Produces an authentication response through the native AudioInterface. The constructor loads a
 * space-separated token list from the native library, takes every token except those at index 2
 * and 3 as candidate hosts, and builds a key from token 2 and a UDP socket. computeAuthToken
 * reselects the starting host, collects six numeric parameters in buildAuthParams (account number,
 * network codes, IPv4 address, bearer type, device id), then calls AudioInterface.buildAuth with k
 * from 0 to 3 and keeps the first non-empty result.
 */
package com.welrarel.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.exceptions.NoAccountInformationException;
import com.welrarel.platform.ByteUtils;
import com.welrarel.platform.NetworkInfoUtils;
import com.welrarel.sip.AppSettings;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

/**
 * The Class AuthTokenGenerator takes care of generating an authentication token
 */
public final class AuthTokenGenerator {

	/** The ports. */
	public static final int primaryPorts[] = new int[] {8091, 7582, 6375, 5947, 4720, 9513};

	/** The secondary ports. */
	public static final int secondaryPorts[] = new int[] {8568, 7257, 6495, 5792, 6018, 9289};

	/** The imei. */
	private String deviceId = "";

	/** The ports. */
	private int ports[];

	/** The current ip. */
	private String currentHost;

	/** The ips. */
	private String hosts[];

	/** The context. */
	private Context context;

	/** The socket. */
	private DatagramSocket socket = null;

	/** The prefs. */
	private SharedPreferences prefs;

	/** The enc key. */
	private SecretKeySpec key;

	/** The random. */
	private Random random;

	/** The index. */
	private short hostIndex;
	/** The step. */
	private short hostStep;
	/** The non-empty tokens loaded from the native library. */
	private String tokens[];

	/**
	 * constructor initializes internal state of all variables
	 * @param context
	 *
	 */
	public AuthTokenGenerator(Context context) {
		this.context = context;
		this.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		prefs = context.getSharedPreferences("AUTH_PREF", Context.MODE_PRIVATE);
		random = new Random();
		ports = primaryPorts;

		// If initAudio throws, a toast is shown and the constructor returns early, leaving tokens,
		// hosts, key and socket null.
		byte[] buf = {};
		try
		{
			buf = AudioInterface.initAudio();
		}
		catch(Exception ex)
		{
			Toast.makeText(context, "Failed to load library. Please restart the application.", Toast.LENGTH_SHORT).show();
			return;
		}

		String authTokens = ByteUtils.bytesToString(buf);
		// Splitting on single spaces yields empty strings for runs of spaces, so the first pass
		// counts non-empty tokens and the second copies them. For example, "a  b" splits to three
		// parts and keeps two.
		String strT[] = authTokens.split(" ");
		int count = 0;
		for (int k = 0; k < strT.length; k++)
			if (strT[k]!=null && !strT[k].isEmpty())
				count++;
		tokens = new String[count];
		count = 0;
		for (int k = 0; k < strT.length; k++) {
			if(strT[k] != null && !strT[k].isEmpty())
				tokens[count++]=strT[k];
		}

		// hosts are all tokens except the ones at index 2 and 3
		hosts=new String[tokens.length-2];
		// Needs at least four tokens, since skipping indexes 2 and 3 must fill exactly
		// tokens.length-2 slots.
		int hostsCount=0;
		for(int i=0;i<tokens.length;i++) {
			if(i==2 || i==3 || tokens[i].isEmpty())
				continue;
			hosts[hostsCount++]=tokens[i];
		}

		selectHost();

		// Key bytes come from token 2 in the default charset; the algorithm name is built from
		// three char codes.
		key = new SecretKeySpec(tokens[2].getBytes(), "" + (char) 65 + (char) 69 + (char) 83);
		try {
			socket = new DatagramSocket();
			// Receives time out after 5000 ms; a SocketException leaves socket null.
			socket.setSoTimeout(5000);
		} catch (SocketException e) {
		}
	}

	/**
	 * Select host.
	 */
	private void selectHost() {
		Context context = this.context;
		AppSettings appSettings=AppSettings.getInstance();
		int op=appSettings.getAccountNumber();
		// An even account number starts at the last host and steps -1; an odd one starts in the
		// middle and steps +1. With 5 hosts, even gives index 4 and odd gives index 2.
		if(op%2==0) {
			hostIndex=(short) (hosts.length-1);
			hostStep=-1;
		}
		else {
			hostIndex=(short) (hosts.length/2);
			hostStep=1;
		}
		currentHost=hosts[hostIndex];
	}

	/**
	 * Builds the auth.
	 *
	 * @return the long[]
	 * @throws NoAccountInformationException if the account number is missing
	 */
	private long[] buildAuthParams() throws NoAccountInformationException {
		long[] t = new long[6];

		// A negative account number yields a leading '-', which fails the digits check below.
		String imsi = Integer.toString(AppSettings.getInstance().getAccountNumber());
		String mcc = NetworkInfoUtils.getMcc((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String mnc = NetworkInfoUtils.getMnc((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		int type = NetworkInfoUtils.getNetworkType(context);
		String s = "MCC: " + mcc;
		String s1 = "MNC: " + mnc;
		String s2 = "btype: " + type;

		// The flag is cleared first so only a success in this round sets it to true.
		WelrarelApplication.internetReachable = false; // set to true by ConnectivityChecker on success
		ConnectivityChecker checker = new ConnectivityChecker(this);
		checker.start();
		try
		{
			// Waits at most 2000 ms; a slower check keeps running and may set the flag later.
			checker.join(2000);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			checker.interrupt();
		}

		if(WelrarelApplication.overrideBearerType)
		{
			type = 20;
			if (!TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(mnc) && mcc.equals("424") && !mnc.equals("02") && !mnc.equals("2") && !mnc.equals("03") && !mnc.equals("3"))
			{
			}
		}

		if(imsi.length() == 0 || !TextUtils.isDigitsOnly(imsi)) {
			throw new NoAccountInformationException();
		}
		t[0] = Integer.parseInt(imsi);
		// Empty or non-numeric MCC or MNC throws NumberFormatException, which propagates to the
		// caller.
		t[1] = Integer.parseInt(mcc);
		t[2] = Integer.parseInt(mnc);
		String ip = ByteUtils.getIpAddress(context);
		if (TextUtils.isEmpty(ip)) {
			t[3] = 0L;
		}
		else {
			String[] ipArr = ip.split("\\.");

			int ipBytes = (int) Math.pow(256, ipArr.length - 1);

			int ipValue = 0;
			for (int i = 0; i < ipArr.length; i++) {
				int val = Integer.parseInt(ipArr[i].trim());
				ipValue = ipValue + (val * ipBytes);
				ipBytes = ipBytes / 256;
			}
			t[3] = ipValue;
		}
		t[4] = type;
		if (TextUtils.isEmpty(deviceId)) {
			t[5] = 0L;
		}
		else {
			// A device id that is not numeric is sent as 0.
			try {
				t[5] = Long.parseLong(deviceId);
			}
			catch (Exception e) {
				t[5] = 0L;
			}
		}
		return t;
	}

	/**
	 * Compute auth token.
	 * @throws NoAccountInformationException if the account number is missing
	 * @return the byte[]
	 */
	public final byte[] computeAuthToken() throws NoAccountInformationException {

		selectHost();
		String res = null;
		long[] t = buildAuthParams();

		// Each k selects a different attempt; the loop stops at the first non-empty reply.
		for (int k = 0; k < 4; k++) {
			res = AudioInterface.buildAuth((int) t[0], (int) t[1], (int) t[2], (int) t[3], (int) t[4], t[5], k);
			String s3 = "auth response: " + res;
			if (!TextUtils.isEmpty(res)) {
				String s4 = "auth from: " + new String[] { "Google",
						"OpenDNS", "HARD CODE", "HARD CODE" }[k];
				break;
			}
		}

		// Returns null when all four attempts came back empty.
		if (TextUtils.isEmpty(res)) {
			return null;
		}

		return res.getBytes();
	}
}
