/*
 * Vibrates the dialog's vibrator for 450 ms every two seconds until interrupted; the first pulse
 * comes only after the first two-second wait.
 */
package com.syrono.androiddialer;

final class CallDialog3VibrateThread extends Thread {
	 private final CallDialog3 dialog;

	 CallDialog3VibrateThread(CallDialog3 dialog) {
		 this.dialog = dialog;
	 }

	 public final void run() {
		 while (true) {
			 try {
				 Thread.sleep(2000L);
			 } catch (InterruptedException e) {
				 return;
			 }

			 dialog.vibrator.vibrate(450L);
		 }
	 }
}
