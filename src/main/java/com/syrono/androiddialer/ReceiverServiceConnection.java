/*
 * Keeps the receiver dialog's reference to the SIP service current: it is set from the local
 * binder on connect and cleared on disconnect. Unlike the call dialogs' connections, connecting
 * starts nothing.
 */
package com.syrono.androiddialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrarel.sip.LocalBinder;

final class ReceiverServiceConnection implements ServiceConnection {
	 private final ReceiverDialog dialog;

	 ReceiverServiceConnection(ReceiverDialog dialog) {
		 this.dialog = dialog;
	 }

	 public final void onServiceDisconnected(ComponentName name) {
		 dialog.sipService = null;
	 }

	 public final void onServiceConnected(ComponentName name, IBinder service) {
		 LocalBinder binder = (LocalBinder)service;
		 dialog.sipService = binder.getService();
	 }
}
