package com.syrono.androiddialer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallDialog3PhoneListener extends PhoneStateListener {
	 Context context;

	 private final CallDialog3 dialog;

	 public CallDialog3PhoneListener(CallDialog3 dialog, Context context) {
		 this.dialog = dialog;
		 this.context = context;
	 }

	 public final void onCallStateChanged(int state, String incomingNumber) {
		 super.onCallStateChanged(state, incomingNumber);
		 switch (state) {
			 case TelephonyManager.CALL_STATE_OFFHOOK:
				 // An off-hook event ends the call with code 103 only when endOnOffHook is set. Other
				 // states are ignored.
				 if (dialog.endOnOffHook) {
					 dialog.endCall(false, 103);
				 }
				 break;
		 }
	 }
}
