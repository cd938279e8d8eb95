/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BuddyVariable;

/** One client's buddy list, kept current by the server stand-in. Names match without regard to case. */
public class SFSBuddyManager {
	private final List<Buddy> buddies = new CopyOnWriteArrayList<Buddy>();
	private final Map<String, BuddyVariable> myVariables = new ConcurrentHashMap<String, BuddyVariable>();
	private volatile boolean inited;
	private volatile boolean myOnlineState;

	public Buddy getBuddyByName(String name) {
		for (Buddy b : buddies) {
			if (b.getName().equalsIgnoreCase(name)) {
				return b;
			}
		}
		return null;
	}

	/** A new list on each call. */
	public List<Buddy> getBuddyList() {
		return new ArrayList<Buddy>(buddies);
	}

	public void addBuddy(Buddy buddy) {
		buddies.add(buddy);
	}

	public Buddy removeBuddyByName(String name) {
		Buddy b = getBuddyByName(name);
		if (b != null) {
			buddies.remove(b);
		}
		return b;
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public boolean getMyOnlineState() {
		return myOnlineState;
	}

	public void setMyOnlineState(boolean online) {
		this.myOnlineState = online;
	}

	public BuddyVariable getMyVariable(String name) {
		return myVariables.get(name);
	}

	public void setMyVariable(BuddyVariable variable) {
		myVariables.put(variable.getName(), variable);
	}

	/** Forgets everything (logout). */
	public void clearAll() {
		buddies.clear();
		myVariables.clear();
		inited = false;
		myOnlineState = false;
	}
}
