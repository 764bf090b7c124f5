/*
 * Owns the four broadcast receivers for the dialer screens and registers or unregisters them
 * against the activity it holds. Each receiver keeps a back-reference to this registrar and reads
 * its package-private activity field when a broadcast arrives. registerReceivers and
 * unregisterReceivers must be called in pairs, because unregistering a receiver that is not
 * registered throws IllegalArgumentException.
 */
package com.syrono.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.syrono.androiddialer.CallDialog3;
import com.syrono.androiddialer.OneDialerActivity;
import com.welrarel.platform.BroadcastActions;

/**
 * Registers intent handlers when application starts listening to broadcast
 * events
 */
public final class ReceiverRegistrar {
	private BroadcastReceiver balanceReceiver = new BalanceUpdateReceiver(this);
	private BroadcastReceiver dialerStateReceiver = new DialerStateReceiver(this);
	private BroadcastReceiver callEventReceiver = new CallEventReceiver(this);
	private BroadcastReceiver errorReceiver = new CallErrorReceiver(this);
	Activity activity;

	/**
	 * Any activity other than OneDialerActivity or CallDialog3 leaves the field null, so a later
	 * register or unregister call throws NullPointerException.
	 */
	public ReceiverRegistrar(Activity activity) {
		if (activity instanceof OneDialerActivity || activity instanceof CallDialog3)
			this.activity = activity;
	}

	/**
	 * State-change and state-error receivers apply to both screens; auth-error and balance
	 * receivers only to OneDialerActivity, and unregisterReceivers mirrors exactly this split.
	 */
	public final void registerReceivers() {
		activity.registerReceiver(dialerStateReceiver, new IntentFilter(BroadcastActions.STATE_CHANGE));
		activity.registerReceiver(callEventReceiver, new IntentFilter(BroadcastActions.STATE_ERROR));
		if (activity instanceof OneDialerActivity) {
			activity.registerReceiver(errorReceiver, new IntentFilter(BroadcastActions.AUTH_ERROR));
			activity.registerReceiver(balanceReceiver, new IntentFilter(BroadcastActions.BALANCE_RESPONSE));
		}
	}

	public final void unregisterReceivers() {
		activity.unregisterReceiver(dialerStateReceiver);
		activity.unregisterReceiver(callEventReceiver);
		if (activity instanceof OneDialerActivity) {
			activity.unregisterReceiver(errorReceiver);
			activity.unregisterReceiver(balanceReceiver);
		}
	}
}
