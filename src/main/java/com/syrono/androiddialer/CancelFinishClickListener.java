/*
 * A dialog button handler that cancels the dialog and then finishes the dialer activity, so the
 * screen closes along with the prompt.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;

final class CancelFinishClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 CancelFinishClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 dialog.cancel();
		 activity.finish();
	 }
}
