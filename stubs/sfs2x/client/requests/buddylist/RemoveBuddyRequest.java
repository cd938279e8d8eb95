/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;
import standin.SfsServer;

public class RemoveBuddyRequest implements IRequest {
	private final String buddyName;

	public RemoveBuddyRequest(String buddyName) {
		this.buddyName = buddyName;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.removeBuddy(sfs, buddyName);
	}
}
