/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.requests;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import standin.SfsServer;

public class CreateRoomRequest implements IRequest {
	private final RoomSettings settings;
	private final boolean autoJoin;
	private final Room roomToLeave;

	public CreateRoomRequest(RoomSettings settings, boolean autoJoin, Room roomToLeave) {
		this.settings = settings;
		this.autoJoin = autoJoin;
		this.roomToLeave = roomToLeave;
	}

	public void execute(SmartFox sfs, SfsServer server) {
		server.createRoom(sfs, settings, autoJoin, roomToLeave);
	}
}
