package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
	 private final OneDialerActivity activity;

	 PhoneStateReceiver(OneDialerActivity paramOneDialerActivity) {
		 activity = paramOneDialerActivity;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // "phone" is Context.TELEPHONY_SERVICE and 32 is PhoneStateListener.LISTEN_CALL_STATE, so
		 // the new listener gets only call-state changes.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 localTelephonyManager.listen(new CallLogStateListener(activity, paramContext), 32);
	 }
}
