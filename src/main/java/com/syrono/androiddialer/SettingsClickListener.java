package com.syrono.androiddialer;

import android.content.DialogInterface;
import android.content.Intent;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	 private final OneDialerActivity activity;

	 SettingsClickListener(OneDialerActivity paramOneDialerActivity) {
		 activity = paramOneDialerActivity;
	 }

	 public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		 // Opens the system Settings screen, then cancels this dialog. The activity stays open
		 // underneath.
		 Intent localIntent = new Intent("android.settings.SETTINGS");
		 activity.startActivity(localIntent);
		 paramDialogInterface.cancel();
	 }
}
