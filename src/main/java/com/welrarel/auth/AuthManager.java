package com.welrarel.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.ParseErrorException;
import com.welrarel.listeners.AuthListener;
import com.welrarel.model.AccountInfo;
import com.welrarel.sip.SipEngine;

/**
 * The Class AuthManager.
 */
public final class AuthManager  {

	/** The auth tokens. */
	AuthTokenGenerator authenticator;

	/** The auth store. */
	private VpnRegistrar authStore;

	/** The prefs. */
	SharedPreferences authPrefs;

	/** The listener. */
	AuthListener listener;

	/** The context. */
	private Context context;

	/** The session. */
	private KeepAliveManager session;

	/**
	 * Parses the auth response and reports the result to the listener.
	 *
	 * @param manager the auth manager
	 * @param response the raw auth response
	 */
	static void handleAuthResponse(AuthManager manager, String response) {
		// Parses through the shared AuthResponse singleton.
		try {
			AuthResponse reponse;
			(reponse = AuthResponse.getInstance()).parse(new String(response));
			if (manager.listener != null)
				if (reponse.hasError()) {
					manager.listener.onAuthError(AuthErrorCodes.getErrorMessage(reponse.getErrorCode()));
				} else {
					manager.listener.onAuthSuccess();
				}
		} catch (NetworkException networkException) {
			// The inner catches cover a listener cleared in the meantime.
			try {
				manager.listener.onAuthError(AuthErrorCodes.getErrorMessage(networkException.getErrorCode()));
			} catch (Exception ignog) {
			}
		} catch (ParseErrorException parseErrorException) {
			try {
				manager.listener.onAuthError(AuthErrorCodes.getErrorMessage(parseErrorException.getErrorCode()));
			} catch (Exception ignog) {
			}
		} catch (NullPointerException nullPointerException) {
			try {
				// Code 9 maps to "Network Error" in AuthErrorCodes.
				manager.listener.onAuthError(AuthErrorCodes.getErrorMessage(9));
			} catch (Exception exception1) {
			}
		}
	}

	/**
	 * Instantiates a new auth manager.
	 * @param listener
	 * @param context
	 */
	public AuthManager(AuthListener listener, Context context) {
		this.context = context;
		this.listener = listener;
		authStore = new VpnRegistrar(context);
		authenticator = new AuthTokenGenerator(context);
		// A separate preferences file from the AUTH_PREF one opened by AuthTokenGenerator.
		authPrefs = context.getSharedPreferences("PREF_AUTH", 0);
	}

	/**
	 * Starts authentication on a background thread.
	 *
	 * @param force clears the stored auth string first
	 */
	public final void refresh(boolean force) {
		if (force) {
			// A forced refresh empties the stored auth string before the new attempt.
			authPrefs.edit().putString("AUTH_STRING", "").commit();
		}

		// Token building blocks on network checks, so it runs off the caller's thread.
		Runnable runnable = new AuthRunnable(this);
		Thread core = new Thread(runnable);
		core.start();
	}


	public final KeepAliveManager getSession() {
		return session;
	}

	/**
	 * Calls stopKeepAlive on the current session, if any.
	 */
	public final void stopSession() {
		if(session != null)
			session.stopKeepAlive();
	}

	/**
	 * Clear listener.
	 */
	public final void clearListener() {
		// Later results are then not delivered on the success path.
		listener = null;
	}
	
	/**
	 * Reset.
	 */
	public final void reset() {
		endSession();
	}

	/**
	 * Starts keep alive mechanism.
	 *
	 * @param engine the engine
	 */
	public final void startSession(SipEngine engine) {
		if (engine != null) {
			// Stops any running keep-alive before a new one is built with the same registrar.
			endSession();

			if (session == null) {
				session = new KeepAliveManager(authStore, engine);
			}
			else if(session.stopped) {
				session = new KeepAliveManager(authStore, engine);
			}
		}
	}

	/**
	 * end keep alive mechanism.
	 */
	public final void endSession() {
		try {
			if (session != null) {
				// The session is cleared only when stopping does not throw; errors are swallowed.
				session.stopKeepAlive();
				session = null;
			}
		} catch (Exception ignogred) {
		}
	}

	/**
	 * Gets the account info.
	 *
	 * @return the account info
	 */
	public final AccountInfo getAccountInfo() {
		return authStore.createSession();
	}
}
