package com.welrarel.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Maps the active Android network to the codes below. getNetworkType only ever returns UNKNOWN,
 * WLAN, WCDMA, EDGE_GPRS, GPRS or CDMA2000.
 */
public final class NetworkInfoUtils {
	private static HashMap<String, Integer> NETWORK_TYPE_CODES = new HashMap();

	static {
		NETWORK_TYPE_CODES.put("UNKNOWN", Integer.valueOf(0));
		NETWORK_TYPE_CODES.put("CSD", Integer.valueOf(1));
		NETWORK_TYPE_CODES.put("WCDMA", Integer.valueOf(2));
		NETWORK_TYPE_CODES.put("LAN", Integer.valueOf(3));
		NETWORK_TYPE_CODES.put("CDMA2000", Integer.valueOf(4));
		NETWORK_TYPE_CODES.put("GPRS", Integer.valueOf(5));
		NETWORK_TYPE_CODES.put("HSCSD", Integer.valueOf(6));
		NETWORK_TYPE_CODES.put("EDGE_GPRS", Integer.valueOf(7));
		NETWORK_TYPE_CODES.put("WLAN", Integer.valueOf(8));
		NETWORK_TYPE_CODES.put("Bluetooth", Integer.valueOf(9));
		NETWORK_TYPE_CODES.put("Virtual", Integer.valueOf(10));
		NETWORK_TYPE_CODES.put("VirtualVPN", Integer.valueOf(11));
		NETWORK_TYPE_CODES.put("WCDMACSD", Integer.valueOf(12));
	}

	public static boolean isNetworkConnected(ConnectivityManager connectivityManager) {
		boolean isConnected = false;
		// No active network gives null, which counts as not connected; a network that is still
		// connecting counts as connected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
			isConnected = true;
		else
			isConnected = false;
		return isConnected;
	}

	/**
	 * First three characters of the SIM operator code, or "0" when it is empty or shorter than
	 * three. Operators starting with "eti" get fixed values here and in getMnc.
	 */
	public static String getMcc(TelephonyManager mgr) {
		String result = "0";
		String networkOperator = mgr.getSimOperator();

		if (!TextUtils.isEmpty(networkOperator))
			if (networkOperator.length() >= 3) {
				if (networkOperator.startsWith("eti"))
					result = "424";
				else
					result = networkOperator.substring(0, 3);

			}
		return result;
	}

	/**
	 * Everything after the first three characters, so two or three digits; "0" below four
	 * characters.
	 */
	public static String getMnc(TelephonyManager mgr) {
		String result = "0";
		String networkOperator = mgr.getSimOperator();

		if (!TextUtils.isEmpty(networkOperator))
			if (networkOperator.length() >= 4) {
				if (networkOperator.startsWith("eti"))
					result = "02";
				else
					result = networkOperator.substring(3);

			}
		return result;
	}

	public static int getNetworkType(Context context) {
		int result = NETWORK_TYPE_CODES.get("UNKNOWN").intValue();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork == null) {
			result = NETWORK_TYPE_CODES.get("UNKNOWN").intValue();
		} else {
			int networkType = activeNetwork.getSubtype();
			int net = activeNetwork.getType();
			// HSDPA, HSPA, HSPA+ and LTE count as WCDMA. A network not yet connected falls to UNKNOWN.
			if ((net == ConnectivityManager.TYPE_WIFI) && (activeNetwork.isConnected()))
				result = NETWORK_TYPE_CODES.get("WLAN").intValue();
			else if ((net == ConnectivityManager.TYPE_MOBILE) && ((networkType == TelephonyManager.NETWORK_TYPE_HSDPA) || (networkType == TelephonyManager.NETWORK_TYPE_HSPA) || (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (networkType == TelephonyManager.NETWORK_TYPE_LTE))) && (activeNetwork.isConnected()))
				result = NETWORK_TYPE_CODES.get("WCDMA").intValue();
			else if ((net == ConnectivityManager.TYPE_MOBILE) && (networkType == TelephonyManager.NETWORK_TYPE_EDGE) && (activeNetwork.isConnected()))
				result = NETWORK_TYPE_CODES.get("EDGE_GPRS").intValue();
			else if ((net == ConnectivityManager.TYPE_MOBILE) && (networkType == TelephonyManager.NETWORK_TYPE_GPRS) && (activeNetwork.isConnected()))
				result = NETWORK_TYPE_CODES.get("GPRS").intValue();
			else if ((net == ConnectivityManager.TYPE_MOBILE) && (networkType == TelephonyManager.NETWORK_TYPE_CDMA) && (activeNetwork.isConnected()))
				result = NETWORK_TYPE_CODES.get("CDMA2000").intValue();
			else
				result = NETWORK_TYPE_CODES.get("UNKNOWN").intValue();
		}
		return result;
	}
}
