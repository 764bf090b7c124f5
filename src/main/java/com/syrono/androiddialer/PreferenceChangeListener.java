/*
 * Rechecks the account form on every preference change and enables the save button only while the
 * form is valid.
 */
package com.syrono.androiddialer;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	 private final AccountPreference preference;

	 PreferenceChangeListener(AccountPreference preference) {
		 this.preference = preference;
	 }

	 public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		 preference.saveButton.setEnabled(preference.isFormValid());
	 }
}
