package com.syrono.androiddialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrono.data.CallLogReader;
import com.syrono.fourgcall.R;
import com.syrono.model.SmsMessage;
import com.welrarel.sip.SipService;

/**
 * Writes a message to a receiver, opened from the dialer's menu. It binds SipService
 * (ReceiverServiceConnection). Send: an empty receiver or text is refused with a toast and
 * nothing is sent; else the service sends the SIP MESSAGE, the message is stored as outgoing
 * with the receiver as its contact, the conversation with the receiver opens and this closes.
 */
public class ReceiverDialog extends Activity {

	SipService sipService;

	private ReceiverServiceConnection connection;
	private EditText receiverField;
	private EditText textField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_dialog);

		this.receiverField = (EditText) findViewById(R.id.receiver_number);
		this.textField = (EditText) findViewById(R.id.receiver_text);
		Button sendButton = (Button) findViewById(R.id.receiver_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		this.connection = new ReceiverServiceConnection(this);
		bindService(new Intent(this, SipService.class), this.connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(this.connection);
		super.onDestroy();
	}

	void send() {
		String to = this.receiverField.getText().toString().trim();
		String body = this.textField.getText().toString().trim();
		if (to.isEmpty()) {
			Toast.makeText(this, R.string.msg_enter_receiver, Toast.LENGTH_SHORT).show();
			return;
		}
		if (body.isEmpty()) {
			Toast.makeText(this, R.string.msg_enter_text, Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.sipService == null) {
			Toast.makeText(this, R.string.msg_not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		this.sipService.getConversationManager().sendMessage(to, body);

		SmsMessage sms = new SmsMessage();
		sms.setBody(body);
		sms.setSender(this.sipService.getConversationManager().getAccountId());
		sms.setReceiver(to);
		sms.setContentType("text/plain");
		sms.setTime(System.currentTimeMillis());
		sms.setOutgoing(true);
		new CallLogReader(this).saveMessage(sms);

		Intent intent = new Intent(this, ConversationActivity.class);
		intent.putExtra("contact", to);
		startActivity(intent);
		finish();
	}
}
