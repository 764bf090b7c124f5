package com.welrarel.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrarel.application.WelrarelApplication;

/**
 * The bearer the device is on now.
 */
public final class NetworkType {
	public static final String TYPE_WIFI = "WIFI";
	public static final String TYPE_MOBILE = "MOBILE";
	public static final String TYPE_WIMAX = "WIMAX";

	private final boolean available;
	private final String typeName;

	private NetworkType(boolean available, String typeName) {
		this.available = available;
		this.typeName = typeName;
	}

	public static NetworkType getCurrent() {
		ConnectivityManager cm = (ConnectivityManager) WelrarelApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return new NetworkType(false, "");
		}
		return new NetworkType(info.isConnected(), info.getTypeName());
	}

	public final boolean isAvailable() {
		return this.available;
	}

	public final String getTypeName() {
		return this.typeName;
	}
}
