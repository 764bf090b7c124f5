package com.syrono.androiddialer;

import android.content.DialogInterface;

final class CancelFinishClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 CancelFinishClickListener(OneDialerActivity paramOneDialerActivity) {
		 activity = paramOneDialerActivity;
	 }

	 /**
	  * Cancels the dialog, then closes the activity that showed it.
	  */
	 public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		 paramDialogInterface.cancel();
		 activity.finish();
	 }
}
