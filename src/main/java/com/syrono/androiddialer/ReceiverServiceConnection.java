package com.syrono.androiddialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrarel.sip.LocalBinder;

final class ReceiverServiceConnection implements ServiceConnection {
	 private final ReceiverDialog dialog;

	 ReceiverServiceConnection(ReceiverDialog paramReceiverDialog) {
		 dialog = paramReceiverDialog;
	 }

	 /**
	  * sipService is null until the service connects and again after a disconnect. Any use has to
	  * check it.
	  */
	 public final void onServiceDisconnected(ComponentName paramComponentName) {
		 dialog.sipService = null;
	 }

	 public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		 LocalBinder binder = (LocalBinder)paramIBinder;
		 dialog.sipService = binder.getService();
	 }
}
