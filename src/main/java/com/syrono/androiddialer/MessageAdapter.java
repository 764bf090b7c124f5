package com.syrono.androiddialer;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrono.model.SmsMessage;
import com.syrono.utils.Methods;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation. Own (outgoing) messages start with a green "Me: " and sit on
 * the right; the contact's start with the sender in blue and sit on the left.
 */
public class MessageAdapter extends BaseAdapter {

	static final String OWN_PREFIX = "Me: ";

	private final Context context;
	private List<SmsMessage> messages = new ArrayList<SmsMessage>();

	public MessageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the shown messages; null empties the list. Call on the UI thread.
	 */
	public void updateList(List<SmsMessage> list) {
		this.messages = list != null ? new ArrayList<SmsMessage>(list) : new ArrayList<SmsMessage>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public SmsMessage getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The text a row shows: the prefix telling own from the contact's, then the body. */
	CharSequence rowText(SmsMessage sms) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (sms.isOutgoing()) {
			text.append(Methods.colorText(OWN_PREFIX, "#619145"));
		} else {
			String from = sms.getSender() != null ? sms.getSender() : sms.getReceiver();
			text.append(Methods.colorText((from != null ? from : "") + ": ", "#1E88E5"));
		}
		text.append(sms.getBody() != null ? sms.getBody() : "");
		return text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(this.context);
		SmsMessage sms = getItem(position);
		int pad = (int) (8 * this.context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTextSize(16);
		view.setGravity(sms.isOutgoing() ? Gravity.RIGHT : Gravity.LEFT);
		view.setText(rowText(sms));
		return view;
	}
}
