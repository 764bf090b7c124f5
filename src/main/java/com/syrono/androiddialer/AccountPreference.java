/*
 * Account settings screen whose edits go straight to the default shared preferences, under keys
 * named by string resources, while onCreate keeps a snapshot in fields. onPreferenceChange sets
 * the summaries, both at start through initPreference and on every later edit. Save compares the
 * stored credentials with the snapshot, pushes the stored settings into NetworkType via
 * applyConfig and reports through finish whether the credentials changed; Back writes the snapshot
 * back instead. Static helpers read, write and apply settings from any Context, and resetDefaults
 * rewrites the audio defaults.
 */
package com.syrono.androiddialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.syrono.fourgcall.R;
import com.syrono.widgets.PasswordPreference;
import com.welrarel.config.NetworkType;
import com.welrarel.platform.ByteUtils;
import com.welrarel.sip.AppSettings;

public class AccountPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener, View.OnClickListener
{
	Button saveButton;
	private EditTextPreference userNamePref;
	private EditTextPreference passwordPref;
	private EditTextPreference accessNumPref;
	private EditTextPreference pinPref;
	private ListPreference audioModePref;
	private CheckBoxPreference echoCancelPref;
	private CheckBoxPreference dualPathPref;
	private Preference rulesPref;

	/**
	 * Credentials read once in onCreate; Back restores user name and password from it, and Save
	 * compares against it to set changed.
	 */
	private AppSettings account;
	private boolean echoCancelEnabled;
	private boolean dualPathEnabled;
	private String audioMode;
	/**
	 * Sent to the caller in finish(); set only by Save and cleared by Back.
	 */
	private boolean changed = false;
	/**
	 * Gates every dual-path preference; while it is false those fields stay null and every branch
	 * that touches them is skipped.
	 */
	private boolean dualPathAvailable = false;
	
	private String pin;

	private String accessNum = "";

