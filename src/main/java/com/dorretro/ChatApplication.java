/*
 * Keeps the process-wide chat state in static fields: one SmartFox client built on first use by
 * getSmartFox with a shared GlobalEventListener, the login name and profile, received messages,
 * per-buddy conversations, and the buddies, users and rooms in use. onCreate stores the instance
 * and calls init, which resets every field, so nothing may read these fields before the
 * application object exists. Incoming private and buddy messages pass through the addPrivateMsg
 * overloads into mMessages. getUserMessageTotal summarises them per sender, and setMessagesRead
 * and clearMessages update or drop them. mChatingBuddyNow, set and cleared by the chat screens,
 * decides whether a new message counts as already read.
 */
package com.dorretro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorretro.activity.MessageUserListActivity;
import com.dorretro.util.NotificationHelper;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.sfsUtil;
import com.zalrabex.chat.model.Message;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;
import com.zalrabex.util.cache.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;

/**
 * The application: holds the one SmartFox client and the state the screens share (who is logged
 * in, his profile, the messages received, the buddies and users being chatted with, the rooms
 * created). onCreate resets all of it, so each start begins clean.
 */
public class ChatApplication extends Application {
	protected static final String TAG = "ChatApplication";

	/**
	 * Base for profile pictures; the same value goes to every UserProfile made here, to
	 * setPortrait and to getProfileUrl, so all of them share one base.
	 */
	private static final String PROFILE_URL = "http://static.chatapp.example:8080/profile/upload/";

	/**
	 * The event types GlobalEventListener handles.
	 */
	private static final String[] GLOBAL_EVENTS = {
		SFSEvent.PRIVATE_MESSAGE,
		SFSEvent.USER_VARIABLES_UPDATE,
		SFSEvent.LOGOUT,
		SFSEvent.CONNECTION_LOST,
		SFSBuddyEvent.BUDDY_MESSAGE,
		SFSEvent.ROOM_JOIN,
		SFSEvent.USER_ENTER_ROOM,
		SFSEvent.USER_EXIT_ROOM,
		SFSBuddyEvent.BUDDY_ADD,
		SFSBuddyEvent.BUDDY_BLOCK,
		SFSBuddyEvent.BUDDY_REMOVE,
		SFSBuddyEvent.BUDDY_ERROR,
		SFSBuddyEvent.BUDDY_ONLINE_STATE_UPDATE,
		SFSEvent.PUBLIC_MESSAGE,
		SFSEvent.MODERATOR_MESSAGE,
		SFSBuddyEvent.BUDDY_VARIABLES_UPDATE,
		SFSEvent.EXTENSION_RESPONSE
	};

	/**
	 * Set in onCreate and null before it; addPrivateMsg checks it before building the notification
	 * intent.
	 */
	private static ChatApplication instance;

	// set and cleared by the screens on the UI thread, read by GlobalEventListener's threads
	private volatile Activity mCurrentActivity = null;

	/**
	 * Null until getSmartFox builds it, and init sets it back to null; setUserProfile,
	 * getBuddysOnline and getUserProfileUrl read the field directly, so before the first
	 * getSmartFox call they see no client.
	 */
	public static SmartFox sfsClient;
	public static BitmapManager imageLoader = BitmapManager.INSTANCE;

	/**
	 * Copy-on-write list: iteration walks a snapshot, so adding or removing during an iteration
	 * never throws.
	 */
	public static List<Activity> myActivities;
	public static boolean isProgramExit;
	/**
	 * True at each start of the app; LoginActivity sets it false on the first successful login.
	 */
	public static boolean isAutoLogin;
	// true while no chat screen is in front (set by the chat screens)
	public static volatile boolean mIsHide;

	/**
	 * Empty until LoginActivity stores the name on the login event; addPrivateMsg(User, String)
	 * compares senders with it to drop the user's own messages echoed back.
	 */
	public static String mUserName;
	public static User mLoginUser;
	/**
	 * Made once in init and never reassigned elsewhere in this class, so a reference held by a
	 * screen stays the live profile.
	 */
	public static UserProfile mUserProfile;
	public static UserInfo mUserInfo;

