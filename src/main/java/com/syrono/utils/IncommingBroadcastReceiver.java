/*
 * Opens CallDialog3 for any broadcast it receives, in a new task with the brought-to-front flag,
 * copying every extra from the broadcast into the launch intent.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.androiddialer.CallDialog3;

public class IncommingBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dialIntent = new Intent(context, CallDialog3.class);
		dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		dialIntent.putExtras(intent.getExtras());
		context.startActivity(dialIntent);
	}
}
