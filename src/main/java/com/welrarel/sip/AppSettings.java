package com.welrarel.sip;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.config.NetworkType;
import com.welrarel.platform.ByteUtils;

/**
 * An account as stored: operator code, user name, password, phone number and an extra word.
 */
public class AppSettings
{
	/** The extra word that marks an account as switched off. */
	public static final String DISABLED = "disabled";

	private final String operatorCode;
	private final String userName;
	private final String password;
	private final String phoneNumber;
	private final String extra;

	public AppSettings(String operatorCode, String userName, String password, String phoneNumber, String extra)
	{
		this.operatorCode = operatorCode == null ? "" : operatorCode;
		this.userName = userName == null ? "" : userName;
		this.password = password == null ? "" : password;
		this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
		this.extra = extra == null ? "" : extra;
	}

	/**
	 * Built from the running configuration (config.NetworkType) as it is now.
	 */
	public static AppSettings getInstance()
	{
		NetworkType n = NetworkType.getInstance();
		return new AppSettings(n.getOperatorCode(), n.getUserName(), n.getPassword(), n.getPhoneNumber(), "");
	}

	public String getOperatorCode() { return this.operatorCode; }
	public String getUserName() { return this.userName; }
	public String getPassword() { return this.password; }
	public String getPhoneNumber() { return this.phoneNumber; }

	/**
	 * A usable code is non-empty and not "0": the operator dialog stores "0" for a code too short
	 * to be one, and the first-run dialog asks again when there is none.
	 */
	public boolean hasOperatorCode()
	{
		return !this.operatorCode.isEmpty() && !this.operatorCode.equals("0");
	}

	/** User name and password both non-empty. */
	public boolean hasCredentials()
	{
		return !this.userName.isEmpty() && !this.password.isEmpty();
	}

	public boolean isConfigured()
	{
		return hasOperatorCode() && hasCredentials();
	}

	/**
	 * True only when the extra word is "disabled" (any case); the screens pass "", so a stored
	 * account is never disabled.
	 */
	public boolean isDisabled()
	{
		return DISABLED.equalsIgnoreCase(this.extra.trim());
	}

	/**
	 * The operator code as a number; 0 when it is not numeric.
	 */
	public int getAccountNumber()
	{
		try {
			return Integer.parseInt(this.operatorCode.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The device's dotted IPv4 address as an int, first byte highest; 0 when there is none.
	 */
	public int getLocalIpInt()
	{
		String ip = ByteUtils.getIpAddress(WelrarelApplication.getAppContext());
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		int value = 0;
		try {
			for (String part : parts) {
				value = (value << 8) | (Integer.parseInt(part) & 0xFF);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
