package com.syrono.androiddialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.syrono.fourgcall.R;
import com.syrono.utils.ReceiverRegistrar;
import com.welrarel.auth.AuthResponse;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipService;

/**
 * The call screen, opened with extras "number" and, for an incoming call, "incoming" = true. It
 * binds SipService; an outgoing call starts once the service is connected, an incoming one rings
 * (vibrating) until Answer or Decline. Engine states come in through ReceiverRegistrar.
 */
public class CallDialog3 extends Activity implements View.OnClickListener {
	/** Engine state code the engine sends with STATE_REGISTERED once a call is answered (SIP 200). */
	static final int CODE_CALL_UP = 200;

	TextView statusLabel;
	SipService sipService;
	/** Keeps the relay open during the call; null until the call is up. */
	SipService pinger;
	Vibrator vibrator;
	/** Set once startCall() ran, so a service reconnect does not start the call again. */
	boolean started;
	/** While set, a GSM call going off-hook ends this call (code 103). */
	boolean endOnOffHook;
	boolean incoming;
	boolean callUp;
	boolean ended;
	/** Set when this screen hung up: the engine's "Call End" then leaves the end code's text. */
	boolean hungUp;
	String number;
	Thread pingThread;
	Thread vibrateThread;
	Thread endThread;
	final Handler handler = new Handler(Looper.getMainLooper());

	private final ServiceConnection connection = new CallDialog3ServiceConnection(this);
	private final BroadcastReceiver phoneReceiver = new CallDialog3Receiver(this);
	private ReceiverRegistrar registrar;
	private View incomingButtons;
	private View endButton;
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		setContentView(R.layout.call_dialog);

