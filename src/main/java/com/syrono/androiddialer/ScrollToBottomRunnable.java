/*
 * Selects the last list row, which scrolls the conversation to its newest message; with an empty
 * adapter the index is -1.
 */
package com.syrono.androiddialer;

final class ScrollToBottomRunnable implements Runnable {
	 private final ConversationActivity activity;

	 ScrollToBottomRunnable(ConversationActivity activity) {
		 this.activity = activity;
	 }

	 public final void run() {
		 activity.getListView().setSelection(activity.adapter.getCount() - 1);
	 }
}
