package com.syrono.androiddialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrono.fourgcall.R;
import com.syrono.utils.Methods;
import com.welrarel.log.CallLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each call with its name, number, type and duration (Methods.formatDuration). A missing
 * or non-numeric duration shows as zero.
 */
public class CallLogAdapter extends BaseAdapter {

	private final Context context;
	private List<CallLogEntry> entries = new ArrayList<CallLogEntry>();

	public CallLogAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the shown entries; null empties the list. Call on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	public void updateList(List list) {
		this.entries = list != null ? new ArrayList<CallLogEntry>(list) : new ArrayList<CallLogEntry>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.entries.size();
	}

	@Override
	public CallLogEntry getItem(int position) {
		return this.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.call_log_item, parent, false);
		}
		CallLogEntry entry = getItem(position);
		((TextView) view.findViewById(R.id.log_name)).setText(entry.getName());
		((TextView) view.findViewById(R.id.log_number)).setText(entry.getNumber());
		((TextView) view.findViewById(R.id.log_type)).setText(typeText(entry.getType()));
		((TextView) view.findViewById(R.id.log_duration)).setText(durationText(entry.getDuration()));
		return view;
	}

	private int typeText(int type) {
		switch (type) {
			case CallLogEntry.TYPE_INCOMING:
				return R.string.log_type_incoming;
			case CallLogEntry.TYPE_OUTGOING:
				return R.string.log_type_outgoing;
			case CallLogEntry.TYPE_MISSED:
				return R.string.log_type_missed;
			default:
				return R.string.log_type_unknown;
		}
	}

	private static CharSequence durationText(String duration) {
		try {
			return Methods.formatDuration(duration);
		} catch (NumberFormatException e) {
			return Methods.formatDuration("0");
		}
	}
}
