/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities.managers;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/** The users a client knows: itself and the users of the rooms it joined. */
public class SFSUserManager {
	private final SmartFox sfs;

	public SFSUserManager(SmartFox sfs) {
		this.sfs = sfs;
	}

	public User getUserByName(String name) {
		User me = sfs.getMySelf();
		if (me == null || name == null) {
			return null;
		}
		// Names match without regard to case here; the SmartFox client looks users up by exact
		// name.
		if (me.getName().equalsIgnoreCase(name)) {
			return me;
		}
		for (Room room : sfs.getRoomList()) {
			if (room.containsUser(me)) {
				for (User u : room.getUserList()) {
					if (u.getName().equalsIgnoreCase(name)) {
						return u;
					}
				}
			}
		}
		return null;
	}
}
