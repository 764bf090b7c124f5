package com.syrono.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.syrono.fourgcall.R;
import com.syrono.widgets.PasswordPreference;
import com.welrarel.config.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account settings screen, launched as the dialer opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountPreferenceTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

	private String key(int id)
	{
		return this.context.getString(id);
	}

	private AccountPreference launch(String user, String password)
	{
		this.prefs.edit().putString(key(R.string.user_name_key), user).putString(key(R.string.password_key), password).commit();
		return Robolectric.buildActivity(AccountPreference.class).setup().get();
	}

	private static boolean masked(PasswordPreference p)
	{
		return (p.getEditText().getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}

	/** Back, then the finish() the system asks of a non-root screen (here it is the root). */
	private static void back(android.app.Activity a)
	{
		a.onBackPressed();
		a.finish();
	}

	@Test
	public void opensWithSummariesAndMaskedPassword()
	{
		this.prefs.edit().putString(key(R.string.audio_mode_key), "2").commit();
		AccountPreference a = launch("alice", "secret");
		PasswordPreference pw = (PasswordPreference) a.findPreference(key(R.string.password_key));
		assertEquals("alice", a.findPreference(key(R.string.user_name_key)).getSummary().toString());
		assertEquals("********", pw.getSummary().toString());
		assertTrue(masked(pw));
		assertEquals("Mode Com", a.findPreference(key(R.string.audio_mode_key)).getSummary().toString());
		assertTrue(a.saveButton.isEnabled());
	}

	@Test
	public void emptyFieldsShowHintsPlainPasswordAndSaveFollowsEdits()
	{
		AccountPreference a = launch("", "");
		PasswordPreference pw = (PasswordPreference) a.findPreference(key(R.string.password_key));
		assertEquals(a.getString(R.string.user_name_sum), a.findPreference(key(R.string.user_name_key)).getSummary().toString());
		assertEquals(a.getString(R.string.password_sum), pw.getSummary().toString());
		assertFalse(masked(pw));
		assertFalse(a.saveButton.isEnabled());
		this.prefs.edit().putString(key(R.string.user_name_key), "bob").commit();
		assertFalse(a.saveButton.isEnabled());
		this.prefs.edit().putString(key(R.string.password_key), "pw").commit();
		assertTrue(a.saveButton.isEnabled());
		this.prefs.edit().putString(key(R.string.user_name_key), "").commit();
		assertFalse(a.saveButton.isEnabled());
	}

	@Test
	public void saveStoresCredentialsAndFlagsOnlyTheirChange()
	{
		AccountPreference a = launch("alice", "secret");
		this.prefs.edit().putString(key(R.string.audio_mode_key), "2").commit();
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreference.EXTRA_PREF_CHANGED, true));

		a = launch("alice", "secret");
		this.prefs.edit().putString(key(R.string.password_key), "other").commit();
		a.findViewById(R.id.save).performClick();
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreference.EXTRA_PREF_CHANGED, false));
		assertEquals("alice", NetworkType.getInstance().getUserName());
		assertEquals("other", NetworkType.getInstance().getPassword());
	}

	@Test
	public void backRestoresValuesReadAtCreation()
	{
		AccountPreference a = launch("alice", "secret");
		this.prefs.edit().putString(key(R.string.user_name_key), "bob").putString(key(R.string.password_key), "x").commit();
		back(a);
		assertEquals("alice", this.prefs.getString(key(R.string.user_name_key), null));
		assertEquals("secret", this.prefs.getString(key(R.string.password_key), null));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreference.EXTRA_PREF_CHANGED, true));
	}

	@Test
	public void firstRunDefaultsAndOperatorCode()
	{
		AccountPreference.resetDefaults(this.context);
		AccountPreference.saveOperatorCode(this.context, "50175");
		assertEquals("50175", NetworkType.getInstance().getOperatorCode());
		assertTrue(AccountPreference.createAccount(this.context).hasOperatorCode());
		assertFalse(AccountPreference.createAccount(this.context).hasCredentials());
		assertTrue(this.prefs.getBoolean(key(R.string.silent_mode_key), false));
		assertEquals("0", this.prefs.getString(key(R.string.exit_bhv_key), null));
		AccountPreference.saveOperatorCode(this.context, "0");
		assertFalse(AccountPreference.createAccount(this.context).hasOperatorCode());
	}
}
