package com.syrono.androiddialer;

import android.content.DialogInterface;

/**
 * Dialog button that only dismisses. The activity reference is kept but not used.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 DismissClickListener(OneDialerActivity paramOneDialerActivity) {
		 this.activity = paramOneDialerActivity;
	 }

	 public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		 paramDialogInterface.dismiss();
	 }

}
