package com.welrarel.exceptions;

/**
 * No usable account number is stored.
 */
public class NoAccountInformationException extends Exception {
}
