/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.UserVariable;

/** One object per logged-in user, shared by every client in the JVM. */
public class User {
	private final int id;
	private final String name;
	private final Map<String, UserVariable> variables = new ConcurrentHashMap<String, UserVariable>();

	/**
	 * In the SmartFox client User is an interface, implemented by SFSUser.
	 */
	public User(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public UserVariable getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(UserVariable variable) {
		variables.put(variable.getName(), variable);
	}

	public String toString() {
		return "[User: " + name + ", Id: " + id + "]";
	}
}
