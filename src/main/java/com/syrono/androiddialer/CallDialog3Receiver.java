package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallDialog3Receiver extends BroadcastReceiver {
	 private final CallDialog3 dialog;
	 /** One listener for the receiver's life; listening again only replaces its registration. */
	 private CallDialog3PhoneListener listener;

	 CallDialog3Receiver(CallDialog3 dialog) {
		 this.dialog = dialog;
	 }

	 public final void onReceive(Context context, Intent intent) {
		 // Each broadcast registers this dialog's call-state listener.
		 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 if (listener == null) {
			 listener = new CallDialog3PhoneListener(dialog, context);
		 }
		 telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	 }
}
