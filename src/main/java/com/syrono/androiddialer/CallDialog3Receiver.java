package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class CallDialog3Receiver extends BroadcastReceiver {
	 private final CallDialog3 dialog;
	 /** One listener for the receiver's life; listening again only replaces its registration. */
	 private CallDialog3PhoneListener listener;

	 CallDialog3Receiver(CallDialog3 paramCallDialog3) {
		 dialog = paramCallDialog3;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // Each broadcast registers this dialog's call-state listener. 32 is LISTEN_CALL_STATE.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 if (listener == null) {
			 listener = new CallDialog3PhoneListener(dialog, paramContext);
		 }
		 localTelephonyManager.listen(listener, 32);
	 }
}
