/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client;

import com.zalrabex.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.entities.managers.SFSUserManager;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import standin.SfsServer;

/**
 * A client. Requests are carried out at once and their events reach the listeners on the thread that sent
 * the request (connect's events on the connecting thread).
 */
public class SmartFox {
	protected static final String TAG = "SmartFox";
	private static final int DEFAULT_PORT = 9933;

	private final boolean debug;
	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
	private final SFSBuddyManager buddyManager = new SFSBuddyManager();
	private final SFSUserManager userManager = new SFSUserManager(this);
	private volatile SfsServer server;
	private volatile String sessionToken;
	private volatile User mySelf;
	private volatile Room lastJoinedRoom;

	public SmartFox(boolean debug) {
		this.debug = debug;
	}

	public void connect(String host) {
		connect(host, DEFAULT_PORT);
	}

	/** Reaches the stand-in started on port when host resolves to this machine; else connection fails. */
	public void connect(String host, int port) {
		if (isConnected()) {
			Log.w(TAG, "connect: already connected");
			return;
		}
		Map<String, Object> args = new HashMap<String, Object>();
		SfsServer s = null;
		try {
			s = SfsServer.find(InetAddress.getByName(host), port);
			if (s == null) {
				args.put("errorMessage", "Connection refused: " + host + ":" + port);
			}
		} catch (Exception e) {
			args.put("errorMessage", "Unknown host: " + host + " (" + e.getMessage() + ")");
		}
		if (s != null) {
			// The session token is made here from a random UUID without hyphens, while the real
			// client gets it from the server during the handshake.
			sessionToken = UUID.randomUUID().toString().replace("-", "");
			server = s;
			s.connect(this);
		}
		args.put("success", Boolean.valueOf(s != null));
		dispatchEvent(new SFSEvent(SFSEvent.CONNECTION, args));
	}

	public boolean isConnected() {
		SfsServer s = server;
		return s != null && s.isConnected(this);
	}

	public void send(IRequest request) {
		if (!isConnected()) {
			Log.w(TAG, "send: not connected, dropped " + request.getClass().getSimpleName());
			return;
		}
		if (mySelf == null && !(request instanceof LoginRequest)) {
			Log.w(TAG, "send: not logged in, dropped " + request.getClass().getSimpleName());
			return;
		}
		request.execute(this, server);
	}

	/** Closes the connection; connectionLost with reason "manual". */
	public void disconnect() {
		handleClientDisconnection("manual");
	}

	public void handleClientDisconnection(String reason) {
		SfsServer s = server;
		if (s != null && s.isConnected(this)) {
			s.disconnect(this, reason);
		}
	}

	public void addEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) {
			listeners.putIfAbsent(type, new CopyOnWriteArrayList<IEventListener>());
			list = listeners.get(type);
		}
		((CopyOnWriteArrayList<IEventListener>) list).addIfAbsent(listener);
	}

	public void removeEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	/** Calls the listeners of the event's type; one listener's exception does not stop the others. */
	public void dispatchEvent(BaseEvent event) {
		if (debug) {
			Log.d(TAG, "dispatch " + event);
		}
		List<IEventListener> list = listeners.get(event.getType());
		if (list == null) {
			return;
		}
		for (IEventListener l : list) {
			try {
				l.dispatch(event);
			} catch (Exception e) {
				Log.e(TAG, "listener of " + event.getType() + " failed: " + e);
				e.printStackTrace();
			}
		}
	}

	public SFSBuddyManager getBuddyManager() {
		return buddyManager;
	}

	public SFSUserManager getUserManager() {
		return userManager;
	}

	/** The rooms of the zone; a new list on each call, empty when not logged in. */
	public List<Room> getRoomList() {
		SfsServer s = server;
		if (s == null || mySelf == null) {
			return new ArrayList<Room>();
		}
		return s.getRoomList();
	}

	public Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}

	public void setLastJoinedRoom(Room room) {
		this.lastJoinedRoom = room;
	}

	public User getMySelf() {
		return mySelf;
	}

	public void setMySelf(User user) {
		this.mySelf = user;
	}

	public String getSessionToken() {
		return sessionToken;
	}
}
