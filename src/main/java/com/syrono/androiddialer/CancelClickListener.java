package com.syrono.androiddialer;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog. The activity is kept but not used.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 CancelClickListener(OneDialerActivity paramOneDialerActivity) {
		 activity = paramOneDialerActivity;
	 }

	 public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		 paramDialogInterface.cancel();
	 }
}
