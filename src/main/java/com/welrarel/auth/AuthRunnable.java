/*
 * Runs one authentication attempt on its own thread: it asks the manager's token generator for a
 * response, saves any non-null result under AUTH_STRING in the manager's preferences, and passes
 * it to AuthManager.handleAuthResponse, which reports to the listener.
 */
package com.welrarel.auth;

import android.os.Process;

/**
 * AuthRunnable accepts AuthManager instance for processing
 */
final class AuthRunnable implements Runnable {

    final AuthManager manager;

    /**
     *
     * @param authManager
     */
    AuthRunnable(AuthManager authManager) {
        manager = authManager;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
        // Priority 10 is Android's background level, so this work yields to the UI thread.
        Process.setThreadPriority(10);
        Thread.currentThread().setName("AuthThread");

        byte rStr[] = null;
        try {
            rStr = manager.authenticator.computeAuthToken();
            if (rStr!=null) {
                manager.authPrefs.edit().putString("AUTH_STRING", new String(rStr)).commit();
            }

            // When rStr is null, new String(rStr) throws and the catch below handles it.
            AuthManager.handleAuthResponse(manager, new String(rStr));
        } catch (Exception e) {
            e.printStackTrace();
            if (manager.listener != null) {
                // Code 9 maps to the ninth name, "Network Error".
                manager.listener.onAuthError(AuthErrorCodes.getErrorMessage(9));
            }
        }
    }
}
