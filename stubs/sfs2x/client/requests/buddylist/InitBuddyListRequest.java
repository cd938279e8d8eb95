/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;
import standin.SfsServer;

public class InitBuddyListRequest implements IRequest {
	public InitBuddyListRequest() {
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.initBuddyList(sfs);
	}
}
