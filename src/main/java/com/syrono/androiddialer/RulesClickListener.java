package com.syrono.androiddialer;

import android.app.AlertDialog;
import android.preference.Preference;

import com.syrono.fourgcall.R;

/**
 * Click on the dual-path "rules" preference: shows the dialing rules in a dialog.
 */
final class RulesClickListener implements Preference.OnPreferenceClickListener {
	 private final AccountPreference activity;

	 RulesClickListener(AccountPreference paramAccountPreference) {
		 activity = paramAccountPreference;
	 }

	 public final boolean onPreferenceClick(Preference paramPreference) {
		 new AlertDialog.Builder(activity).setTitle(paramPreference.getTitle())
				 .setMessage(R.string.dialing_rules).setPositiveButton(android.R.string.ok, null).show();
		 return true;
	 }
}
