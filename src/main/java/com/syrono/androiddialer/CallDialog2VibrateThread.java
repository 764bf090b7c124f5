package com.syrono.androiddialer;

final class CallDialog2VibrateThread extends Thread {
	 private final CallDialog2 dialog;

	 CallDialog2VibrateThread(CallDialog2 paramCallDialog2) {
		 dialog = paramCallDialog2;
	 }

	 public final void run() {
		 while (true) {
			 try {
				 // Vibrates for 450 ms after each two-second pause. Interrupting the thread is the
				 // only way out.
				 Thread.sleep(2000L);
			 } catch (InterruptedException localInterruptedException) {
				 return;
			 }

			 dialog.vibrator.vibrate(450L);
		 }
	 }
}
