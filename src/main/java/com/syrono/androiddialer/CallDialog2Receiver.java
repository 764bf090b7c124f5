package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class CallDialog2Receiver extends BroadcastReceiver {
	 private final CallDialog2 dialog;

	 CallDialog2Receiver(CallDialog2 paramCallDialog2) {
		 dialog = paramCallDialog2;
	 }

	 public final void onReceive(Context paramContext, Intent paramIntent) {
		 // Each broadcast registers a new call-state listener bound to this dialog. 32 is
		 // LISTEN_CALL_STATE.
		 TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		 localTelephonyManager.listen(new CallDialog2PhoneListener(dialog, paramContext), 32);
	 }
}
