package com.welrarel.auth;

import com.welrarel.application.WelrarelApplication;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * ConnectivityChecker thread class tries one HTTPS connection and flags success
 */
final class ConnectivityChecker extends Thread {

	/**
	 * object context of authentication token generator
	 */
    final AuthTokenGenerator owner;

	/**
	 *
	 * @param owner
	 */
	ConnectivityChecker(AuthTokenGenerator owner) {
        // Runs one HTTPS request and reports success through a static flag that buildAuthParams
        // reads after join.
        super();
        this.owner = owner;
    }

	/** {@inheritDoc} */
	@Override
	public final void run() {
        try {
            URL url = new URL("https://facebook.com");
            HttpsURLConnection conn = (HttpsURLConnection) url
                    .openConnection();
            conn.connect();
            // Reading the response code makes the request complete before the flag is set; any
            // exception leaves it false.
            conn.getResponseCode();
            WelrarelApplication.internetReachable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
