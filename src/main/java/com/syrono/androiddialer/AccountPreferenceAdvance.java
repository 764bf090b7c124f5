/*
 * Audio settings screen that stores each edit in the default shared preferences at once and keeps,
 * in fields, the values read by captureStoredValues. onPreferenceChange refreshes the list
 * summaries and the bandwidth list's enabled state as edits arrive. Save pushes the stored values
 * into the NetworkType instance and reports whether the bandwidth settings moved from the captured
 * ones. Reset writes defaults, pushes them, recaptures them and resyncs every widget, so a later
 * Back keeps them.
 */
package com.syrono.androiddialer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.syrono.fourgcall.R;
import com.syrono.widgets.SeekBarPreference;
import com.welrarel.config.NetworkType;
import com.welrarel.platform.ByteUtils;

/**
 * Advanced audio settings screen. Edits are stored at once; Save copies the stored values into
 * NetworkType, Reset writes defaults, and Back restores the values read at creation or at the last
 * Reset.
 */
public class AccountPreferenceAdvance extends PreferenceActivity implements Preference.OnPreferenceChangeListener, View.OnClickListener
{
	private SeekBarPreference micGainPref;
	private CheckBoxPreference silentModePref;
	private CheckBoxPreference waitingTonePref;
	private CheckBoxPreference autoGainPref;
	private CheckBoxPreference noiseSupPref;
	private CheckBoxPreference bandwidthPref;
	private ListPreference bandwidthList;
	private ListPreference echoCancelList;
	private ListPreference exitBehaviorList;
	private ListPreference audioModeList;
	private String exitBehavior;
	private String audioMode;
	/**
	 * Default 1 matches getMicGain's fallback for a missing key.
	 */
	private int micGain = 1;
	private boolean silentMode;
	private boolean waitingTone;
	private boolean autoGain;
	private boolean noiseSup;
	private boolean bandwidthEnabled;
	private String echoCancel;
	private String bandwidthOption;
	private Button saveButton;
	private Button resetButton;
	/**
	 * Reported in finish(); Save recomputes it, Reset sets it true, and Back leaves it as is.
	 */
	private boolean changed = false;

