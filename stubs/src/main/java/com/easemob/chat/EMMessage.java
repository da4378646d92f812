// Stand-in for the Easemob chat SDK: local, in memory, no network; only the members this app calls.
package com.easemob.chat;

/** A text message between two users. */
public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	private String from;
	private String to;
	private final String text;
	private final Direct direct;
	private final long msgTime;

	private EMMessage(String from, String to, String text, Direct direct, long msgTime) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.direct = direct;
		this.msgTime = msgTime;
	}

	/** A text to send to the user {@code to}; the sender is set when it is sent. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(null, to, text, Direct.SEND, System.currentTimeMillis());
	}

	/** The copy the receiver gets. */
	EMMessage received() {
		return new EMMessage(from, to, text, Direct.RECEIVE, msgTime);
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public Direct getDirect() {
		return direct;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
