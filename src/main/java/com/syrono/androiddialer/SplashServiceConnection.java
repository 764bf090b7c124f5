/*
 * Connects the splash screen to the SIP service. On connect it stores the service taken from the
 * local binder and starts its network right away. On disconnect it clears the reference.
 */
package com.syrono.androiddialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syrono.fourgcall.SplashScreen;

import com.welrarel.sip.LocalBinder;

final class SplashServiceConnection implements ServiceConnection {
	 private final SplashScreen screen;

	 SplashServiceConnection(SplashScreen screen) {
		 this.screen = screen;
	 }

	 public final void onServiceDisconnected(ComponentName name) {
		 screen.sipService = null;
	 }

	 public final void onServiceConnected(ComponentName name, IBinder service) {
		 LocalBinder binder = (LocalBinder)service;
		 screen.sipService = binder.getService();

		 // A binder that returns no service leaves the network unstarted.
		 if (screen.sipService != null) {
			 screen.sipService.startNetwork();
		 }
	 }
}
