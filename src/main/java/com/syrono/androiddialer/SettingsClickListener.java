/*
 * A dialog button handler that opens the system Settings screen and then cancels the dialog; the
 * dialer activity is not finished.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 SettingsClickListener(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 Intent intent = new Intent(Settings.ACTION_SETTINGS);
		 activity.startActivity(intent);
		 dialog.cancel();
	 }
}
