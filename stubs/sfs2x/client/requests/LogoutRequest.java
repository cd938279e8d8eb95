/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import standin.SfsServer;

public class LogoutRequest implements IRequest {
	public LogoutRequest() {
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.logout(sfs);
	}
}
