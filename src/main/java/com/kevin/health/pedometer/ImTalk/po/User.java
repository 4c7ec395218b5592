package com.kevin.health.pedometer.ImTalk.po;

import java.io.Serializable;

/** A contact; header is the index letter it sorts and groups under. */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		// A null or empty name groups under "#", which the index bar lists last.
		this.header = username == null || username.length() == 0 ? "#" : username.substring(0, 1).toUpperCase();
		// So does a name whose first character is not a letter, such as a digit.
		if (!Character.isLetter(header.charAt(0))) {
			header = "#";
		}
	}

	public String getHeader() {
		return header;
	}
}
