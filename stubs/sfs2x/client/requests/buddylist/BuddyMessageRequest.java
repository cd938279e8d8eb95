/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Buddy;
import sfs2x.client.requests.IRequest;
import standin.SfsServer;

public class BuddyMessageRequest implements IRequest {
	private final String message;
	private final Buddy targetBuddy;

	public BuddyMessageRequest(String message, Buddy targetBuddy) {
		this.message = message;
		this.targetBuddy = targetBuddy;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.buddyMessage(sfs, message, targetBuddy);
	}
}
