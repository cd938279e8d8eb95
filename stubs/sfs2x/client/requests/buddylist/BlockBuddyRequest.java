/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;
import standin.SfsServer;

public class BlockBuddyRequest implements IRequest {
	private final String buddyName;
	private final boolean blocked;

	public BlockBuddyRequest(String buddyName, boolean blocked) {
		this.buddyName = buddyName;
		this.blocked = blocked;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.blockBuddy(sfs, buddyName, blocked);
	}
}
