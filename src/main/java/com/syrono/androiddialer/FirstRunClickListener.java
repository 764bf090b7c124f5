/*
 * Runs first-launch setup when its dialog button is pressed. It clears the first_run flag, resets
 * account defaults, may save a default operator code and rebuilds the account. It then either asks
 * for an operator or registers with the dialer service.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class FirstRunClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 FirstRunClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 SharedPreferences.Editor editor = activity.prefs.edit();
		 editor.putBoolean("first_run", false);
		 // commit writes synchronously, so the flag is stored even if the setup below fails.
		 editor.commit();

		 // Any exception silently stops the remaining setup steps, while first_run stays false.
		 try {
			 AccountPreference.resetDefaults(activity);
			 if (activity.useDefaultOperator) {
				 AccountPreference.saveOperatorCode(activity, "50175");
			 }
			 activity.refreshAccount();
			 activity.account = AccountPreference.createAccount(activity);
			 // Without an operator code, the operator dialog is shown instead of registering.
			 if (!activity.account.hasOperatorCode()) {
				 activity.showOperatorDialog();
			 } else if (activity.dialerService != null) {
				 activity.dialerService.register(true);
			 }
		 } catch(Exception e) {
			 // Ignore account errors..
		 }
	 }
}
