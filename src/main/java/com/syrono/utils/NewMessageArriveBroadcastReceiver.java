/*
 * Turns a new-message broadcast into an incoming SmsMessage with body, sender and receiver from
 * the extras, plain-text content type and the time of receipt. It saves the message through
 * CallLogReader, then sends a MESSAGE_CUPDATE broadcast carrying the receiver under "msg_rcver" so
 * listeners can refresh.
 */
package com.syrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrono.data.CallLogReader;
import com.syrono.model.SmsMessage;
import com.welrarel.platform.BroadcastActions;

public class NewMessageArriveBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage sms = new SmsMessage();
		sms.setBody(intent.getStringExtra(BroadcastActions.MESSAGE_BODY));
		sms.setSender(intent.getStringExtra(BroadcastActions.MESSAGE_SENDER));
		sms.setContentType("text/plain");
		// The time stamp is when this receiver ran, not a time from the broadcast.
		sms.setTime(System.currentTimeMillis());
		sms.setReceiver(intent.getStringExtra(BroadcastActions.MESSAGE_RECEIVER));
		sms.setOutgoing(false);
		new CallLogReader(context).saveMessage(sms);
		Intent msgBroadcast = new Intent(BroadcastActions.MESSAGE_CUPDATE);
		msgBroadcast.putExtra("msg_rcver", sms.getReceiver());
		context.sendBroadcast(msgBroadcast);
		
	}
}
