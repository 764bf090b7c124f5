/*
 * When run, calls endCall(false, 102) on the call dialog; the limit toast uses code 101 and the
 * off-hook listener uses 103.
 */
package com.syrono.androiddialer;

final class CallDialog3RetryRunnable implements Runnable
{
	private final CallDialog3 dialog;


	CallDialog3RetryRunnable(CallDialog3 dialog)
	{
		this.dialog = dialog;
	}


	public final void run()
	{
		this.dialog.endCall(false, 102);
	}
}
