package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
	 private final OneDialerActivity activity;
	 /** One listener for the receiver's life; listening again only replaces its registration. */
	 private CallLogStateListener listener;

	 PhoneStateReceiver(OneDialerActivity paramOneDialerActivity) {
		 activity = paramOneDialerActivity;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // "phone" is Context.TELEPHONY_SERVICE and 32 is PhoneStateListener.LISTEN_CALL_STATE, so
		 // the listener gets only call-state changes.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 if (listener == null) {
			 listener = new CallLogStateListener(activity, paramContext);
		 }
		 localTelephonyManager.listen(listener, 32);
	 }
}
