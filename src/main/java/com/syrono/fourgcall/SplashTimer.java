/*
 * Thread that waits two seconds and then, unless back was pressed on the splash screen, starts the
 * dialer activity, finishes the splash and applies the exit transition; an interrupt only ends the
 * wait early.
 */
package com.syrono.fourgcall;

import android.content.Intent;

import com.syrono.androiddialer.OneDialerActivity;

final class SplashTimer extends Thread {
	final SplashScreen splash;

	SplashTimer(SplashScreen splashScreen) {
		super();
		splash = splashScreen;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		if (!splash.backPressed) {
			splash.startActivity(new Intent(splash, OneDialerActivity.class));
			splash.finish();
			splash.overridePendingTransition(R.anim.anim_exit_in,
					R.anim.anim_exit_out);
		}
	}
}
