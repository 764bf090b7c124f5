package com.welrarel.exceptions;

/**
 * The auth server could not be reached or answered out of form ("Network Error", code 9).
 */
public class NetworkException extends Exception {
	public int getErrorCode() {
		return 9;
	}
}
