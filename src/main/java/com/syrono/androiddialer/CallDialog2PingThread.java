/*
 * Pings about every two seconds until interrupted: each pass queues a ping runnable on the
 * dialog's UI thread, then sleeps.
 */
package com.syrono.androiddialer;

final class CallDialog2PingThread extends Thread {
	 private final CallDialog2 dialog;

	 CallDialog2PingThread(CallDialog2 dialog) {
		 this.dialog = dialog;
	 }

	 public final void run() {
		 while (true) {
			 dialog.runOnUiThread(new CallDialog2PingRunnable(dialog));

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
