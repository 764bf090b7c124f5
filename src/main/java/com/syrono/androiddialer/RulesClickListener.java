package com.syrono.androiddialer;

import android.app.AlertDialog;
import android.preference.Preference;

import com.syrono.fourgcall.R;

/**
 * Click on the dual-path "rules" preference: shows the dialing rules in a dialog.
 */
final class RulesClickListener implements Preference.OnPreferenceClickListener {
	 private final AccountPreference activity;

	 RulesClickListener(AccountPreference activity) {
		 this.activity = activity;
	 }

	 public final boolean onPreferenceClick(Preference preference) {
		 new AlertDialog.Builder(activity).setTitle(preference.getTitle())
				 .setMessage(R.string.dialing_rules).setPositiveButton(android.R.string.ok, null).show();
		 return true;
	 }
}
