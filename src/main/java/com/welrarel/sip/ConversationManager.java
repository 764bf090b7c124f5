package com.welrarel.sip;

/**
 * Text messages of the bound service: the own account name and sending a SIP MESSAGE.
 */
public class ConversationManager {
	private final SipEngine engine;

	/** A manager without an engine: sends nothing (for subclasses that send otherwise). */
	public ConversationManager() {
		this(null);
	}

	public ConversationManager(SipEngine engine) {
		this.engine = engine;
	}

	/** The own user name, as the settings hold it. */
	public String getAccountId() {
		return AppSettings.getInstance().getUserName();
	}

	/** Sends body to the user to as a SIP MESSAGE (text/plain). */
	public void sendMessage(String to, String body) {
		if (this.engine != null) {
			this.engine.sendMessage(to, body);
		}
	}
}
