/*
 * Passes the balance string from a balance-response broadcast to the registrar's activity, but
 * only when that activity is a OneDialerActivity and the data is not null.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.androiddialer.OneDialerActivity;
import com.welrarel.platform.BroadcastActions;

final class BalanceUpdateReceiver extends BroadcastReceiver {
	final ReceiverRegistrar registrar;

	BalanceUpdateReceiver(ReceiverRegistrar receiverRegistrar) {
		super();
		registrar = receiverRegistrar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastActions.BALANCE_RESPONSE)) {
			String balanceData = intent
					.getStringExtra(BroadcastActions.BALANCE_DATA);
			// A broadcast without balance data, or a registrar holding another activity, is
			// ignored.
			if (balanceData != null)
				if (registrar.activity instanceof OneDialerActivity)
					((OneDialerActivity) registrar.activity)
							.updateBalance(balanceData);
		}
	}
}
