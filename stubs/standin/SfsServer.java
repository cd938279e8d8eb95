/*
 * Stand-in for SmartFoxServer 2X (not the real server): a zone in this JVM that the SmartFox client replacement
 * reaches through connect(host, port); written for this project from the app's calls. Its profiles and user infos
 * are the ones in Store; rooms, sessions, buddy lists and buddy variables live here until stop().
 */
package standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.RoomSettings;

/**
 * Each request is worked out under one lock; the events it causes are then dispatched, after the lock is
 * released, on the thread that sent the request (a listener may send further requests).
 */
public class SfsServer {
	protected static final String TAG = "SfsServer";
	private static final Map<Integer, SfsServer> servers = new ConcurrentHashMap<Integer, SfsServer>();

	private final String zone;
	private final Object lock = new Object();
	private final List<SmartFox> clients = new ArrayList<SmartFox>();
	/** Logged-in clients by user name key. */
	private final Map<String, SmartFox> online = new LinkedHashMap<String, SmartFox>();
	/** Rooms by name key. */
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Buddy lists by owner name key, then by buddy name key; kept across logins (temp buddies are not). */
	private final Map<String, Map<String, Entry>> buddyLists = new HashMap<String, Map<String, Entry>>();
	/** Buddy variables by owner name key; those not starting with "$" are dropped at logout. */
	private final Map<String, Map<String, BuddyVariable>> buddyVars = new HashMap<String, Map<String, BuddyVariable>>();
	private int nextId = 1;

	private static class Entry {
		final String name;
		boolean blocked;
		boolean temp;

		Entry(String name) {
			this.name = name;
		}
	}

	private SfsServer(String zone) {
		this.zone = zone;
		addServerRoom("The Adults", "The Adults");
		addServerRoom("Lobby", "Chat");
		addServerRoom("Music", "Chat");
		addServerRoom("Games", "Games");
	}

	private void addServerRoom(String name, String group) {
		Room r = new Room(nextId++, name, group, 100);
		r.setVariable(new SFSRoomVariable("roomtype", "server"));
		rooms.put(Store.key(name), r);
	}

	/** Starts the zone on port, unless one is already started there. */
	public static synchronized void start(String zone, int port) {
		if (!servers.containsKey(port)) {
			servers.put(port, new SfsServer(zone));
			Log.d(TAG, "started zone " + zone + " on port " + port);
		}
	}

	/** Stops every zone: clients lose their connection silently; sessions, rooms and buddy lists are forgotten. */
	public static synchronized void stop() {
		// No connectionLost event is sent to any client here; when SmartFoxServer shuts down, each
		// client's socket closes and the client dispatches connectionLost.
		for (SfsServer s : servers.values()) {
			synchronized (s.lock) {
				for (SmartFox c : s.clients) {
					c.setMySelf(null);
					c.setLastJoinedRoom(null);
					c.getBuddyManager().clearAll();
				}
				s.clients.clear();
				s.online.clear();
			}
		}
		servers.clear();
	}

	/** The zone listening on port of this machine, or null. */
	public static SfsServer find(InetAddress address, int port) {
		if (!address.isLoopbackAddress() && !address.isAnyLocalAddress()) {
			return null;
		}
		return servers.get(port);
	}

	public void connect(SmartFox c) {
		synchronized (lock) {
			clients.add(c);
		}
	}

	public boolean isConnected(SmartFox c) {
		synchronized (lock) {
			return clients.contains(c);
		}
	}

