/*
 * Closes the call screen on a timer: after 1.5 seconds it posts the "Call End" label update, then
 * 0.2 seconds later finishes the dialog.
 */
package com.syrono.androiddialer;

import android.os.Handler;

final class CallDialog2EndCallThread extends Thread {
	 final CallDialog2 dialog;
	 private final Handler handler;

	 CallDialog2EndCallThread(CallDialog2 dialog, Handler handler) {
		 this.dialog = dialog;
		 this.handler = handler;
	 }


	 public final void run() {
		 // An interrupt in either sleep skips every later step, so the label is not set or the
		 // dialog is not finished.
		 try {
			 Thread.sleep(1500L);

			 handler.post(new CallDialog2EndCallRunnable(this));

			 Thread.sleep(200L);

			 dialog.finish();
			 dialog.applyExitTransition();
		 } catch (InterruptedException e) {
		 }
	 }
}
