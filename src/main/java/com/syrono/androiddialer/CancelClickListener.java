/*
 * A dialog button handler that only cancels its own dialog, whichever button was pressed.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 CancelClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 dialog.cancel();
	 }
}