	public static String EXTRA_PREF_CHANGED = "pref_changed";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.account_preference);
		setContentView(R.layout.preference_screen_title);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

		this.saveButton = (Button)findViewById(R.id.save);
		this.saveButton.setOnClickListener(this);
		getListView().setBackgroundColor(Color.parseColor("#F5F5F5"));

		PreferenceScreen preferenceScreen = getPreferenceScreen();
		this.userNamePref = ((EditTextPreference)preferenceScreen.findPreference(getString(R.string.user_name_key)));
		this.passwordPref = ((EditTextPreference)preferenceScreen.findPreference(getString(R.string.password_key)));
		this.echoCancelPref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.echo_cancel_enable_key)));
		this.audioModePref = ((ListPreference)preferenceScreen.findPreference(getString(R.string.audio_mode_key)));
		this.audioModePref.setOnPreferenceChangeListener(this);

		registerPrefListener(userNamePref);
		registerPrefListener(passwordPref);

		// initPreference runs onPreferenceChange with the stored string, so the summaries show the
		// saved values (or hints when empty) from the start.
		initPreference(userNamePref);
		initPreference(passwordPref);
		initCheckBoxPreference(echoCancelPref);

		// Snapshot of the stored settings before any edit on this screen, used later by Save and
		// Back.
		this.account = createAccount(this);
		if (dualPathAvailable) {
			this.dualPathPref = ((CheckBoxPreference)preferenceScreen.findPreference(getString(R.string.dual_path_key)));
			this.accessNumPref = ((EditTextPreference)preferenceScreen.findPreference(getString(R.string.access_num_key)));
			this.pinPref = ((EditTextPreference)preferenceScreen.findPreference(getString(R.string.pin_key)));
			this.rulesPref = preferenceScreen.findPreference(getString(R.string.rules_key));
			this.rulesPref.setOnPreferenceClickListener(new RulesClickListener(this));
			initPreference(accessNumPref);
			initCheckBoxPreference(dualPathPref);
			initPreference(pinPref);

			this.dualPathEnabled = getBoolPref(this, R.string.dual_path_key);
			this.pin = getStringPref(this, R.string.pin_key);
			this.accessNum = getStringPref(this, R.string.access_num_key);

			registerPrefListener(dualPathPref);
			registerPrefListener(accessNumPref);
		}
		if (dualPathAvailable && !dualPathEnabled) {
			this.accessNumPref.setEnabled(false);
			this.pinPref.setEnabled(false);
			this.rulesPref.setEnabled(false);
		}

		// These two values are what Back writes back, undoing any edit made on this screen without
		// Save.
		this.echoCancelEnabled = getBoolPref(this, R.string.echo_cancel_enable_key);
		this.audioMode = getStringPref(this, R.string.audio_mode_key);
		updateAudioModeSummary(this.audioMode);
		// Save starts enabled only when isFormValid accepts the stored values; for example, a
		// stored user name with an empty password disables it.
		saveButton.setEnabled(isFormValid());		
	}

	/**
	 * Maps the stored list value to its label: "2" gives Mode Com, while "1", the "" read for a
	 * missing key, or any other value gives Mode Call.
	 */
	private void updateAudioModeSummary(String value) {
		if (value.equals("1")) {
			this.audioModePref.setSummary("Mode Call");
		} else if (value.equals("2")) {
			this.audioModePref.setSummary("Mode Com");
		} else {
			this.audioModePref.setSummary("Mode Call");
		}
		
	}

	@Override
	public void onBackPressed() {
		
		// Back never reports a change: it restores the snapshot taken in onCreate, and
		// super.onBackPressed() then finishes, so finish() sends changed = false.
		this.changed = false;

		saveString(userNamePref.getKey(), this.account.getUserName());
		saveString(passwordPref.getKey(), this.account.getPassword());

		boolean echo = this.echoCancelEnabled;
		PreferenceManager.getDefaultSharedPreferences(this)
				.edit()
				.putBoolean(echoCancelPref.getKey(), echo).commit();
		
		saveString(this.audioModePref.getKey(), audioMode);

		super.onBackPressed();
		
	}

	public static void saveOperatorCode(Context context, String operatorCode) {

		// NetworkType is updated first; any exception from it or from the write is swallowed, so a
		// failure in the first call skips storing the code.
		try {
			NetworkType.getInstance().setOperatorCode(operatorCode);
			PreferenceManager
					.getDefaultSharedPreferences(context)
					.edit()
					.putString(context.getString(R.string.operator_code_key),
							operatorCode).commit();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		this.userNamePref.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PREF_CHANGED, this.changed);
		// The extra tells the caller whether the account credentials changed.
		setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
	}

	/**
	 * Only for preferences stored as strings, since the stored value is read with getString (""
	 * when missing); the boolean result of onPreferenceChange is ignored here.
	 */
	private void initPreference(Preference prefs) {
		prefs.setOnPreferenceChangeListener(this);
		onPreferenceChange(prefs, PreferenceManager
				.getDefaultSharedPreferences(prefs.getContext()).getString(
						prefs.getKey(), ""));
	}
	
	private void registerPrefListener(Preference prefs) {
		prefs.getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
	}
	
	/**
	 * Kept in a field because SharedPreferences holds its change listeners only weakly, and
	 * because onDestroy must pass the same instance to unregister it.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new PreferenceChangeListener(this);

	private void initCheckBoxPreference(CheckBoxPreference checkPref) {
		checkPref.setOnPreferenceChangeListener(this);
		Boolean selected = PreferenceManager
				.getDefaultSharedPreferences(checkPref.getContext())
				.getBoolean(checkPref.getKey(), false);

	}

	/**
	 * Returns false only for a null preference or value; an empty value shows the hint string
	 * hintId, and any other value is shown as is. Example: an empty user name shows the
	 * user_name_sum hint.
	 */
	private boolean setPreferenceSummary(Preference pref, int hintId,
			String value) {
	
		if ((pref == null) || (value == null)) {
			return false;
		}
		if (value.length() == 0) {
			try {
				pref.setTitle(pref.getTitle());
			} catch (Exception e) {
				pref.setTitle(pref.getTitle());
			}
			pref.setSummary(getString(hintId));
			return true;
		} else {
			try {
				pref.setTitle(pref.getTitle());
			} catch (Exception e) {
				pref.setTitle(pref.getTitle());
			}
			pref.setSummary(value);
			return true;
		}
	
	}

	/**
	 * Needs a non-empty stored user name and password; with dual path available and switched on,
	 * the access number must also be non-empty. Example: user "u", password "p", dual path on and
	 * access number "" gives false.
	 */
	final boolean isFormValid() {
		String userName = getStringPref(this, R.string.user_name_key);
		String password = getStringPref(this, R.string.password_key);
		
		boolean valid = (userName != null) && (password != null)
				&& (!userName.isEmpty()) && (!password.isEmpty());
		
		if (dualPathAvailable) {
			boolean dialEnable = getBoolPref(this, R.string.dual_path_key);
			String dialNum = getStringPref(this, R.string.access_num_key);
			
			if (dialEnable && (dialNum == null || dialNum.isEmpty())) {
				valid = false;
			}
		}
		return valid;
	}

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean valid = false;
		if (preference == this.userNamePref) {
			valid = setPreferenceSummary(this.userNamePref,
					R.string.user_name_sum, newValue.toString());
		} else if (preference == this.passwordPref) {
			// An empty password shows the hint and calls showPasswordEnable(true); any other value
			// is masked as eight asterisks and calls showPasswordEnable(false).
			if (newValue.toString().length() == 0) {
				valid = setPreferenceSummary(this.passwordPref,
						R.string.password_sum, "");
				((PasswordPreference)this.passwordPref).showPasswordEnable(true);
			} else {
				valid = setPreferenceSummary(this.passwordPref,
						R.string.password_sum, "********");
				((PasswordPreference)this.passwordPref).showPasswordEnable(false);
			}
		} else if (preference == this.echoCancelPref) {
			if ((Boolean) newValue) {
				valid = setPreferenceSummary(this.echoCancelPref,
						R.string.echo_cancel_sum, "Enable");
			} else {
				valid = setPreferenceSummary(this.echoCancelPref,
						R.string.echo_cancel_sum, "Disable");
			}
		} else if (preference == this.audioModePref) {
			updateAudioModeSummary((String) newValue);
			valid = true;
		} else if (dualPathAvailable && preference == this.dualPathPref) {
			// This runs before the new state is stored, so isChecked() still gives the old one:
			// unchecked now means it is being checked, so the dependents are enabled.
			if (!this.dualPathPref.isChecked()) {
				this.accessNumPref.setEnabled(true);
				this.pinPref.setEnabled(true);
				this.rulesPref.setEnabled(true);
			}else {
				this.accessNumPref.setEnabled(false);
				this.pinPref.setEnabled(false);
				this.rulesPref.setEnabled(false);
			}
			valid = true;
		} else if (dualPathAvailable && preference == this.accessNumPref) {
			this.accessNumPref.setSummary((CharSequence) newValue);
			valid = true;
		} else if (dualPathAvailable && preference == this.pinPref) {
			this.pinPref.setSummary((CharSequence) newValue);
			valid = true;
		}
		
		return valid;
	}

	/**
	 * Keys are string resources resolved through the context; a missing key gives "" here, false
	 * in getBoolPref and 1 in getMicGain.
	 */
	public static String getStringPref(Context context, int appStringId) {
		return android.preference.PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						context.getString(appStringId), "");
	}

	public static boolean getBoolPref(Context context, int appStringId) {
		return android.preference.PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						context.getString(appStringId), false);
	}

	public static int getMicGain(Context context) {
		return android.preference.PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						context.getString(R.string.mic_gain_key), 1);
	}
	
	/**
	 * Each write uses commit(), which stores synchronously before returning.
	 */
	private void saveString(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(key, value).commit();
	}

	
	
	private static void saveStringPref(Context context, int appStringId,
			String value) {
		String key = context.getString(appStringId);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}
	
	private static void saveBoolPref(Context context, int appStringId,
			boolean value) {
		String key = context.getString(appStringId);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * Builds an AppSettings from the stored operator code, user name, password and phone number,
	 * with "" as the last argument; missing keys come through as "".
	 */
	public static AppSettings createAccount(Context context) {
		return new AppSettings(getStringPref(context,
				R.string.operator_code_key), getStringPref(context,
				R.string.user_name_key), getStringPref(context,
				R.string.password_key), getStringPref(context,
				R.string.phone_num_key), "");
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.saveButton)
		{
			AppSettings acc = createAccount(this);

			// changed is true only when the user name or password differs from the snapshot.
			// Example: snapshot user1 and stored user2 gives true; an operator code change alone
			// gives false.
			if ((acc.getUserName().equals(this.account.getUserName())) && (acc.getPassword().equals(this.account.getPassword()))) {
				this.changed = false;
			}
			else {
				this.changed = true;
			}

			// Credentials go to the shared NetworkType instance first; applyConfig then copies the
			// full stored set through NetworkType.init.
			NetworkType config = NetworkType.getInstance();
			config.setUserName(getStringPref(this, R.string.user_name_key));
			config.setPassword(getStringPref(this, R.string.password_key));

			applyConfig(this);
			finish();
		}
	}

	/**
	 * Copies every stored account and audio setting into the NetworkType returned by
	 * init(context), with missing keys read as "", false, or mic gain 1.
	 */
	private static void applyConfig(Context context) {

		NetworkType config = NetworkType.init(context);
		config.setOperatorCode(getStringPref(context, R.string.operator_code_key));
		config.setUserName(getStringPref(context, R.string.user_name_key));
		config.setPassword(getStringPref(context, R.string.password_key));

		config.setPhoneNumber(getStringPref(context, R.string.phone_num_key));

		config.setSilentMode(getBoolPref(context, R.string.silent_mode_key));
		config.setMicGain(getMicGain(context));

		config.setAudioMode(getStringPref(context, R.string.audio_mode_key));
		config.setAutoGain(getBoolPref(context, R.string.auto_gain_key));
		config.setNoiseSuppression(getBoolPref(context, R.string.noise_sup_key));
		// Echo cancel is kept as a boolean on this screen (its own key, echo_cancel_enable_key, apart
		// from the advanced screen's string list) but handed to NetworkType as "1" or "0".
		config.setEchoCancel(getBoolPref(context, R.string.echo_cancel_enable_key) ? "1" : "0");
		config.setBandwidthEnabled(getBoolPref(context, R.string.enable_bandwidth_key));
		config.setBandwidthOption(getStringPref(context, R.string.bandwidth_option_key));
	}
	
	/**
	 * Device type code 3 gets audio mode "2"; any other code gets "1".
	 */
	public static void resetDefaults(Context context) {
		
		if (ByteUtils.getDeviceType() == 3) {
			saveStringPref(context, R.string.audio_mode_key, "2");
		} else {
			saveStringPref(context, R.string.audio_mode_key, "1");
		}
			
		// The rest are fixed defaults: silent mode on, mic gain 1, every other switch off and exit
		// behaviour "0".
		saveBoolPref(context, R.string.silent_mode_key, true);
		saveBoolPref(context, R.string.waiting_tone_key, false);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.mic_gain_key), 1).commit();
		saveBoolPref(context, R.string.auto_gain_key, false);
		saveBoolPref(context, R.string.noise_sup_key, false);
		// This is the boolean echo cancel key that applyConfig reads, not the list key of the
		// advanced screen.
		saveBoolPref(context, R.string.echo_cancel_enable_key, false);
		saveBoolPref(context, R.string.enable_bandwidth_key, false);
		saveStringPref(context, R.string.exit_bhv_key, "0");
		
		// applyConfig reads back the values just written, so NetworkType gets the defaults, with
		// the bandwidth option as stored.
		applyConfig(context);
		
	}
}
