/*
 * Handles the exit confirmation. If the don't-show-again box is ticked, it saves "2" under the
 * exit-behaviour key. It then shuts down the dialer service when one is bound, finishes the
 * activity and dismisses the dialog.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;

import com.syrono.fourgcall.R;

final class ExitClickListener implements DialogInterface.OnClickListener {

	private final OneDialerActivity activity;

	 ExitClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 if (activity.dontShowAgain.isChecked()) {
			 AccountPreferenceAdvance.saveString(activity, activity.getString(R.string.exit_bhv_key), "2");
		 }
		 if (activity.dialerService != null) {
			 activity.dialerService.shutdown();
		 }
		 activity.finish();
		 dialog.dismiss();
	 }

}
