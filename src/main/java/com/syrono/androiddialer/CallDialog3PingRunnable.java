/*
 * Runs one ping on the dialog's pinger and skips it when the pinger is null; the ping thread
 * queues it on the UI thread.
 */
package com.syrono.androiddialer;

final class CallDialog3PingRunnable implements Runnable {
	 private final CallDialog3 dialog;

	 public CallDialog3PingRunnable(CallDialog3 dialog) {
		 this.dialog = dialog;
		 new Thread().start();
	 }

	 public final void run() {
		 if (dialog.pinger != null) {
			 dialog.pinger.ping();
		 }
	 }
}
