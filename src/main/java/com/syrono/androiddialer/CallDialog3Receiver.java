package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class CallDialog3Receiver extends BroadcastReceiver {
	 private final CallDialog3 dialog;

	 CallDialog3Receiver(CallDialog3 paramCallDialog3) {
		 dialog = paramCallDialog3;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // Each broadcast registers a new call-state listener bound to this dialog. 32 is
		 // LISTEN_CALL_STATE.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 localTelephonyManager.listen(new CallDialog3PhoneListener(dialog, paramContext), 32);
	 }
}
