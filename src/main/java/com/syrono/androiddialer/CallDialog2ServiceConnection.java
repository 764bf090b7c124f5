/*
 * Links the call dialog to the bound SIP service: on connect it stores the service taken from the
 * local binder and may start the call; on disconnect it clears the reference.
 */
package com.syrono.androiddialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrarel.sip.LocalBinder;

final class CallDialog2ServiceConnection implements ServiceConnection {
	 private final CallDialog2 dialog;

	 CallDialog2ServiceConnection(CallDialog2 dialog) {
		 this.dialog = dialog;
	 }

	 public final void onServiceDisconnected(ComponentName name) {
		 dialog.sipService = null;
	 }

	 public final void onServiceConnected(ComponentName name, IBinder service) {
		 LocalBinder binder = (LocalBinder)service;
		 dialog.sipService = binder.getService();

		 // The call starts only when the binder returned a service and the dialog's started flag
		 // is still false.
		 if ((dialog.sipService != null) && (dialog.started == false)) {
			 dialog.startCall();
		 }
	 }
}
