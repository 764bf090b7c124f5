package com.welrarel.exceptions;

/**
 * The auth server answered with a known error word; the code is its AuthErrorCodes code.
 */
public class ParseErrorException extends Exception {
	private final int errorCode;

	public ParseErrorException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
