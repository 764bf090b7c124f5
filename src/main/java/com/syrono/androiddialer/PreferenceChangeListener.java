package com.syrono.androiddialer;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	 private final AccountPreference preference;

	 PreferenceChangeListener(AccountPreference paramAccountPreference) {
		 preference = paramAccountPreference;
	 }

	 public final void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String paramString) {
		 // Any preference change re-checks the whole form, so Save stays enabled only while the
		 // form is valid.
		 preference.saveButton.setEnabled(preference.isFormValid());
	 }
}
