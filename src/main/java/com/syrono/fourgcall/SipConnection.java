/*
 * Links the splash screen to the SIP service: on connect it unwraps the local binder, stores the
 * service on the splash screen and, if the service is non-null, calls its onClientConnected hook;
 * on disconnect it clears that field.
 */
package com.syrono.fourgcall;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrarel.sip.LocalBinder;

final class SipConnection implements ServiceConnection {
	final SplashScreen splash;

	SipConnection(SplashScreen splashScreen) {
		splash = splashScreen;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		splash.sipService = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		splash.sipService = ((LocalBinder) service).getService();
		if (splash.sipService != null)
			splash.sipService.onClientConnected();
	}
}