		this.number = getIntent().getStringExtra("number");
		this.incoming = getIntent().getBooleanExtra("incoming", false);
		this.statusLabel = (TextView) findViewById(R.id.call_status);
		((TextView) findViewById(R.id.call_number)).setText(this.number);
		this.incomingButtons = findViewById(R.id.call_incoming_buttons);
		this.endButton = findViewById(R.id.call_end);
		findViewById(R.id.call_answer).setOnClickListener(this);
		findViewById(R.id.call_decline).setOnClickListener(this);
		this.endButton.setOnClickListener(this);
		this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		this.registrar = new ReceiverRegistrar(this);
		registerReceiver(this.phoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		if (this.incoming) {
			this.statusLabel.setText("Incoming call");
			this.incomingButtons.setVisibility(View.VISIBLE);
			this.endButton.setVisibility(View.GONE);
			this.vibrateThread = new CallDialog3VibrateThread(this);
			this.vibrateThread.start();
		} else {
			this.statusLabel.setText("Calling...");
		}
		this.bound = bindService(new Intent(this, SipService.class), this.connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registrar.registerReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.registrar.unregisterReceivers();
	}

	@Override
	protected void onDestroy() {
		// A call still open when the screen goes away is hung up.
		if (!this.ended && this.started && this.sipService != null) {
			this.sipService.endCall();
		}
		this.ended = true;
		stopThreads();
		this.handler.removeCallbacksAndMessages(null);
		unregisterReceiver(this.phoneReceiver);
		if (this.bound) {
			unbindService(this.connection);
			this.bound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		endCall(false, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.call_answer) {
			answer();
		} else if (id == R.id.call_decline) {
			// The engine answers the INVITE with a decline, so it is not hung up again.
			if (this.sipService != null) {
				this.sipService.rejectCall();
			}
			endCall(true, 0);
		} else if (id == R.id.call_end) {
			endCall(false, 0);
		}
	}

	/**
	 * Called by CallDialog3ServiceConnection once the service is bound. An outgoing call asks the
	 * engine to call; when the engine is not registered the call ends at once, and the engine's
	 * STATE_ERROR text replaces the label. An incoming call keeps ringing.
	 */
	void startCall() {
		this.started = true;
		if (this.incoming || this.ended) {
			return;
		}
		boolean registered = this.sipService.isRegistered();
		this.endOnOffHook = true;
		this.sipService.makeCall(this.number);
		if (!registered) {
			this.statusLabel.setText("Not registered");
			endCall(true, 0);
		}
	}

	/** Answers the ringing incoming call (the engine sends 200). */
	void answer() {
		if (this.sipService == null || this.ended) {
			return;
		}
		this.sipService.answerCall();
		this.incomingButtons.setVisibility(View.GONE);
		this.endButton.setVisibility(View.VISIBLE);
		onCallUp();
	}

	/**
	 * The call is up: the vibrator stops, the ping thread keeps the relay open and the call limit
	 * of the auth response (minutes, 0 or absent for none) ends the call with code 101.
	 */
	void onCallUp() {
		if (this.callUp || this.ended) {
			return;
		}
		this.callUp = true;
		this.endOnOffHook = true;
		this.statusLabel.setText("Connected");
		interrupt(this.vibrateThread);
		this.pinger = this.sipService;
		this.pingThread = new CallDialog3PingThread(this);
		this.pingThread.start();
		try {
			int limit = AuthResponse.getInstance().getLimit();
			if (limit > 0) {
				this.handler.postDelayed(new CallLimitToastRunnable(this), limit * 60000L);
			}
		} catch (RuntimeException noLimit) {
			// No auth response parsed, or no limit field: the call has no limit.
		}
	}

	/**
	 * Ends the call once: hangs up through the engine unless the engine already ended it, stops
	 * the ping and vibrate threads and starts CallDialog3EndCallThread, which shows "Call End" and
	 * closes. Codes: 101 call limit, 102 retry after a network error, 103 GSM call off-hook, any
	 * other keeps the label (the engine's error text).
	 */
	void endCall(boolean engineEnded, int code) {
		if (this.ended) {
			return;
		}
		this.ended = true;
		this.endOnOffHook = false;
		this.pinger = null;
		if (!engineEnded && this.sipService != null) {
			this.hungUp = true;
			this.sipService.endCall();
		}
		stopThreads();
		this.handler.removeCallbacksAndMessages(null);
		if (code == 101) {
			this.statusLabel.setText("Call limit exceed");
		} else if (code == 102) {
			this.statusLabel.setText("Network Error, try again");
		} else if (code == 103) {
			this.statusLabel.setText("GSM call");
		}
		this.incomingButtons.setVisibility(View.GONE);
		this.endButton.setEnabled(false);
		this.endThread = new CallDialog3EndCallThread(this, this.handler);
		this.endThread.start();
	}

	/** Shows the engine's STATE_ERROR text (null, and any after this screen hung up, are ignored). */
	public void showStateError(String msg) {
		if (msg != null && !this.hungUp) {
			this.statusLabel.setText(msg);
		}
	}

	/**
	 * Maps an engine state to the label: connecting and ringing are shown, STATE_REGISTERED with
	 * code 200 means the call is up, a call end or forbidden ends it, a network error ends it with
	 * code 102 (CallDialog3RetryRunnable). Other states do not concern the call.
	 */
	public void onDialerStateChanged(SipEngine.DialerState state, int code) {
		if (state == null || this.ended) {
			return;
		}
		switch (state) {
			case STATE_CONNECTING:
				this.statusLabel.setText("Connecting...");
				break;
			case STATE_RINGING:
				this.statusLabel.setText("Ringing");
				break;
			case STATE_REGISTERED:
				if (code == CODE_CALL_UP && this.started) {
					onCallUp();
				}
				break;
			case STATE_FORBIDDEN:
				this.statusLabel.setText("Forbidden");
				endCall(true, code);
				break;
			case STATE_CALL_END:
				endCall(true, code);
				break;
			case STATE_NO_NETWORK:
			case STATE_NETWORK_ERROR:
				this.statusLabel.setText("Network Error");
				this.handler.post(new CallDialog3RetryRunnable(this));
				break;
			default:
				break;
		}
	}

	/** Closes with the exit animation (called by CallDialog3EndCallThread after finish()). */
	void applyExitTransition() {
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
	}

	private void stopThreads() {
		interrupt(this.pingThread);
		interrupt(this.vibrateThread);
	}

	private static void interrupt(Thread thread) {
		if (thread != null) {
			thread.interrupt();
		}
	}
}
