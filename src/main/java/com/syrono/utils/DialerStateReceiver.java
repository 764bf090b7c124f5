/*
 * On a state-change broadcast, reads the new SipEngine dialer state and an error code and hands
 * them to the registrar's activity. OneDialerActivity receives only the state; CallDialog3
 * receives both; any other activity gets nothing.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.androiddialer.CallDialog3;
import com.syrono.androiddialer.OneDialerActivity;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.SipEngine;

final class DialerStateReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	DialerStateReceiver(ReceiverRegistrar receiverRegistrar) {
		super();
		registrar = receiverRegistrar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastActions.STATE_CHANGE)) {
			SipEngine.DialerState newState = (SipEngine.DialerState) intent
												.getSerializableExtra(BroadcastActions.DIALER_STATE);
			// Defaults to 0 when the broadcast carries no error code.
			int errorCode = intent.getIntExtra(BroadcastActions.DIALER_ERROR_CODE, 0);
			if (registrar.activity instanceof OneDialerActivity)
				((OneDialerActivity) registrar.activity).onDialerStateChanged(newState);
			else if (registrar.activity instanceof CallDialog3)
				((CallDialog3) registrar.activity).onDialerStateChanged(newState, errorCode);
		}
	}
}
