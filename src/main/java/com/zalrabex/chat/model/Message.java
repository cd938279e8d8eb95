/*
 * Holds one chat message as a mutable bean. The text getters turn null fields into empty strings,
 * and toString builds the row text from those getters. The no-argument constructor leaves sendTime
 * null; the two-argument one stamps the current time.
 */
package com.zalrabex.chat.model;

import java.util.Date;

/**
 * One chat message: who sent it, the text and when. isRead tells whether a screen has shown it
 * yet. total is only used by the message list rows, where it holds a sender's unread count.
 */
public class Message {
	private String userName;
	private String message;
	private Date sendTime;
	private boolean read;
	private int total;

	public Message() {
		super();
	}

	public Message(String userName, String message) {
		super();
		this.userName = userName;
		this.message = message;
		this.sendTime = new Date();
	}

	/**
	 * Never null, so callers can compare names directly.
	 */
	public String getUserName() {
		if (userName == null) return ""; else return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessage() {
		if (message == null) return ""; else return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * The list row text, for example "tina: hello".
	 */
	public String toString() {
		// Goes through the getters, so a message with no sender reads ": hello" rather than "null:
		// hello".
		return getUserName() + ": " + getMessage();
	}
}
