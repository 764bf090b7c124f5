/*
 * Connects the conversation screen to the SIP service. On connect it keeps the service, reads this
 * user's account id from the conversation manager and reloads the messages. On disconnect it drops
 * the service reference.
 */
package com.syrono.androiddialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrarel.sip.LocalBinder;

final class ConversationServiceConnection implements ServiceConnection {
	 private final ConversationActivity activity;

	 ConversationServiceConnection(ConversationActivity activity) {
		 this.activity = activity;
	 }

	 public final void onServiceDisconnected(ComponentName name) {
		 activity.sipService = null;
	 }

	 public final void onServiceConnected(ComponentName name, IBinder service) {

		 LocalBinder binder = (LocalBinder)service;
		 activity.sipService = binder.getService();

		 // Both steps need the service, so a null service leaves the account id and the message
		 // list unchanged.
		 if(activity.sipService != null) {

			 // Read my account id
			 activity.accountId = activity.sipService.getConversationManager().getAccountId();

			 // Load conversations
			 activity.refreshMessages();
		 }
	 }
}
