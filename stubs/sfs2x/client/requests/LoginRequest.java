/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import standin.SfsServer;

/** No password check on the server (no custom login). */
public class LoginRequest implements IRequest {
	private final String userName;
	private final String zoneName;

	/**
	 * The password is dropped here; the SmartFox client sends it along.
	 */
	public LoginRequest(String userName, String password, String zoneName) {
		this.userName = userName;
		this.zoneName = zoneName;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.login(sfs, userName, zoneName);
	}
}
