/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	public SFSException() {
		super();
	}

	public SFSException(String message) {
		super(message);
	}
}
