/*
 * Hands the call list loaded on the background thread to the activity's adapter; the loader posts
 * it through its handler.
 */
package com.syrono.androiddialer;

import java.util.List;

final class CallLogListRunnable implements Runnable {
	 final List list;
	 final CallLogLoadThread loadThread;

	 CallLogListRunnable(CallLogLoadThread loadThread, List list) {
		 this.loadThread = loadThread;
		 this.list = list;
	 }

	 public void run() {
		 this.loadThread.activity.adapter.updateList(list);
	 }
}
