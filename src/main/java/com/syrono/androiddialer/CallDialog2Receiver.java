package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class CallDialog2Receiver extends BroadcastReceiver {
	 private final CallDialog2 dialog;
	 /** One listener for the receiver's life; listening again only replaces its registration. */
	 private CallDialog2PhoneListener listener;

	 CallDialog2Receiver(CallDialog2 paramCallDialog2) {
		 dialog = paramCallDialog2;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // Each broadcast registers this dialog's call-state listener. 32 is LISTEN_CALL_STATE.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 if (listener == null) {
			 listener = new CallDialog2PhoneListener(dialog, paramContext);
		 }
		 localTelephonyManager.listen(listener, 32);
	 }
}
