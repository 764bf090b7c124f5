/*
 * On an auth-error broadcast, passes the text stored under the DIALER_STATE extra to
 * OneDialerActivity.showAuthError; a missing extra arrives as null, and any other activity is left
 * alone.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.androiddialer.OneDialerActivity;
import com.welrarel.platform.BroadcastActions;

final class CallErrorReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	CallErrorReceiver(ReceiverRegistrar receiverRegistrar) {
		super();
		registrar = receiverRegistrar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastActions.AUTH_ERROR)) {
			String errorMsg = intent.getStringExtra(BroadcastActions.DIALER_STATE);
			if (registrar.activity instanceof OneDialerActivity)
				((OneDialerActivity) registrar.activity).showAuthError(errorMsg);
		}
	}
}
