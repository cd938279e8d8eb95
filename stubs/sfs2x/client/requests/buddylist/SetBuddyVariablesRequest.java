/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests.buddylist;

import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.requests.IRequest;
import standin.SfsServer;

public class SetBuddyVariablesRequest implements IRequest {
	private final List<BuddyVariable> buddyVariables;

	public SetBuddyVariablesRequest(List<BuddyVariable> buddyVariables) {
		this.buddyVariables = buddyVariables;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.setBuddyVariables(sfs, buddyVariables);
	}
}
