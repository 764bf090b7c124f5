package com.syrono.androiddialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.syrono.fourgcall.R;
import com.welrarel.config.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advanced audio settings screen, launched as the dialer opens it, and the echo-cancel mend. */
@RunWith(RobolectricTestRunner.class)
public class AccountPreferenceAdvanceTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

	private String key(int id)
	{
		return this.context.getString(id);
	}

	private AccountPreferenceAdvance launch()
	{
		return Robolectric.buildActivity(AccountPreferenceAdvance.class).setup().get();
	}

	private static String summary(AccountPreferenceAdvance a, String key)
	{
		return a.findPreference(key).getSummary().toString();
	}

	/** Clicks a preference as a tap on its row does. */
	private static void tap(AccountPreferenceAdvance a, Preference p)
	{
		for (int i = 0; i < a.getPreferenceScreen().getRootAdapter().getCount(); i++) {
			if (a.getPreferenceScreen().getRootAdapter().getItem(i) == p) {
				a.getListView().performItemClick(null, i, i);
			}
		}
	}

	/** Back, then the finish() the system asks of a non-root screen (here it is the root). */
	private static void back(android.app.Activity a)
	{
		a.onBackPressed();
		a.finish();
	}

	@Test
	public void opensWithSummariesAndBandwidthListFollowingSwitch()
	{
		this.prefs.edit().putString(key(R.string.echo_cancel_key), "2").putString(key(R.string.bandwidth_option_key), "9")
				.putString(key(R.string.exit_bhv_key), "1").commit();
		AccountPreferenceAdvance a = launch();
		assertEquals("Acoustic Echo Canceler", summary(a, key(R.string.echo_cancel_key)));
		assertEquals("Medium", summary(a, key(R.string.bandwidth_option_key)));
		assertEquals("Minimize", summary(a, key(R.string.exit_bhv_key)));
		assertEquals("Mode 1", summary(a, key(R.string.audio_mode_key)));
		Preference list = a.findPreference(key(R.string.bandwidth_option_key));
		assertFalse(list.isEnabled());
		tap(a, a.findPreference(key(R.string.enable_bandwidth_key)));
		assertTrue(this.prefs.getBoolean(key(R.string.enable_bandwidth_key), false));
		assertTrue(list.isEnabled());
		tap(a, a.findPreference(key(R.string.enable_bandwidth_key)));
		assertFalse(list.isEnabled());
	}

	@Test
	public void saveCopiesValuesAndFlagsOnlyBandwidthChanges()
	{
		this.prefs.edit().putString(key(R.string.user_name_key), "alice").putString(key(R.string.password_key), "pw").commit();
		AccountPreferenceAdvance a = launch();
		this.prefs.edit().putString(key(R.string.echo_cancel_key), "2").putInt(key(R.string.mic_gain_key), 7).commit();
		a.findViewById(R.id.save).performClick();
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreferenceAdvance.EXTRA_PREF_CHANGED, true));
		assertEquals("2", NetworkType.getInstance().getEchoCancel());
		assertEquals(7, NetworkType.getInstance().getMicGain());

		a = launch();
		this.prefs.edit().putString(key(R.string.bandwidth_option_key), "2").commit();
		a.findViewById(R.id.save).performClick();
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreferenceAdvance.EXTRA_PREF_CHANGED, false));
	}

	@Test
	public void resetWritesDefaultsIntoOpenScreenAndBackRestores()
	{
		this.prefs.edit().putString(key(R.string.echo_cancel_key), "2").putString(key(R.string.exit_bhv_key), "2")
				.putBoolean(key(R.string.enable_bandwidth_key), true).putBoolean(key(R.string.silent_mode_key), false)
				.putInt(key(R.string.mic_gain_key), 7).putString(key(R.string.bandwidth_option_key), "1").commit();
		AccountPreferenceAdvance a = launch();
		assertEquals("7", summary(a, key(R.string.mic_gain_key)));
		a.findViewById(R.id.reset).performClick();
		assertEquals(1, this.prefs.getInt(key(R.string.mic_gain_key), -1));
		assertEquals("1", summary(a, key(R.string.mic_gain_key)));
		assertEquals("0", this.prefs.getString(key(R.string.echo_cancel_key), null));
		assertEquals("1", this.prefs.getString(key(R.string.audio_mode_key), null));
		assertTrue(this.prefs.getBoolean(key(R.string.silent_mode_key), false));
		assertEquals("0", ((ListPreference) a.findPreference(key(R.string.echo_cancel_key))).getValue());
		assertEquals("No Echo Canceller", summary(a, key(R.string.echo_cancel_key)));
		assertEquals("Ask me", summary(a, key(R.string.exit_bhv_key)));
		assertFalse(a.findPreference(key(R.string.bandwidth_option_key)).isEnabled());
		back(a);
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreferenceAdvance.EXTRA_PREF_CHANGED, false));

		// Back after Reset kept the defaults; now Back undoes edits, the bandwidth option too.
		a = launch();
		this.prefs.edit().putString(key(R.string.echo_cancel_key), "1").putInt(key(R.string.mic_gain_key), 5)
				.putString(key(R.string.bandwidth_option_key), "2").commit();
		back(a);
		assertEquals("0", this.prefs.getString(key(R.string.echo_cancel_key), null));
		assertEquals(1, this.prefs.getInt(key(R.string.mic_gain_key), -1));
		assertEquals("1", this.prefs.getString(key(R.string.bandwidth_option_key), null));
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(AccountPreferenceAdvance.EXTRA_PREF_CHANGED, true));
	}

	@Test
	public void echoCancelScreensOpenAfterEachOthersSaves()
	{
		AccountPreference.resetDefaults(this.context);
		AccountPreferenceAdvance adv = launch();
		adv.findViewById(R.id.reset).performClick();
		AccountPreference acc = Robolectric.buildActivity(AccountPreference.class).setup().get();
		back(acc);
		adv = launch();
		this.prefs.edit().putString(key(R.string.echo_cancel_key), "2").commit();
		adv.findViewById(R.id.save).performClick();
		acc = Robolectric.buildActivity(AccountPreference.class).setup().get();
		acc.findViewById(R.id.save).performClick();
		adv = launch();
		assertEquals("Acoustic Echo Canceler", summary(adv, key(R.string.echo_cancel_key)));
		AccountPreference.resetDefaults(this.context);
		launch();
		assertFalse(this.prefs.getBoolean(key(R.string.echo_cancel_enable_key), true));
	}
}
