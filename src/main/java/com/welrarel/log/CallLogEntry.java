package com.welrarel.log;

/**
 * One call of the app's call log; also the result of a contact lookup (name, number, number type).
 */
public class CallLogEntry {
	public static final int TYPE_INCOMING = 1;
	public static final int TYPE_OUTGOING = 2;
	public static final int TYPE_MISSED = 3;

	private String name = "";
	private String number = "";
	private int type;
	private String numberType = "";
	private String duration = "0";
	private long time;

	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return this.number; }
	public void setNumber(String number) { this.number = number; }
	/** The call type, one of the TYPE_ constants. */
	public int getType() { return this.type; }
	public void setType(int type) { this.type = type; }
	/** The contact's phone number type, as the contacts provider gives it. */
	public String getNumberType() { return this.numberType; }
	public void setNumberType(String numberType) { this.numberType = numberType; }
	/** Duration in milliseconds, as text. */
	public String getDuration() { return this.duration; }
	public void setDuration(String duration) { this.duration = duration; }
	public long getTime() { return this.time; }
	public void setTime(long time) { this.time = time; }
}