	public static String EXTRA_PREF_CHANGED = "pref_changed";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.account_preference_advance);
		setContentView(R.layout.preference_screen_title);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		this.saveButton = ((Button)findViewById(R.id.save));
		
		// The Reset button in the title layout is made visible here; Save and Reset share onClick.
		this.resetButton = ((Button)findViewById(R.id.reset));
		this.resetButton.setVisibility(View.VISIBLE);
		this.resetButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		getListView().setBackgroundColor(Color.parseColor("#F5F5F5"));

		PreferenceScreen preferenceScreen = getPreferenceScreen();

		this.echoCancelList = ((ListPreference)preferenceScreen.findPreference(getString(R.string.echo_cancel_key)));
		this.echoCancelList.setOnPreferenceChangeListener(this);
		
		this.silentModePref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.silent_mode_key)));
		this.waitingTonePref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.waiting_tone_key)));
		this.micGainPref = ((SeekBarPreference)preferenceScreen.findPreference(getString(R.string.mic_gain_key)));
		this.audioModeList = ((ListPreference)preferenceScreen.findPreference(getString(R.string.audio_mode_key)));
		this.audioModeList.setOnPreferenceChangeListener(this);
		this.autoGainPref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.auto_gain_key)));
		
		this.noiseSupPref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.noise_sup_key)));
		this.bandwidthPref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.enable_bandwidth_key)));
		this.bandwidthList = ((ListPreference)preferenceScreen.findPreference(getString(R.string.bandwidth_option_key)));
		this.bandwidthList.setOnPreferenceChangeListener(this);
		this.exitBehaviorList = ((ListPreference)preferenceScreen.findPreference(getString(R.string.exit_bhv_key)));
		this.exitBehaviorList.setOnPreferenceChangeListener(this);
		
		// Only these three checkboxes and the four lists are routed to onPreferenceChange; mic
		// gain, auto gain and noise suppression are stored by the framework without it.
		initCheckBoxPreference(this.silentModePref);
		initCheckBoxPreference(this.bandwidthPref);
		initCheckBoxPreference(this.waitingTonePref);
		
		// Must run before the summary updates below, which read the captured fields.
		captureStoredValues();
		
		String userName = getStringPref(this, R.string.user_name_key);
		String password = getStringPref(this, R.string.password_key);
		// Save needs a non-empty stored user name and password; Reset stays usable either way.
		this.saveButton.setEnabled((userName != null) && (password != null) && (!userName.isEmpty()) && (!password.isEmpty()));
		
		updateEchoCancelSummary(this.echoCancel);
		updateAudioModeSummary(this.audioMode);
		updateBandwidthSummary(this.bandwidthOption);
		updateExitBehaviorSummary(this.exitBehavior);
		
		// The bandwidth list is editable only while the stored bandwidth switch is on.
		this.bandwidthList.setEnabled(getBoolPref(this, R.string.enable_bandwidth_key));
	}

	@Override
	public void onBackPressed() {
		
		// Back writes the values captured in onCreate, or at the last Reset, over the stored ones,
		// undoing edits made without Save; a Reset stays reported. Mic gain is stored as an int,
		// so it bypasses the string and boolean helpers.
		saveBoolValue(this.silentModePref.getKey(), this.silentMode);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(this.micGainPref.getKey(), this.micGain).commit();
		saveStringValue(this.audioModeList.getKey(), audioMode);
		saveBoolValue(this.autoGainPref.getKey(), this.autoGain);
		
		saveBoolValue(this.noiseSupPref.getKey(), this.noiseSup);
		saveStringValue(this.echoCancelList.getKey(), echoCancel);
		saveBoolValue(this.bandwidthPref.getKey(), this.bandwidthEnabled);
		saveStringValue(this.bandwidthList.getKey(), this.bandwidthOption);
		
		saveBoolValue(this.waitingTonePref.getKey(), this.waitingTone);
		saveStringValue(this.exitBehaviorList.getKey(), this.exitBehavior);
		
		super.onBackPressed();	
	}
	
	@Override
	public void finish()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PREF_CHANGED, this.changed);
		// The extra tells the caller whether the bandwidth settings changed or a
		// reset happened.
		setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
	}

	/**
	 * Reads the stored values that Back writes back.
	 */
	private void captureStoredValues() {
		this.silentMode = getBoolPref(this, R.string.silent_mode_key);
		this.waitingTone = getBoolPref(this, R.string.waiting_tone_key);
		this.micGain = getMicGain(this);
		this.audioMode =  getStringPref(this, R.string.audio_mode_key);
		this.bandwidthOption =  getStringPref(this,R.string.bandwidth_option_key);
		this.autoGain = getBoolPref(this, R.string.auto_gain_key);
		this.noiseSup = getBoolPref(this, R.string.noise_sup_key);
		this.echoCancel = getStringPref(this, R.string.echo_cancel_key);
		this.bandwidthEnabled = getBoolPref(this, R.string.enable_bandwidth_key);
		this.exitBehavior = getStringPref(this, R.string.exit_bhv_key);
	}

	/**
	 * Registers this activity as the checkbox's change listener so toggles reach
	 * onPreferenceChange.
	 */
	private void initCheckBoxPreference(CheckBoxPreference checkPref)
	{
		checkPref.setOnPreferenceChangeListener(this);
		Boolean selected =  PreferenceManager.getDefaultSharedPreferences(checkPref.getContext()).getBoolean(checkPref.getKey(), false);
	}

	/**
	 * Maps the stored value to a label: "1" is Default, "2" is Acoustic Echo Canceler, and "0",
	 * the "" read for a missing key or any other value is No Echo Canceller.
	 */
	private void updateEchoCancelSummary(String value) {
		if (value.equals("0")) {
			this.echoCancelList.setSummary("No Echo Canceller");
		} else if(value.equals("1")){
			this.echoCancelList.setSummary("Default");
		} else if(value.equals("2")){
			this.echoCancelList.setSummary("Acoustic Echo Canceler");
		} else {
			this.echoCancelList.setSummary("No Echo Canceller");
		}
	}
	
	/**
	 * Exit behaviour labels: "1" is Minimize, "2" is Close, and anything else, including "" and
	 * "0", is Ask me.
	 */
	private void updateExitBehaviorSummary(String value) {
		if (value.equals("0")) {
			this.exitBehaviorList.setSummary("Ask me");
		} else if(value.equals("1")){
			this.exitBehaviorList.setSummary("Minimize");
		} else if(value.equals("2")){
			this.exitBehaviorList.setSummary("Close");
		} else {
			this.exitBehaviorList.setSummary("Ask me");
		}
	}
	
	/**
	 * Same audio mode key as the account screen, labelled here: "2" as Mode 2 and any other value
	 * as Mode 1.
	 */
	private void updateAudioModeSummary(String value) {
		if (value.equals("1")) {
			this.audioModeList.setSummary("Mode 1");
		} else if (value.equals("2")) {
			this.audioModeList.setSummary("Mode 2");
		} else {
			this.audioModeList.setSummary("Mode 1");
		}
		
	}
	
	/**
	 * "0" is High; a missing option, read as "", falls to Medium, the same label as "1".
	 */
	private void updateBandwidthSummary(String value) {
		if (value.equals("0")) {
			this.bandwidthList.setSummary("High");
		} else if(value.equals("1")){
			this.bandwidthList.setSummary("Medium");
		} else if(value.equals("2")){
			this.bandwidthList.setSummary("Low");
		} else {
			this.bandwidthList.setSummary("Medium");
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework store newValue; a preference not matched below is
		// rejected.
		boolean valid = false;
		if (preference == this.echoCancelList) {
			updateEchoCancelSummary((String)newValue);
			valid = true;
		} else if (preference == this.exitBehaviorList) {
			updateExitBehaviorSummary((String)newValue);
			valid = true;
		} else if (preference == this.audioModeList) {
			updateAudioModeSummary((String) newValue);
			valid = true;
		} else if (preference == this.bandwidthList) {
			updateBandwidthSummary((String) newValue);
			valid = true;
		} else if (preference == silentModePref || preference == waitingTonePref ) {
			valid = true;
		} else if(preference == this.bandwidthPref) {
			// the stored value is still the old one here, so the list follows its negation
			this.bandwidthList.setEnabled(getBoolPref(this, R.string.enable_bandwidth_key) ? false : true);
			valid = true;
		}
		return valid;
	}
	
	public static String getStringPref(Context context, int appStringId) {
		return  android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(appStringId), "");
	}

	/**
	 * Missing keys give "" for strings and false for booleans, so on a fresh install the captured
	 * values are "" and false.
	 */
	private static boolean getBoolPref (Context context, int appStringId) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(appStringId), false);
	}

	/**
	 * The default applies only when the key is missing; after Reset writes the keys it has no
	 * effect on the result.
	 */
	private static boolean getBoolPrefOrDefault (Context context, int appStringId, boolean defaultValue) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(appStringId), defaultValue);
	}

	private static int getMicGain (Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.mic_gain_key), 1);
	}

	/**
	 * Writes use commit(), which stores synchronously, so Back's writes land before the activity
	 * finishes.
	 */
	private void saveBoolValue(String key, boolean value) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).commit();
	}
	
	private void saveStringValue(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
	}
	
	/**
	 * Writes to any key given, without resolving a resource id.
	 */
	public static void saveString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();		
	}

	private static void saveStringPref (Context context, int appStringId, String value) {
		String key = context.getString(appStringId);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
	
	private static void saveBoolPref(Context context, int appStringId, boolean value) {
		String key = context.getString(appStringId);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.saveButton) {
			// Only the bandwidth switch and option are compared with the captured values. Example:
			// captured option "1" and stored "2" sets changed true, while changing echo cancel
			// alone leaves it false.
			if ((this.bandwidthEnabled == getBoolPref(this,
					R.string.enable_bandwidth_key))
					&& (this.bandwidthOption.equals(getStringPref(this,
							R.string.bandwidth_option_key)))) {
				this.changed = false;
			} else {
				this.changed = true;
			}

			// Copies the stored values into the shared NetworkType; exit behaviour is only stored,
			// not passed on. Echo cancel goes as the list's string, such as "2".
			NetworkType config = NetworkType.getInstance();

			config.setSilentMode(getBoolPref(this, R.string.silent_mode_key));
			config.setWaitingTone(getBoolPref(this, R.string.waiting_tone_key));
			config.setMicGain(getMicGain(this));
			config.setAudioMode(getStringPref(this, R.string.audio_mode_key));
			config.setAutoGain(getBoolPref(this, R.string.auto_gain_key));
			config.setNoiseSuppression(getBoolPref(this, R.string.noise_sup_key));
			config.setEchoCancel(getStringPref(this, R.string.echo_cancel_key));
			config.setBandwidthEnabled(getBoolPref(this, R.string.enable_bandwidth_key));
			config.setBandwidthOption(getStringPref(this, R.string.bandwidth_option_key));

			finish();
		} else if (view == resetButton) {
			// Same defaults as AccountPreference.resetDefaults, except that echo cancel is written
			// to the list key as "0" and NetworkType is filled here field by field; the bandwidth
			// option keeps its stored value.
			if (ByteUtils.getDeviceType() == 3) {
				saveStringPref(this, R.string.audio_mode_key, "2");
			} else {
				saveStringPref(this, R.string.audio_mode_key, "1");
			}

			saveBoolPref(this, R.string.silent_mode_key, true);
			saveBoolPref(this, R.string.waiting_tone_key, false);
			// Mic gain is an int key, so it is written with putInt.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.mic_gain_key), 1).commit();
			saveBoolPref(this, R.string.auto_gain_key, false);
			saveBoolPref(this, R.string.noise_sup_key, false);
			saveStringPref(this, R.string.echo_cancel_key, "0");
			saveBoolPref(this, R.string.enable_bandwidth_key, false);
			saveStringPref(this, R.string.exit_bhv_key, "0");

			// A Reset is reported to the caller even if every value was already at its default.
			this.changed = true;

			NetworkType config = NetworkType.getInstance();

			config.setSilentMode(getBoolPref(this, R.string.silent_mode_key));
			config.setWaitingTone(getBoolPref(this, R.string.waiting_tone_key));
			config.setMicGain(getMicGain(this));
			config.setAudioMode(getStringPref(this, R.string.audio_mode_key));
			config.setAutoGain(getBoolPref(this, R.string.auto_gain_key));
			config.setNoiseSuppression(getBoolPref(this, R.string.noise_sup_key));
			config.setEchoCancel(getStringPref(this, R.string.echo_cancel_key));
			config.setBandwidthEnabled(getBoolPref(this, R.string.enable_bandwidth_key));
			config.setBandwidthOption(getStringPref(this, R.string.bandwidth_option_key));
			saveStringPref(this, R.string.exit_bhv_key, "0");
			// Back after a Reset keeps these defaults, as NetworkType now holds them.
			captureStoredValues();
			// ListPreference.setValue stores the value without calling onPreferenceChange, so each
			// summary is refreshed explicitly before the value is set.
			updateEchoCancelSummary(config.getEchoCancel());
			this.echoCancelList.setValue(getStringPref(this,
					R.string.echo_cancel_key));

			updateAudioModeSummary(config.getAudioMode());
			this.audioModeList.setValue(getStringPref(this,
					R.string.audio_mode_key));

			updateExitBehaviorSummary(getStringPref(this,
					R.string.exit_bhv_key));
			this.exitBehaviorList.setValue(getStringPref(this,
					R.string.exit_bhv_key));

			// setChecked also stores the value; reading the keys just written keeps the widgets in
			// line with what Reset stored.
			this.silentModePref.setChecked(getBoolPrefOrDefault(this,
					R.string.silent_mode_key, true));
			this.waitingTonePref.setChecked(getBoolPrefOrDefault(this,
					R.string.waiting_tone_key, true));
			this.bandwidthPref.setChecked(getBoolPrefOrDefault(this,
					R.string.enable_bandwidth_key, false));

			// Bandwidth was just switched off, so its option list is disabled, as onCreate would
			// do for that stored state.
			this.bandwidthList.setEnabled(false);
			this.micGainPref.setProgress(0);
			this.noiseSupPref.setChecked(getBoolPref(this,
					R.string.noise_sup_key));
			this.autoGainPref.setChecked(getBoolPref(this,
					R.string.auto_gain_key));
			
		}

	}

}
