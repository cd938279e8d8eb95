/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import standin.SfsServer;

/** Joins a room by name, leaving the last joined room. */
public class JoinRoomRequest implements IRequest {
	private final String roomName;

	/**
	 * Only a name is taken; the SmartFox request also accepts a room id.
	 */
	public JoinRoomRequest(String roomName) {
		this.roomName = roomName;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.joinRoom(sfs, roomName);
	}
}
