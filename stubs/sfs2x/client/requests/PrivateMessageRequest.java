/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import standin.SfsServer;

public class PrivateMessageRequest implements IRequest {
	private final String message;
	private final int recipientId;

	public PrivateMessageRequest(String message, int recipientId) {
		this.message = message;
		this.recipientId = recipientId;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.privateMessage(sfs, message, recipientId);
	}
}
