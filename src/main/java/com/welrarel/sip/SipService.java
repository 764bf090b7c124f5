package com.welrarel.sip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrono.androiddialer.AccountPreference;
import com.welrarel.config.NetworkType;

/**
 * The background service that owns the SipEngine; the screens bind it through LocalBinder.
 */
public class SipService extends Service {
	private final LocalBinder binder = new LocalBinder(this);
	private SipEngine engine;
	private ConversationManager conversations;

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkType.init(this);
		this.engine = new SipEngine(this);
		this.conversations = new ConversationManager(this.engine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onDestroy() {
		this.engine.shutdown();
		super.onDestroy();
	}

	/** Called by the splash's connection once bound: registers when the account allows. */
	public void onClientConnected() {
		startNetwork();
	}

	/** Starts registering when the account is configured and not disabled. */
	public void startNetwork() {
		AppSettings account = AccountPreference.createAccount(this);
		if (account.isConfigured() && !account.isDisabled()) {
			register(false);
		}
	}

	/** Registers again; force clears the stored auth string. */
	public void register(boolean force) {
		this.engine.register(force);
	}

	/** Stops the engine and the service. */
	public void shutdown() {
		this.engine.shutdown();
		stopSelf();
	}

	public boolean isRegistered() {
		return this.engine.isRegistered();
	}

	public SipEngine getEngine() {
		return this.engine;
	}

	public ConversationManager getConversationManager() {
		return this.conversations;
	}

	public void makeCall(String number) {
		this.engine.makeCall(number);
	}

	public void endCall() {
		this.engine.endCall();
	}

	public void answerCall() {
		this.engine.answerCall();
	}

	public void rejectCall() {
		this.engine.rejectCall();
	}

	public void ping() {
		this.engine.ping();
	}
}
