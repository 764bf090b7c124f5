package com.syrono.model;

/**
 * A text message; receiver is the conversation's contact, outgoing tells own messages apart.
 */
public class SmsMessage {
	private String body;
	private String sender;
	private String receiver;
	private String contentType;
	private long time;
	private boolean outgoing;

	public String getBody() { return this.body; }
	public void setBody(String body) { this.body = body; }
	public String getSender() { return this.sender; }
	public void setSender(String sender) { this.sender = sender; }
	public String getReceiver() { return this.receiver; }
	public void setReceiver(String receiver) { this.receiver = receiver; }
	public String getContentType() { return this.contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public long getTime() { return this.time; }
	public void setTime(long time) { this.time = time; }
	public boolean isOutgoing() { return this.outgoing; }
	public void setOutgoing(boolean outgoing) { this.outgoing = outgoing; }
}
