package com.welrarel.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syrono.fourgcall.R;

/**
 * The running configuration: account and audio settings as the settings screens last stored or
 * saved them. One instance for the process.
 */
public class NetworkType
{
	private static NetworkType instance;

	private String operatorCode = "";
	private String userName = "";
	private String password = "";
	private String phoneNumber = "";
	private boolean silentMode;
	private boolean waitingTone;
	private int micGain = 1;
	private String audioMode = "";
	private boolean autoGain;
	private boolean noiseSuppression;
	private String echoCancel = "";
	private boolean bandwidthEnabled;
	private String bandwidthOption = "";

	/**
	 * Never null: an empty configuration until init loads the stored one.
	 */
	public static synchronized NetworkType getInstance()
	{
		if (instance == null) {
			instance = new NetworkType();
		}
		return instance;
	}

	/**
	 * Loads the stored preferences into the instance and returns it.
	 */
	public static NetworkType init(Context context)
	{
		NetworkType n = getInstance();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		n.operatorCode = p.getString(context.getString(R.string.operator_code_key), "");
		n.userName = p.getString(context.getString(R.string.user_name_key), "");
		n.password = p.getString(context.getString(R.string.password_key), "");
		n.phoneNumber = p.getString(context.getString(R.string.phone_num_key), "");
		n.silentMode = p.getBoolean(context.getString(R.string.silent_mode_key), false);
		n.waitingTone = p.getBoolean(context.getString(R.string.waiting_tone_key), false);
		n.micGain = p.getInt(context.getString(R.string.mic_gain_key), 1);
		n.audioMode = p.getString(context.getString(R.string.audio_mode_key), "");
		n.autoGain = p.getBoolean(context.getString(R.string.auto_gain_key), false);
		n.noiseSuppression = p.getBoolean(context.getString(R.string.noise_sup_key), false);
		n.echoCancel = p.getString(context.getString(R.string.echo_cancel_key), "");
		n.bandwidthEnabled = p.getBoolean(context.getString(R.string.enable_bandwidth_key), false);
		n.bandwidthOption = p.getString(context.getString(R.string.bandwidth_option_key), "");
		return n;
	}

	public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setPassword(String password) { this.password = password; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public void setSilentMode(boolean silentMode) { this.silentMode = silentMode; }
	public void setWaitingTone(boolean waitingTone) { this.waitingTone = waitingTone; }
	public void setMicGain(int micGain) { this.micGain = micGain; }
	public void setAudioMode(String audioMode) { this.audioMode = audioMode; }
	public void setAutoGain(boolean autoGain) { this.autoGain = autoGain; }
	public void setNoiseSuppression(boolean noiseSuppression) { this.noiseSuppression = noiseSuppression; }
	public void setEchoCancel(String echoCancel) { this.echoCancel = echoCancel; }
	public void setBandwidthEnabled(boolean bandwidthEnabled) { this.bandwidthEnabled = bandwidthEnabled; }
	public void setBandwidthOption(String bandwidthOption) { this.bandwidthOption = bandwidthOption; }

	public String getOperatorCode() { return this.operatorCode; }
	public String getUserName() { return this.userName; }
	public String getPassword() { return this.password; }
	public String getPhoneNumber() { return this.phoneNumber; }
	public String getEchoCancel() { return this.echoCancel; }
	public String getAudioMode() { return this.audioMode; }
	public int getMicGain() { return this.micGain; }
	public boolean isSilentMode() { return this.silentMode; }
	public boolean isWaitingTone() { return this.waitingTone; }
	public boolean isAutoGain() { return this.autoGain; }
	public boolean isNoiseSuppression() { return this.noiseSuppression; }
	public boolean isBandwidthEnabled() { return this.bandwidthEnabled; }
	public String getBandwidthOption() { return this.bandwidthOption; }
}
