/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.syrono.utils;

public class NoSuchPropertyException extends RuntimeException {
	public NoSuchPropertyException(String message) {
		super(message);
	}
}
