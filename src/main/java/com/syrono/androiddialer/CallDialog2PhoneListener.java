package com.syrono.androiddialer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallDialog2PhoneListener extends PhoneStateListener {
	 Context context;
	 private final CallDialog2 dialog;

	 public CallDialog2PhoneListener(CallDialog2 dialog, Context context) {
		 this.dialog = dialog;
		 this.context = context;
	 }


	 public final void onCallStateChanged(int state, String incomingNumber) {
		 super.onCallStateChanged(state, incomingNumber);
		 switch (state) {
			 case TelephonyManager.CALL_STATE_OFFHOOK:
				 // An off-hook event ends this dialog's call only when endOnOffHook is set. Other
				 // states are ignored.
				 if (dialog.endOnOffHook) {
					 dialog.endCall();
				 }
				 break;
		 }
	 }
}
