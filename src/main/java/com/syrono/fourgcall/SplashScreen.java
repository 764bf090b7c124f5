/*
 * Shows a splash layout with a logo-drop animation and, when the account is configured and
 * enabled, starts and binds the SIP service through a SipConnection. A SplashTimer thread then
 * opens the dialer unless back was pressed first. The connection object is created with the
 * activity, before onCreate binds it, and onDestroy unbinds it. backPressed is volatile because
 * the timer thread reads it.
 */
package com.syrono.fourgcall;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syrono.androiddialer.AccountPreference;
import com.welrarel.sip.AppSettings;
import com.welrarel.sip.SipService;

public class SplashScreen extends Activity {
	private Thread splashTimer;
	private ImageView logoView;
	public volatile boolean backPressed = false;
	public SipService sipService = null;
	@Override
	protected void onDestroy() {
		try {
			// Unbinding when bindService was never called, because the account was unconfigured or
			// disabled, throws; the empty catch absorbs that.
			if (sipConnection != null) unbindService(sipConnection);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int intentFlags = getIntent().getFlags();
		// When this launch only brought an existing task to the front, the splash closes at once
		// instead of running again.
		if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.splash_screen_layout);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		AppSettings prefs = AccountPreference.createAccount(this);
		if (prefs.isConfigured() && !prefs.isDisabled()) {
			Intent serviceIntent = new Intent(this, SipService.class);
			startService(serviceIntent);
			// Flags 0 means binding does not create the service, so startService above is what
			// keeps it running.
			bindService(serviceIntent, sipConnection, 0);
		}
		logoView = (ImageView) findViewById(R.id.welrarel_logo);
		logoView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_logo_drop));
		splashTimer = new SplashTimer(this);
		splashTimer.start();
	}
	private ServiceConnection sipConnection = new SipConnection(this);
	@Override
	public void onBackPressed() {
		backPressed = true;
		splashTimer = null;
		super.onBackPressed();
	}
}
