/*
 * Pings about every two seconds until interrupted: each pass queues a ping runnable on the
 * dialog's UI thread, then sleeps.
 */
package com.syrono.androiddialer;

final class CallDialog3PingThread extends Thread {
	 private final CallDialog3 dialog;

	 CallDialog3PingThread(CallDialog3 dialog) {
		 this.dialog = dialog;
	 }

	 public final void run() {
		 while (true) {
			 dialog.runOnUiThread(new CallDialog3PingRunnable(dialog));

			 try
			 {
				 Thread.sleep(2000L);
			 } catch (InterruptedException e) {
				 // An interrupt during the sleep is the loop's only exit.
				 return;
			 }
		 }
	 }

}