	// every private or buddy message received, in arrival order; added to on the listener's
	// threads while the screens iterate it
	public static List<Message> mMessages;
	// the text of the deprecated private chat screen, by user name
	public static Map<String, String> mMessageHistory;
	/**
	 * Copy-on-write like mMessages; addChatingBuddy and addChatingUser keep at most one entry per
	 * name in these lists.
	 */
	public static List<Buddy> mChatingBuddys;
	public static List<User> mChatingUsers;
	public static List<Room> mCreatedRoom;

	// the conversation of the buddy chat screen, by buddy name
	private static Map<String, List<Message>> mHistoryMessages;
	/**
	 * Volatile because addPrivateMsg reads it on the listener's threads while the screens change
	 * it on the UI thread; it is matched by name there and by reference in clearChatingBuddyNow.
	 */
	private static volatile Buddy mChatingBuddyNow;
	/**
	 * Set true by addPrivateMsg for each unread message; being private, it changes only through
	 * setHaveNewMsg.
	 */
	private static volatile boolean mHaveNewMsg;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// init replaces every collection and clears the login state, so nothing from an earlier
		// process survives a restart.
		init();
		Log.d(TAG, "onCreate");
	}

	private static void init() {
		sfsClient = null;
		myActivities = new CopyOnWriteArrayList<Activity>();
		isProgramExit = false;
		isAutoLogin = true;
		mIsHide = false;

		mUserName = "";
		mLoginUser = null;
		mUserProfile = new UserProfile(PROFILE_URL);
		mUserInfo = new UserInfo();

		// Copy-on-write lists because addPrivateMsg appends from listener threads while screens
		// iterate; each iteration sees a fixed snapshot, which also lets clearMessages(String)
		// remove inside its own loop.
		mMessages = new CopyOnWriteArrayList<Message>();
		mMessageHistory = new HashMap<String, String>();
		mChatingBuddys = new CopyOnWriteArrayList<Buddy>();
		mChatingUsers = new CopyOnWriteArrayList<User>();
		mCreatedRoom = new CopyOnWriteArrayList<Room>();

		mHistoryMessages = new HashMap<String, List<Message>>();
		mChatingBuddyNow = null;
		mHaveNewMsg = false;
	}

	public static ChatApplication getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.mCurrentActivity = currentActivity;
	}

	/**
	 * The one client: made on first use, with GlobalEventListener listening for the events the
	 * whole app cares about (messages kept for later, profile and user info answers).
	 */
	public static synchronized SmartFox getSmartFox() {
		// Synchronized so two threads asking at once still get one client with the listener
		// registered once; later calls return the same client without adding listeners again.
		if (sfsClient == null) {
			sfsClient = new SmartFox(false);
			GlobalEventListener listener = new GlobalEventListener();
			// A single listener instance serves every type in GLOBAL_EVENTS; screens add their own
			// listeners for some of the same events on top, as LoginActivity does.
			for (String type : GLOBAL_EVENTS) {
				sfsClient.addEventListener(type, listener);
			}
			Log.d(TAG, "new SmartFox client");
		}
		return sfsClient;
	}

	public static String getCurrentUserName() {
		return mUserName;
	}

	/**
	 * Same value as getCurrentUserName: the name typed at the last successful login, empty before
	 * one.
	 */
	public static String getLoginName() {
		return mUserName;
	}

	/**
	 * Copies up into mUserProfile, which keeps its picture base URL.
	 */
	public static void setUserProfile(UserProfile up) {
		// A null profile leaves the current one untouched; otherwise clone copies into the
		// existing object instead of replacing it, so held references see the update.
		if (up != null) {
			mUserProfile.clone(up);
			Log.d(TAG, "setUserProfile: " + mUserProfile.toString());
		}
	}

	/**
	 * Called when user variables change: takes the own user's "profile" variable (the picture's
	 * file name) as the portrait.
	 */
	public static void setUserProfile() {
		// Nothing to read before getSmartFox has built a client, or before the login has given the
		// client its own user.
		if (sfsClient == null) {
			return;
		}
		User me = sfsClient.getMySelf();
		if (me == null) {
			return;
		}
		UserVariable uv = me.getVariable("profile");
		if (uv != null) {
			String portrait = uv.getStringValue();
			// A missing or empty file name keeps the current portrait rather than clearing it.
			if (portrait != null && portrait.length() > 0) {
				mUserProfile.setPortrait(portrait, PROFILE_URL);
				Log.d(TAG, "setUserProfile portrait: " + portrait);
			}
		}
	}

	/**
	 * The server also sends our own private messages back to us; those are not kept.
	 */
	public static void addPrivateMsg(User sender, String msg) {
		// A null sender is dropped, and so is a sender whose name matches the logged-in name
		// exactly (case-sensitive).
		if (sender != null && !sender.getName().equals(mUserName)) {
			addPrivateMsg(sender.getName(), msg);
		}
	}

	/**
	 * The chat screen drops these too: a blocked sender's, and a stranger's (temp buddy) while
	 * only friends may chat.
	 */
	public static void addPrivateMsg(Buddy sender, String msg) {
		// Dropped: a null sender, a blocked buddy, and a temporary buddy while the
		// "cupid.chat.friends" preference is on; when never set that preference counts as off.
		if (sender != null && !sender.isBlocked()
				&& !(sender.isTemp() && PreferenceUtil.getBoolean("cupid.chat.friends", false))) {
			addPrivateMsg(sender.getName(), msg);
		}
	}

	/**
	 * A message from the buddy whose chat screen is open (in front or not) is kept as read: that
	 * screen shows it from its own event. Any other stays unread until a chat screen takes it;
	 * when the app is hidden a notification leads to the messages screen.
	 */
	private static void addPrivateMsg(String userName, String msg) {
		Message m = new Message(userName, msg);
		// Read once into a local because the UI thread may change the volatile field between the
		// null check and the name comparison.
		Buddy now = mChatingBuddyNow;
		// Example: with bob's chat screen open, a message from bob is stored read and sets no
		// flag; one from ann is stored unread and sets mHaveNewMsg.
		m.setRead(now != null && now.getName().equals(userName));
		mMessages.add(m);
		if (!m.isRead()) {
			setHaveNewMsg(true);
			Log.d(TAG, "new message from " + userName);
		}

		// While hidden, every message raises a notification, read or not, but only once the
		// application object exists; the intent carries FLAG_ACTIVITY_NEW_TASK because it starts
		// from the application context, not from an activity.
		if (mIsHide && instance != null) {
			Intent intent = new Intent(instance, MessageUserListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationHelper.showNotification(instance, intent, R.drawable.icon,
					m.toString(),
					instance.getString(R.string.app_name),
					instance.getString(R.string.you_have_messges));
		}
	}

	/**
	 * One row per sender, in the order they first wrote: total is the sender's unread count and
	 * message his last text. The rows are new objects in a new list.
	 */
	public static List<Message> getUserMessageTotal() {
		// LinkedHashMap keeps the order in which each sender first appears; because mMessages is
		// in arrival order, later messages overwrite text and time, so each row ends with the
		// sender's latest message.
		Map<String, Message> rows = new LinkedHashMap<String, Message>();
		for (Message m : mMessages) {
			Message row = rows.get(m.getUserName());
			if (row == null) {
				row = new Message();
				row.setUserName(m.getUserName());
				// A row starts read and turns unread at that sender's first unread message.
				row.setRead(true);
				rows.put(m.getUserName(), row);
			}
			row.setMessage(m.getMessage());
			row.setSendTime(m.getSendTime());
			// Example: A unread "hi", B read "x", A unread "yo" gives two rows. A has text "yo",
			// two added to its total, and is unread; B has text "x", nothing added, and is read.
			if (!m.isRead()) {
				row.setTotal(row.getTotal() + 1);
				row.setRead(false);
			}
		}
		return new ArrayList<Message>(rows.values());
	}

	/**
	 * The saved conversation with that buddy; a new empty one (kept) when there is none.
	 */
	public static List<Message> getHistoryMessage(String name) {
		// Callers get the stored list itself, so messages they add to it are kept without calling
		// saveHistoryMessage.
		List<Message> msgs = mHistoryMessages.get(name);
		if (msgs == null) {
			msgs = new ArrayList<Message>();
			mHistoryMessages.put(name, msgs);
		}
		return msgs;
	}

	public static void saveHistoryMessage(String name, List<Message> msgs) {
		if (name != null && msgs != null) {
			// Replaces any list already stored for that name; a null name or list is ignored.
			mHistoryMessages.put(name, msgs);
		}
	}

	/**
	 * Drops that user's received messages and his saved conversations.
	 */
	public static void clearMessages(String name) {
		// The loop walks a snapshot of the copy-on-write list, so removing inside it is allowed
		// and every message is still visited; the name match is exact here, unlike
		// setMessagesRead.
		for (Message m : mMessages) {
			if (m.getUserName().equals(name)) {
				mMessages.remove(m);
			}
		}
		// Both per-name maps are cleared as well, so a chat reopened with that user starts empty.
		mHistoryMessages.remove(name);
		mMessageHistory.remove(name);
	}

	/**
	 * Empties the messages and both conversation maps; the chat buddy, user and room lists are
	 * left as they are.
	 */
	public static void clearMessages() {
		mMessages.clear();
		mHistoryMessages.clear();
		mMessageHistory.clear();
	}

	/**
	 * Each buddy once (by name); a newer object for the same name takes the old one's place.
	 */
	public static void addChatingBuddy(Buddy b) {
		if (b == null) {
			return;
		}
		// Linear scan by name; replacing in place keeps the position. Example: [ann, bob] with a
		// new bob object becomes [ann, bob'], and carl is then appended as [ann, bob', carl].
		for (int i = 0; i < mChatingBuddys.size(); i++) {
			if (mChatingBuddys.get(i).getName().equals(b.getName())) {
				mChatingBuddys.set(i, b);
				return;
			}
		}
		mChatingBuddys.add(b);
	}

	/**
	 * Each user once (by name); a newer object for the same name takes the old one's place.
	 */
	public static void addChatingUser(User u) {
		if (u == null) {
			return;
		}
		// Same scan as addChatingBuddy: a replaced user keeps its position in the list.
		for (int i = 0; i < mChatingUsers.size(); i++) {
			if (mChatingUsers.get(i).getName().equals(u.getName())) {
				mChatingUsers.set(i, u);
				return;
			}
		}
		mChatingUsers.add(u);
	}

	/**
	 * The buddy of the chat screen last resumed, null when none.
	 */
	public static void setChatingBuddyNow(Buddy b) {
		// addPrivateMsg compares incoming sender names with this buddy to decide whether a message
		// is stored read.
		mChatingBuddyNow = b;
	}

	/**
	 * A closing chat screen clears only its own buddy: the screen under it has set its own again.
	 */
	public static void clearChatingBuddyNow(Buddy b) {
		// Reference comparison: a different Buddy object with the same name does not clear it, so
		// a closing screen cannot clear the buddy another screen has set.
		if (mChatingBuddyNow == b) {
			mChatingBuddyNow = null;
		}
	}

	/**
	 * Marks that user's kept messages read: a chat screen has them in its saved text.
	 */
	public static void setMessagesRead(String name) {
		for (Message m : mMessages) {
			// Case-insensitive, unlike the exact match in clearMessages(String): "Bob" and "bob"
			// are both marked.
			if (m.getUserName().equalsIgnoreCase(name)) {
				m.setRead(true);
			}
		}
	}

	/**
	 * The buddies that are online and not blocked (empty without a client).
	 */
	public static List<Buddy> getBuddysOnline() {
		// A new list on every call, filtered from the buddy manager's list.
		List<Buddy> buddys = new ArrayList<Buddy>();
		if (sfsClient != null) {
			for (Buddy b : sfsClient.getBuddyManager().getBuddyList()) {
				if (b.isOnline() && !b.isBlocked()) {
					buddys.add(b);
				}
			}
		}
		return buddys;
	}

	/**
	 * Keeps the rooms this user creates (the room list hands on only his), each once.
	 */
	public static void AddCreatedRoom(Room r) {
		// Null rooms and rooms for which sfsUtil.isServerCreatedRoom holds are skipped, as are
		// names already kept, so each room name is stored at most once.
		if (r == null || sfsUtil.isServerCreatedRoom(r)) {
			return;
		}
		for (Room m : mCreatedRoom) {
			if (m.getName().equals(r.getName())) {
				return;
			}
		}
		mCreatedRoom.add(r);
	}

	public static String getUserProfileUrl(String name) {
		// Passes the current client, which is still null before getSmartFox runs, together with
		// the shared picture base.
		return sfsUtil.getProfileUrl(sfsClient, name, PROFILE_URL);
	}

	public static void setHaveNewMsg(boolean b) {
		// Written from addPrivateMsg on listener threads and from the screens; the field is
		// volatile, so every thread sees the latest value.
		mHaveNewMsg = b;
	}
}
