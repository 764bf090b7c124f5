package com.welrarel.auth;

import com.welrarel.exceptions.NetworkException;
import com.welrarel.exceptions.ParseErrorException;

/**
 * The Class AuthResponse.
 */
public final class AuthResponse {
	
	/** The instance. */
	private static AuthResponse instance = null;
	
	/**
	 * Instantiates a new auth response.
	 */
	private AuthResponse() {}
	
	/** The raw. */
	private String raw = null;
	
	/** The parts. */
	private String[] parts;
	
	/** The error message. */
	private String errorMessage;
	
	/** The error code. */
	private int errorCode = 0;

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * Parses the raw auth response.
	 *
	 * @param raw the raw response from auth server
	 * @throws NetworkException the network exception
	 * @throws ParseErrorException the parse error exception
	 */
	public final void parse(String raw) throws NetworkException, ParseErrorException {
		// Resets the error state so it reflects only this call.
		errorCode = 0;
		errorMessage = "";
		this.raw = raw.trim();
		if (this.raw == null) {
			errorCode = AuthErrorCodes.getErrorCodeOf(this.raw);
			throw new ParseErrorException(errorCode);
		}
		// The response must begin with '*', otherwise it is treated as a network failure.
		if (this.raw.indexOf('*') != 0) {
			throw new NetworkException();
		}
		// payload sits between '*' and '#', fields separated by '|'
		parts = this.raw.substring(this.raw.indexOf('*') + 1, this.raw.indexOf('#')).split("\\|");
		// A first field naming a known error sets errorCode and errorMessage before throwing.
		if (parts.length > 0 && AuthErrorCodes.isKnownError(parts[0])) {
			errorCode = AuthErrorCodes.getErrorCodeOf(parts[0]);
			errorMessage = AuthErrorCodes.getErrorMessage(errorCode);
			throw new ParseErrorException(errorCode);
		}
	}

	/**
	 * Gets the single instance of AuthResponse.
	 *
	 * @return single instance of AuthResponse
	 */
	public static AuthResponse getInstance() {
		// One shared instance; each parse overwrites the parts of the previous one.
		if (instance == null) {
			instance = new AuthResponse();
		}
		return instance;
	}

	/**
	 * Gets the part.
	 *
	 * @param idx the idx
	 * @return the part
	 */
	private String getPart(int idx) {
		// Missing fields come back as "", so the int getters throw NumberFormatException on a
		// short response.
		return parts.length > idx ? parts[idx] : "";
	}

	/**
	 * Gets the server host.
	 *
	 * @return the host
	 */
	public final String getHost() {
		return getPart(0);
	}

	/**
	 * Gets the server port.
	 *
	 * @return the port
	 */
	public final int getPort() {
		return Integer.parseInt(getPart(1));
	}

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public final String getUser() {
		return getPart(2);
	}

	/**
	 * Gets the expiry.
	 *
	 * @return the expiry
	 */
	public final int getExpiry() {
		return Integer.parseInt(getPart(3));
	}

	/**
	 * Gets the region.
	 *
	 * @return the region
	 */
	public final String getRegion() {
		return getPart(7);
	}

	/**
	 * Gets the server.
	 *
	 * @return the server
	 */
	public final String getServer() {
		return getPart(8);
	}

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public final String getToken() {
		return getPart(9);
	}

	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public final int getLimit() {
		return Integer.parseInt(getPart(10));
	}

	/**
	 * Checks for error.
	 *
	 * @return true, if successful
	 */
	public final boolean hasError() {
		return (errorCode != 0);
	}
}
