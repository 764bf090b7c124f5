package com.welrarel.application;

import android.app.Application;
import android.content.Context;

import com.welrarel.config.NetworkType;

/**
 * Holds the application context and the transport flags the engine reads.
 */
public class WelrarelApplication extends Application {
	private static Context appContext;
	/** Set by ConnectivityChecker when an HTTPS request went through. */
	public static boolean internetReachable = false;
	/** Reports bearer type 20 to the auth server instead of the measured one. */
	public static boolean overrideBearerType = false;
	/** VPN over TCP (TcpTransport) instead of UDP (RotatingSocketSender). */
	public static boolean useTcp = false;
	/** Rotated UDP ports with the id header instead of the session key before each batch. */
	public static boolean portRotation = false;
	/** TCP on port 443 only. */
	public static boolean useHttpsPort = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		NetworkType.init(this);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
