package com.syrono.androiddialer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrono.data.CallLogReader;
import com.syrono.fourgcall.R;
import com.syrono.model.SmsMessage;
import com.welrarel.platform.BroadcastActions;
import com.welrarel.sip.SipService;

/**
 * The messages with one contact (extra "contact", the remote number), oldest first. It binds
 * SipService and loads once connected (ConversationServiceConnection); a MESSAGE_CUPDATE for
 * this contact reloads it (MessageReceiver). The send box sends through the service and stores
 * the message as outgoing.
 */
public class ConversationActivity extends ListActivity {

	SipService sipService;
	String accountId;
	String contact;
	MessageAdapter adapter;

	private ConversationServiceConnection connection;
	private MessageReceiver messageReceiver;
	private EditText messageField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);

		this.contact = getIntent().getStringExtra("contact");
		if (this.contact != null) {
			setTitle(this.contact);
		}

		this.adapter = new MessageAdapter(this);
		setListAdapter(this.adapter);

		this.messageField = (EditText) findViewById(R.id.message_text);
		Button sendButton = (Button) findViewById(R.id.message_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		this.messageReceiver = new MessageReceiver(this);
		registerReceiver(this.messageReceiver, new IntentFilter(BroadcastActions.MESSAGE_CUPDATE));

		this.connection = new ConversationServiceConnection(this);
		bindService(new Intent(this, SipService.class), this.connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.messageReceiver);
		unbindService(this.connection);
		super.onDestroy();
	}

	/**
	 * Reloads the conversation from the store and scrolls to the newest message.
	 */
	void refreshMessages() {
		this.adapter.updateList(new CallLogReader(this).loadMessages(this.contact));
		getListView().post(new ScrollToBottomRunnable(this));
	}

	/**
	 * Sends the typed text to the contact and stores it as outgoing. Nothing is sent while the
	 * text is empty or the service is not connected.
	 */
	void sendMessage() {
		String body = this.messageField.getText().toString().trim();
		if (body.isEmpty() || this.contact == null) {
			return;
		}
		if (this.sipService == null) {
			Toast.makeText(this, R.string.msg_not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		this.sipService.getConversationManager().sendMessage(this.contact, body);

		SmsMessage sms = new SmsMessage();
		sms.setBody(body);
		sms.setSender(this.accountId);
		sms.setReceiver(this.contact);
		sms.setContentType("text/plain");
		sms.setTime(System.currentTimeMillis());
		sms.setOutgoing(true);
		new CallLogReader(this).saveMessage(sms);

		this.messageField.setText("");
		refreshMessages();
	}
}
