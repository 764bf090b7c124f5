package com.welrarel.sip;

import android.os.Binder;

/**
 * The binder SipService hands to its clients; every connection casts to it and asks for the service.
 */
public class LocalBinder extends Binder {
	private final SipService service;

	public LocalBinder(SipService s) {
		this.service = s;
	}

	/** The bound service. */
	public SipService getService() {
		return this.service;
	}
}