	public void disconnect(SmartFox c, String reason) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (!clients.remove(c)) {
				return;
			}
			leave(c, out);
			add(out, c, SFSEvent.CONNECTION_LOST, "reason", reason);
		}
		deliver(out);
	}

	/** The rooms of the zone, a new list on each call. */
	public List<Room> getRoomList() {
		synchronized (lock) {
			return new ArrayList<Room>(rooms.values());
		}
	}

	public void login(SmartFox c, String name, String zoneName) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			String error = null;
			if (c.getMySelf() != null) {
				error = "Already logged in";
			} else if (name == null || name.length() == 0) {
				error = "The user name is empty";
			} else if (!zone.equals(zoneName)) {
				error = "The zone " + zoneName + " does not exist";
			} else if (online.containsKey(Store.key(name))) {
				error = "The user name " + name + " is already logged in";
			}
			if (error != null) {
				add(out, c, SFSEvent.LOGIN_ERROR, "errorMessage", error);
			} else {
				User u = new User(nextId++, name);
				UserProfile up = Store.profiles.get(Store.key(name));
				if (up != null && up.getPortrait().length() > 0) {
					u.setVariable(new SFSUserVariable("profile", up.getPortrait()));
				}
				UserInfo ui = Store.userInfos.get(Store.key(name));
				if (ui != null && ui.getJson() != null) {
					u.setVariable(new SFSUserVariable("json", ui.getJson()));
				}
				online.put(Store.key(name), c);
				c.setMySelf(u);
				c.getBuddyManager().setMyOnlineState(true);
				add(out, c, SFSEvent.LOGIN, "user", u, "zone", zone);
				onlineChanged(name, out);
			}
		}
		deliver(out);
	}

	public void logout(SmartFox c) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			leave(c, out);
			add(out, c, SFSEvent.LOGOUT, "zoneName", zone);
		}
		deliver(out);
	}

	/** Logs c's user out: leaves its rooms, goes offline for those who have it as buddy, frees the name. */
	private void leave(SmartFox c, List<Object[]> out) {
		User u = c.getMySelf();
		if (u == null) {
			return;
		}
		for (Room r : rooms.values()) {
			if (r.containsUser(u)) {
				exitRoom(u, r, out);
			}
		}
		String k = Store.key(u.getName());
		online.remove(k);
		for (Iterator<Entry> it = list(k).values().iterator(); it.hasNext();) {
			if (it.next().temp) {
				it.remove();
			}
		}
		for (Iterator<String> it = vars(k).keySet().iterator(); it.hasNext();) {
			if (!it.next().startsWith("$")) {
				it.remove();
			}
		}
		c.setMySelf(null);
		c.setLastJoinedRoom(null);
		c.getBuddyManager().clearAll();
		onlineChanged(u.getName(), out);
	}

	public void joinRoom(SmartFox c, String roomName) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			Room r = rooms.get(Store.key(roomName));
			if (r == null) {
				add(out, c, SFSEvent.ROOM_JOIN_ERROR, "errorMessage", "The room " + roomName + " does not exist");
			} else {
				join(c, r, c.getLastJoinedRoom(), out);
			}
		}
		deliver(out);
	}

	private void join(SmartFox c, Room r, Room toLeave, List<Object[]> out) {
		User u = c.getMySelf();
		if (r.containsUser(u)) {
			add(out, c, SFSEvent.ROOM_JOIN_ERROR, "errorMessage", "Already joined in the room " + r.getName());
			return;
		}
		if (r.getUserCount() >= r.getMaxUsers()) {
			add(out, c, SFSEvent.ROOM_JOIN_ERROR, "errorMessage", "The room " + r.getName() + " is full");
			return;
		}
		if (toLeave != null && toLeave.containsUser(u)) {
			exitRoom(u, toLeave, out);
		}
		List<SmartFox> others = clientsIn(r);
		r.addUser(u);
		c.setLastJoinedRoom(r);
		add(out, c, SFSEvent.ROOM_JOIN, "room", r);
		for (SmartFox o : others) {
			add(out, o, SFSEvent.USER_ENTER_ROOM, "user", u, "room", r);
		}
	}

	private void exitRoom(User u, Room r, List<Object[]> out) {
		r.removeUser(u);
		for (SmartFox o : clientsIn(r)) {
			add(out, o, SFSEvent.USER_EXIT_ROOM, "user", u, "room", r);
		}
	}

	private List<SmartFox> clientsIn(Room r) {
		List<SmartFox> in = new ArrayList<SmartFox>();
		for (SmartFox o : online.values()) {
			if (r.containsUser(o.getMySelf())) {
				in.add(o);
			}
		}
		return in;
	}

	public void createRoom(SmartFox c, RoomSettings settings, boolean autoJoin, Room roomToLeave) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			String name = settings.getName();
			if (name == null || name.trim().length() == 0) {
				add(out, c, SFSEvent.ROOM_CREATION_ERROR, "errorMessage", "The room name is empty");
			} else if (rooms.containsKey(Store.key(name))) {
				add(out, c, SFSEvent.ROOM_CREATION_ERROR, "errorMessage", "A room named " + name + " already exists");
			} else {
				// Rooms made here are never removed and roomRemove is never sent; SmartFoxServer
				// by default removes a user-created room once it is empty and its creator has
				// left.
				Room r = new Room(nextId++, name, settings.getGroupId(), settings.getMaxUsers());
				rooms.put(Store.key(name), r);
				// roomAdd goes to every logged-in client whatever the room's group; SmartFoxServer
				// sends it only to users subscribed to that group.
				for (SmartFox o : online.values()) {
					add(out, o, SFSEvent.ROOM_ADD, "room", r);
				}
				if (autoJoin) {
					join(c, r, roomToLeave, out);
				}
			}
		}
		deliver(out);
	}

	public void privateMessage(SmartFox c, String message, int recipientId) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			User me = c.getMySelf();
			if (me == null) {
				return;
			}
			SmartFox to = null;
			for (SmartFox o : online.values()) {
				if (o.getMySelf().getId() == recipientId) {
					to = o;
				}
			}
			if (to == null) {
				Log.w(TAG, "privateMessage: no user with id " + recipientId);
				return;
			}
			add(out, c, SFSEvent.PRIVATE_MESSAGE, "sender", me, "message", message);
			if (to != c) {
				add(out, to, SFSEvent.PRIVATE_MESSAGE, "sender", me, "message", message);
			}
		}
		deliver(out);
	}

	/** The extension commands the app sends; the answer goes to the sender only. */
	public void extension(SmartFox c, String cmd, ISFSObject params) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			User me = c.getMySelf();
			if (me == null) {
				return;
			}
			String myKey = Store.key(me.getName());
			ISFSObject in = params == null ? new SFSObject() : wire(params);
			ISFSObject res = new SFSObject();
			String replyCmd = cmd;
			if ("profile.get".equals(cmd)) {
				UserProfile up = Store.profiles.get(Store.key(in.getUtfString("username")));
				if (up != null) {
					res.putClass("userprofile", up);
				}
			} else if ("profile.update".equals(cmd)) {
				replyCmd = "profile.result";
				UserProfile up = (UserProfile) in.getClass("userprofile");
				if (up != null) {
					if (up.getUserName().length() == 0) {
						up.setUserName(me.getName());
					}
					Store.profiles.put(Store.key(up.getUserName()), up);
					if (Store.key(up.getUserName()).equals(myKey) && up.getPortrait().length() > 0) {
						setUserVariable(me, "profile", up.getPortrait(), out);
					}
				}
				res.putInt("success", up != null ? 1 : 0);
			} else if ("profile.delete".equals(cmd)) {
				UserProfile up = (UserProfile) in.getClass("userprofile");
				String name = up == null || up.getUserName().length() == 0 ? me.getName() : up.getUserName();
				res.putInt("success", Store.profiles.remove(Store.key(name)) != null ? 1 : 0);
			} else if ("userinfo.update".equals(cmd)) {
				UserInfo ui = (UserInfo) in.getClass("userinfo");
				if (ui != null) {
					if (ui.getUserName() == null || ui.getUserName().length() == 0) {
						ui.setUserName(me.getName());
					}
					Store.userInfos.put(Store.key(ui.getUserName()), ui);
					if (Store.key(ui.getUserName()).equals(myKey) && ui.getJson() != null) {
						setUserVariable(me, "json", ui.getJson(), out);
					}
				}
				res.putInt("success", ui != null ? 1 : 0);
			} else if ("userinfo.get".equals(cmd)) {
				UserInfo ui = Store.userInfos.get(myKey);
				if (ui != null) {
					res.putClass("userinfo", ui);
				}
			} else {
				Log.w(TAG, "extension: unknown command " + cmd);
				return;
			}
			add(out, c, SFSEvent.EXTENSION_RESPONSE, "cmd", replyCmd, "params", wire(res));
		}
		deliver(out);
	}

	/** Sets a user variable; userVariablesUpdate to the user and to the users sharing a room with it. */
	private void setUserVariable(User u, String name, Object value, List<Object[]> out) {
		u.setVariable(new SFSUserVariable(name, value));
		Set<SmartFox> to = new LinkedHashSet<SmartFox>();
		to.add(online.get(Store.key(u.getName())));
		for (Room r : rooms.values()) {
			if (r.containsUser(u)) {
				to.addAll(clientsIn(r));
			}
		}
		for (SmartFox o : to) {
			add(out, o, SFSEvent.USER_VARIABLES_UPDATE, "user", u, "changedVars", Arrays.asList(name));
		}
	}

	public void initBuddyList(SmartFox c) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			String myKey = Store.key(c.getMySelf().getName());
			SFSBuddyManager bm = c.getBuddyManager();
			for (Entry e : list(myKey).values()) {
				buddyFor(c, e);
			}
			for (BuddyVariable v : vars(myKey).values()) {
				bm.setMyVariable(v);
			}
			bm.setMyOnlineState(true);
			bm.setInited(true);
			add(out, c, SFSBuddyEvent.BUDDY_LIST_INIT, "buddyList", bm.getBuddyList());
		}
		deliver(out);
	}

	public void addBuddy(SmartFox c, String name) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			String myKey = Store.key(c.getMySelf().getName());
			Map<String, Entry> list = list(myKey);
			Entry e = list.get(Store.key(name));
			if (name == null || name.length() == 0) {
				add(out, c, SFSBuddyEvent.BUDDY_ERROR, "errorMessage", "The buddy name is empty");
			} else if (Store.key(name).equals(myKey)) {
				add(out, c, SFSBuddyEvent.BUDDY_ERROR, "errorMessage", "You can't add yourself as a buddy");
			} else if (e != null && !e.temp) {
				add(out, c, SFSBuddyEvent.BUDDY_ERROR, "errorMessage", name + " is already in your buddy list");
			} else {
				if (e == null) {
					e = new Entry(name);
					list.put(Store.key(name), e);
				}
				e.temp = false;
				add(out, c, SFSBuddyEvent.BUDDY_ADD, "buddy", buddyFor(c, e));
			}
		}
		deliver(out);
	}

	public void removeBuddy(SmartFox c, String name) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			Entry e = list(Store.key(c.getMySelf().getName())).remove(Store.key(name));
			if (e == null) {
				add(out, c, SFSBuddyEvent.BUDDY_ERROR, "errorMessage", name + " is not in your buddy list");
			} else {
				Buddy b = buddyFor(c, e);
				c.getBuddyManager().removeBuddyByName(e.name);
				add(out, c, SFSBuddyEvent.BUDDY_REMOVE, "buddy", b);
			}
		}
		deliver(out);
	}

	public void blockBuddy(SmartFox c, String name, boolean blocked) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			if (c.getMySelf() == null) {
				return;
			}
			Entry e = list(Store.key(c.getMySelf().getName())).get(Store.key(name));
			if (e == null) {
				add(out, c, SFSBuddyEvent.BUDDY_ERROR, "errorMessage", name + " is not in your buddy list");
			} else {
				e.blocked = blocked;
				add(out, c, SFSBuddyEvent.BUDDY_BLOCK, "buddy", buddyFor(c, e));
			}
		}
		deliver(out);
	}

	/** To the sender (isItMe) and, when online, to the target, where the sender becomes a temp buddy if unknown. */
	public void buddyMessage(SmartFox c, String message, Buddy target) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			User me = c.getMySelf();
			if (me == null || target == null) {
				return;
			}
			add(out, c, SFSBuddyEvent.BUDDY_MESSAGE, "isItMe", Boolean.TRUE, "buddy", target, "message", message);
			// The target's blocked flag for the sender is not checked here, so the message still
			// arrives; SmartFoxServer does not deliver a buddy message to a user who has blocked
			// its sender.
			SmartFox to = online.get(Store.key(target.getName()));
			if (to != null && to != c) {
				Map<String, Entry> theirs = list(Store.key(target.getName()));
				Entry e = theirs.get(Store.key(me.getName()));
				if (e == null) {
					e = new Entry(me.getName());
					e.temp = true;
					theirs.put(Store.key(me.getName()), e);
				}
				add(out, to, SFSBuddyEvent.BUDDY_MESSAGE, "isItMe", Boolean.FALSE, "buddy", buddyFor(to, e), "message", message);
			}
		}
		deliver(out);
	}

	public void setBuddyVariables(SmartFox c, List<BuddyVariable> variables) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (lock) {
			User me = c.getMySelf();
			if (me == null) {
				return;
			}
			String myKey = Store.key(me.getName());
			List<String> changed = new ArrayList<String>();
			for (BuddyVariable v : variables) {
				vars(myKey).put(v.getName(), v);
				c.getBuddyManager().setMyVariable(v);
				changed.add(v.getName());
			}
			add(out, c, SFSBuddyEvent.BUDDY_VARIABLES_UPDATE, "isItMe", Boolean.TRUE, "changedVars", changed);
			for (SmartFox o : online.values()) {
				Entry e = list(Store.key(o.getMySelf().getName())).get(myKey);
				if (o != c && e != null && o.getBuddyManager().getBuddyByName(e.name) != null) {
					add(out, o, SFSBuddyEvent.BUDDY_VARIABLES_UPDATE, "isItMe", Boolean.FALSE, "buddy", buddyFor(o, e),
							"changedVars", changed);
				}
			}
		}
		deliver(out);
	}

	/** buddyOnlineStateChange to the online clients that hold name in their buddy list. */
	private void onlineChanged(String name, List<Object[]> out) {
		for (SmartFox o : online.values()) {
			Entry e = list(Store.key(o.getMySelf().getName())).get(Store.key(name));
			if (e != null && o.getBuddyManager().getBuddyByName(e.name) != null) {
				add(out, o, SFSBuddyEvent.BUDDY_ONLINE_STATE_UPDATE, "buddy", buddyFor(o, e), "isItMe", Boolean.FALSE);
			}
		}
	}

	/** The viewer's own Buddy object for e (made on first use), brought up to date. */
	private Buddy buddyFor(SmartFox viewer, Entry e) {
		SFSBuddyManager bm = viewer.getBuddyManager();
		Buddy b = bm.getBuddyByName(e.name);
		if (b == null) {
			b = new Buddy(nextId++, e.name, e.blocked, e.temp);
			bm.addBuddy(b);
		}
		b.setBlocked(e.blocked);
		b.setTemp(e.temp);
		b.setOnline(online.containsKey(Store.key(e.name)));
		for (BuddyVariable v : vars(Store.key(e.name)).values()) {
			b.setVariable(v);
		}
		return b;
	}

	private Map<String, Entry> list(String ownerKey) {
		Map<String, Entry> l = buddyLists.get(ownerKey);
		if (l == null) {
			l = new LinkedHashMap<String, Entry>();
			buddyLists.put(ownerKey, l);
		}
		return l;
	}

	private Map<String, BuddyVariable> vars(String ownerKey) {
		Map<String, BuddyVariable> v = buddyVars.get(ownerKey);
		if (v == null) {
			v = new LinkedHashMap<String, BuddyVariable>();
			buddyVars.put(ownerKey, v);
		}
		return v;
	}

	private static void add(List<Object[]> out, SmartFox to, String type, Object... keyValues) {
		Map<String, Object> args = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			args.put((String) keyValues[i], keyValues[i + 1]);
		}
		BaseEvent evt = type.startsWith("buddy") ? new SFSBuddyEvent(type, args) : new SFSEvent(type, args);
		out.add(new Object[] { to, evt });
	}

	/**
	 * Listeners run inside the request call, before it returns; the SmartFox client gets server
	 * events on its own network thread, after the request call has returned.
	 */
	private static void deliver(List<Object[]> out) {
		for (Object[] e : out) {
			((SmartFox) e[0]).dispatchEvent((BaseEvent) e[1]);
		}
	}

	/** What arrives at the other end of the wire: a copy, with putClass objects copied field by field. */
	static ISFSObject wire(ISFSObject src) {
		ISFSObject dst = new SFSObject();
		for (String k : src.getKeys()) {
			dst.put(k, new SFSDataWrapper(wireValue(src.get(k).getObject())));
		}
		return dst;
	}

	private static Object wireValue(Object v) {
		if (v instanceof ISFSObject) {
			return wire((ISFSObject) v);
		}
		if (v instanceof SFSArray) {
			SFSArray src = (SFSArray) v;
			SFSArray dst = new SFSArray();
			for (int i = 0; i < src.size(); i++) {
				dst.addSFSObject(wire(src.getSFSObject(i)));
			}
			return dst;
		}
		if (v instanceof SerializableSFSType) {
			try {
				Constructor<?> ctor = v.getClass().getDeclaredConstructor();
				ctor.setAccessible(true);
				Object copy = ctor.newInstance();
				for (Class<?> k = v.getClass(); k != Object.class; k = k.getSuperclass()) {
					for (Field f : k.getDeclaredFields()) {
						if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
							f.setAccessible(true);
							f.set(copy, f.get(v));
						}
					}
				}
				return copy;
			} catch (Exception e) {
				throw new IllegalArgumentException("can't serialize " + v.getClass().getName(), e);
			}
		}
		return v;
	}
}
