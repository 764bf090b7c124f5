/*
 * Shows a short "Call limit exceed" toast over the call dialog, then ends the call with code 101.
 */
package com.syrono.androiddialer;

import android.widget.Toast;

final class CallLimitToastRunnable implements Runnable {
	 private final CallDialog3 dialog;

	 CallLimitToastRunnable(CallDialog3 dialog) {
		 this.dialog = dialog;
	 }

	 public final void run() {
		Toast.makeText(this.dialog, "Call limit exceed", Toast.LENGTH_SHORT).show();
		this.dialog.endCall(false, 101);
	 }
}
