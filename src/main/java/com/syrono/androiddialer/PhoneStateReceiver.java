package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
	 private final OneDialerActivity activity;
	 /** One listener for the receiver's life; listening again only replaces its registration. */
	 private CallLogStateListener listener;

	 PhoneStateReceiver(OneDialerActivity activity) {
		 this.activity = activity;
	 }

	 public final void onReceive(Context context, Intent intent) {
		 // The listener gets only call-state changes.
		 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 if (listener == null) {
			 listener = new CallLogStateListener(activity, context);
		 }
		 telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	 }
}
