/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.SmartFox;
import standin.SfsServer;

public class ExtensionRequest implements IRequest {
	private final String extCmd;
	private final ISFSObject params;

	public ExtensionRequest(String extCmd, ISFSObject params) {
		this.extCmd = extCmd;
		this.params = params;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.extension(sfs, extCmd, params);
	}
}
