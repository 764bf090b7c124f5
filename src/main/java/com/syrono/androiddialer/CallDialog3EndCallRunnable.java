/*
 * Shows "Call End" in the dialog's status label; the end-call thread posts it through a handler.
 */
package com.syrono.androiddialer;

final class CallDialog3EndCallRunnable implements Runnable {
	 private final CallDialog3EndCallThread thread;

	 CallDialog3EndCallRunnable(CallDialog3EndCallThread thread) {
		 this.thread = thread;
	 }

	 public final void run() {
		 thread.dialog.statusLabel.setText("Call End");
	 }

}
