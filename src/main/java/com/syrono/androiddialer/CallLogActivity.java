package com.syrono.androiddialer;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;

import com.syrono.fourgcall.R;

/**
 * The call log screen, opened from the dialer's menu. The entries are read off the UI thread by
 * CallLogLoadThread and handed back through the handler to the adapter (CallLogListRunnable).
 */
public class CallLogActivity extends ListActivity {

	CallLogAdapter adapter;

	/** The thread reading the log, kept so that it can be waited for. */
	CallLogLoadThread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log);
		setTitle(R.string.call_log_title);

		this.adapter = new CallLogAdapter(this);
		setListAdapter(this.adapter);

		this.loadThread = new CallLogLoadThread(this, new Handler());
		this.loadThread.start();
	}
}
