/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.RoomVariable;

/** One object per room, shared by every client in the JVM. */
public class Room {
	private final int id;
	private final String name;
	private final String groupId;
	private final int maxUsers;
	private final List<User> users = new CopyOnWriteArrayList<User>();
	private final Map<String, RoomVariable> variables = new ConcurrentHashMap<String, RoomVariable>();

	/**
	 * Built directly here; in the SmartFox client Room is an interface, implemented by SFSRoom.
	 */
	public Room(int id, String name, String groupId, int maxUsers) {
		this.id = id;
		this.name = name;
		this.groupId = groupId;
		this.maxUsers = maxUsers;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public int getUserCount() {
		return users.size();
	}

	/** A new list on each call. */
	public List<User> getUserList() {
		return new ArrayList<User>(users);
	}

	public boolean containsUser(User user) {
		return users.contains(user);
	}

	public void addUser(User user) {
		users.add(user);
	}

	public void removeUser(User user) {
		users.remove(user);
	}

	public RoomVariable getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(RoomVariable variable) {
		variables.put(variable.getName(), variable);
	}

	public String toString() {
		return "[Room: " + name + ", Id: " + id + ", GroupId: " + groupId + "]";
	}
}
