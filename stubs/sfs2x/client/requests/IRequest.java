/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import standin.SfsServer;

public interface IRequest {
	/** Carries the request out on the server the client is connected to. */
	void execute(SmartFox sfs, SfsServer server);
}
