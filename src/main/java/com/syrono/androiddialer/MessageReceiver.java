/*
 * Reloads the open conversation when a message-update broadcast names the same contact in its
 * msg_rcver extra; other actions and other contacts are ignored.
 */
package com.syrono.androiddialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrarel.platform.BroadcastActions;

final class MessageReceiver extends BroadcastReceiver {
	 private final ConversationActivity activity;

	 MessageReceiver(ConversationActivity activity) {
		 this.activity = activity;
	 }

	 public final void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();
		 if(action.equals(BroadcastActions.MESSAGE_CUPDATE)) {
			 String contact = intent.getStringExtra("msg_rcver");
			 // An empty contact never matches, even when the open conversation's contact is also
			 // empty.
			 if(contact.isEmpty() == false && contact.equals(activity.contact)) {

				 // Reload the open conversation
				 activity.refreshMessages();
			 }
		 }
	 }
}
