/*
 * Saves the operator code typed into the dialog and rebuilds the account from it. If the account
 * then has an operator code but no credentials, it opens account settings with request code 5142.
 * Otherwise it clears the error text and registers with the dialer service when one is bound.
 */
package com.syrono.androiddialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

final class NumberClickListener implements DialogInterface.OnClickListener {
	 private final EditText input;
	 private final OneDialerActivity activity;

	 NumberClickListener(OneDialerActivity activity, EditText input) {
		 this.activity = activity;
		 this.input = input;
	 }

	 public final void onClick(DialogInterface dialog, int which) {
		 String code = input.getText().toString();
		 // a non-empty code shorter than 5 characters falls back to "0"
		 if (!TextUtils.isEmpty(code) && (code.length() < 5)) {
			 code = "0";
		 }
		 // For example, "1234" is stored as "0", "50175" is stored as typed, and an empty code
		 // stays empty.
		 AccountPreference.saveOperatorCode(activity, code);
		 activity.account = AccountPreference.createAccount(activity);
		 if (!activity.account.hasCredentials() && activity.account.hasOperatorCode()) {
			 activity.startActivityForResult(new Intent(activity, AccountPreference.class), 5142);
		 }else{
			 activity.errorText.setText("");
			 if (activity.dialerService != null) {
				 activity.dialerService.register(true);
			 }						 
		 }
	 }
}
