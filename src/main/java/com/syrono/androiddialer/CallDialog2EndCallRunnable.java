/*
 * Shows "Call End" in the dialog's status label; the end-call thread posts it through a handler.
 */
package com.syrono.androiddialer;

final class CallDialog2EndCallRunnable implements Runnable {
	 private final CallDialog2EndCallThread thread;

	 CallDialog2EndCallRunnable(CallDialog2EndCallThread thread) {
		 this.thread = thread;
	 }

	 public final void run() {
		 thread.dialog.statusLabel.setText("Call End");
	 }

}
