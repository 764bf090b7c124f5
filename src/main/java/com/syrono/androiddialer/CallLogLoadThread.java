package com.syrono.androiddialer;

import android.os.Handler;
import android.os.Process;

import com.syrono.data.CallLogReader;
import com.welrarel.log.CallLogEntry;

import java.util.List;

final class CallLogLoadThread extends Thread {
	 final CallLogActivity activity;
	 private final Handler handler;

	 CallLogLoadThread(CallLogActivity activity, Handler handler) {
		 this.activity = activity;
		 this.handler = handler;
	 }

	 public void run() {
		 // The lowest priority makes loading yield to the UI. The list goes back through
		 // the handler.
		 Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

		 CallLogReader reader = new CallLogReader(activity);
		 List<CallLogEntry> callLogList = reader.loadCalls();

		 handler.post(new CallLogListRunnable(this, callLogList));
	 }
}
