package com.syrono.androiddialer;

import android.widget.TextView;

/**
 * The dialer's account header: the account user name (also the caller id that status
 * notifications carry) and the detail line that StateChangeTask fills with the server info.
 */
final class AccountInfoView {
	private final TextView nameText;
	public final TextView detailText;
	private String name = "";

	AccountInfoView(TextView nameText, TextView detailText) {
		this.nameText = nameText;
		this.detailText = detailText;
	}

	/** The account user name, "" when none is set. */
	String getName() {
		return this.name;
	}

	void setName(String name) {
		this.name = (name == null) ? "" : name;
		this.nameText.setText(this.name);
	}
}
