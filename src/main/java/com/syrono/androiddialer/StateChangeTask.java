/*
 * Applies one SIP engine state to the dialer screen. It records the state as current, then updates
 * the registered flag, status and error text, progress views and status notification to match.
 * STATE_CALL_END, STATE_RINGING and any state not listed change only the current state.
 */
package com.syrono.androiddialer;

import android.view.View;

import com.syrono.utils.Methods;
import com.welrarel.auth.AuthResponse;
import com.welrarel.sip.SipEngine;

final class StateChangeTask implements Runnable {
	 private final OneDialerActivity activity;
	 private final SipEngine.DialerState state;

	 StateChangeTask(OneDialerActivity activity, SipEngine.DialerState state) {
		 this.activity = activity;
		 this.state = state;
	 }

	 public final void run() {
		 activity.currentState = state;

		 // Only this branch sets registered to true; every other branch except call end and
		 // ringing sets it to false.
		 if (state == SipEngine.DialerState.STATE_REGISTERED) {
			 if (activity.progressDialog != null) {
				 activity.progressDialog.dismiss();
			 }
			 activity.registered = true;

			 activity.statusText.setText("Registered");
			 Methods.showCallNotification(activity, "Registered", activity.accountInfo.getName());
		 } else if (state == SipEngine.DialerState.STATE_CALL_END) {
			 // Nothing to update when a call ends
		 } else if (state == SipEngine.DialerState.STATE_FORBIDDEN) {
			 activity.progressView.setVisibility(View.INVISIBLE);
			 activity.statusText.setText("Unregistered");
			 activity.registered = false;
			 // Forbidden is the only state that puts an error message in place; the other handled
			 // states leave the error text alone or clear it.
			 activity.errorText.setText("Incorrect user name or password");
			 Methods.showCallNotification(activity, "Unregistered", activity.accountInfo.getName());
		 } else if (state == SipEngine.DialerState.STATE_NO_NETWORK) {

			 // Reset registration state
			 activity.registered = false;

			 Methods.showCallNotification(activity, "Unregistered", activity.accountInfo.getName());

			 // Losing the network also starts a new registration attempt, and the status then
			 // shows "No Internet".
			 activity.retryRegistration();

			 activity.statusText.setText("No Internet");
		 } else if (state == SipEngine.DialerState.STATE_UNREGISTERED) {
			 activity.progressView.setVisibility(View.INVISIBLE);
			 activity.registered = false;

			 activity.statusText.setText("Unregistered");
			 Methods.showCallNotification(activity, "Unregistered", activity.accountInfo.getName());
		 } else if (state == SipEngine.DialerState.STATE_REGISTERING) {
			// Reset registration state
			 activity.registered = false;

			 if (activity.progressDialog != null) {
				 activity.progressDialog.dismiss();
			 }
			 // In silent mode the status text keeps its previous value, but the error text is
			 // still cleared.
			 if (!activity.silent) {
				 activity.statusText.setText("Registering.");
			 }
			 activity.errorText.setText("");
		 } else if (state == SipEngine.DialerState.STATE_RINGING) {
			 // Nothing to update while ringing
		 } else if (state == SipEngine.DialerState.STATE_AUTHENTICATING) {
			// Reset registration state
			 activity.registered = false;

			 if (activity.progressDialog != null) {
				 activity.progressDialog.dismiss();
			 }

			 // The number of dots marks the stage: one while registering, two while connecting and
			 // three while authenticating.
			 activity.statusText.setText("Registering...");
			 activity.errorText.setText("");
		 } else if (state == SipEngine.DialerState.STATE_CONNECTING) {
			// Reset registration state
			 activity.registered = false;

			 if (activity.progressDialog != null) {
				 activity.progressDialog.dismiss();
			 }
			 // Connecting shows the region and server from the shared auth response instance
			 // before registration goes on.
			 AuthResponse authRespond = AuthResponse.getInstance();
			 activity.regionText.setText(authRespond.getRegion());
			 activity.accountInfo.detailText.setText(authRespond.getServer());

			 activity.statusText.setText("Registering..");
			 activity.errorText.setText("");
		 } else if (state == SipEngine.DialerState.STATE_NETWORK_ERROR) {
			// Reset registration state
			 activity.registered = false;

			 // A network error clears the error text, unlike forbidden, and, unlike no network,
			 // starts no retry.
			 activity.statusText.setText("Network Error");
			 activity.errorText.setText("");

			 Methods.showCallNotification(activity, "Unregistered", activity.accountInfo.getName());
		 }
	 }
}
