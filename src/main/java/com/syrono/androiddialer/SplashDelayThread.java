package com.syrono.androiddialer;

import android.content.Intent;

import com.syrono.fourgcall.R;
import com.syrono.fourgcall.SplashScreen;

final class SplashDelayThread extends Thread {
	 private final SplashScreen screen;

	 SplashDelayThread(SplashScreen screen) {
		 this.screen = screen;
	 }

	 public final void run() {
		 try {
			 Thread.sleep(2000L);
		 } catch (InterruptedException e) {
		 }
		 // Waits two seconds, then opens the dialer unless back was pressed meanwhile. An
		 // interrupt just shortens the wait.
		 if (!screen.backPressed) {
			 Intent intent = new Intent(screen, OneDialerActivity.class);
			 screen.startActivity(intent);
			 screen.finish();
			 screen.overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
		 }
	 }
}
