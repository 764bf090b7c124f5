/*
 * On a state-error broadcast, reads the error message extra and passes it to whichever of
 * OneDialerActivity or CallDialog3 the registrar holds; a missing message is passed on as null,
 * and any other activity receives nothing.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.androiddialer.CallDialog3;
import com.syrono.androiddialer.OneDialerActivity;
import com.welrarel.platform.BroadcastActions;

final class CallEventReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	CallEventReceiver(ReceiverRegistrar receiverRegistrar) {
		super();
		registrar = receiverRegistrar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastActions.STATE_ERROR)) {
			String errorMsg = intent.getStringExtra(BroadcastActions.DIALER_ERROR_MSG);
			if (registrar.activity instanceof OneDialerActivity)
				((OneDialerActivity) registrar.activity).showStateError(errorMsg);
			else if (registrar.activity instanceof CallDialog3)
				((CallDialog3) registrar.activity).showStateError(errorMsg);
		}
	}
}
