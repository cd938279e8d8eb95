/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.BuddyVariable;

/** An entry of one client's buddy list; each client keeps its own object per buddy name. */
public class Buddy {
	private final int id;
	private final String name;
	private volatile boolean blocked;
	private volatile boolean temp;
	private volatile boolean online;
	private final Map<String, BuddyVariable> variables = new ConcurrentHashMap<String, BuddyVariable>();

	/**
	 * Built directly here with a public constructor; in the SmartFox client Buddy is an interface,
	 * implemented by SFSBuddy.
	 */
	public Buddy(int id, String name, boolean isBlocked, boolean isTemp) {
		this.id = id;
		this.name = name;
		this.blocked = isBlocked;
		this.temp = isTemp;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public BuddyVariable getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(BuddyVariable variable) {
		variables.put(variable.getName(), variable);
	}

	public String toString() {
		return "[Buddy: " + name + ", id: " + id + ", blocked: " + blocked + ", temp: " + temp + ", online: " + online + "]";
	}
}
