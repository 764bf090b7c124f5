/*
 * Reports outgoing calls made while the dialer has a call in progress. An off-hook event marks the
 * call. The next idle event resets the engine, waits two seconds, then reads the duration of the
 * newest outgoing call from the system call log. It then sends an entry for the dialed number
 * through the activity's log sender. The phone state receiver registers it for call-state changes
 * only.
 */
package com.syrono.androiddialer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syrono.utils.Methods;
import com.welrarel.log.CallLogEntry;

public final class CallLogStateListener extends PhoneStateListener {
	 Context context;

	 /**
	  * Set when the phone goes off hook while callInProgress is true. The next idle event logs
	  * the call and clears it.
	  */
	 private boolean wasOffHook = false;

	 private final OneDialerActivity activity;

	 public CallLogStateListener(OneDialerActivity activity, Context context) {
		 this.activity = activity;
		 this.context = context;
	 }

	 public final void onCallStateChanged(int state, String incomingNumber) {
		 super.onCallStateChanged(state, incomingNumber);
		 
		 switch (state) {
			 case TelephonyManager.CALL_STATE_IDLE:
				 // Both conditions must hold, so an idle event with no off-hook since the last
				 // report logs nothing.
				 if (activity.callInProgress && wasOffHook) {
					 // The flag is cleared first, so a repeated idle event cannot report the same
					 // call twice.
					 wasOffHook = false;
					 
					 activity.resetEngine();
					 
					 // Stays 0 when the call log has no outgoing call, and the entry then records
					 // a zero duration.
					 long durationSecond = 0;
		
					 try {
						 Thread.sleep(2000); // Wait for system to write it into the db
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
		
					 // Search for the last outgoing call
					 Uri contacts = CallLog.Calls.CONTENT_URI;
					 Cursor managedCursor = activity.getContentResolver().query(contacts, null, "type = " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER);
					 // The default sort order puts the newest call first, so only the first row is
					 // read.
					 if (managedCursor.moveToFirst() == true) {
						 int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
						 durationSecond = managedCursor.getLong(duration);
		
						 int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
						 managedCursor.getString(number);
					 }
					 managedCursor.close();

					 // update call time into log

					 if ((activity.dialedNumber != null) && (activity.dialedNumber.length() > 0)) {
						 CallLogEntry entry = Methods.lookupContact(activity, activity.dialedNumber);
						 entry.setType(CallLogEntry.TYPE_OUTGOING);
						 // The call log stores seconds and the entry takes milliseconds as a
						 // string; for example, 42 seconds becomes "42000".
						 entry.setDuration(Long.toString(durationSecond * 1000L));
						 activity.logSender.send(entry);
					 }				

				 }
				break;
			 case TelephonyManager.CALL_STATE_OFFHOOK:
				 if (activity.callInProgress) {
					 wasOffHook = true;
				 }
				break;
		 }
	 }
}
