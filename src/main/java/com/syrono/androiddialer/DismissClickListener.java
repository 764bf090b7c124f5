/*
 * A dialog button handler that dismisses its dialog, whichever button was pressed; unlike cancel,
 * dismiss does not fire the dialog's cancel listener.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 DismissClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
	 }

}
