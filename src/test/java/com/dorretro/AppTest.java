/*
 * Base class for app-level Robolectric tests. Before each test it restarts the StandIns servers
 * and resets the static state the app keeps across activities: the preferences handle, the
 * purchase flags, the SmartFox client and the string cache. This keeps logins and purchases from
 * leaking between tests. After each test it disconnects every peer and stops the servers. The
 * helpers start activities, log in through the real login screen, create extra SmartFox clients as
 * other users and read texts from views and dialogs. await and idle drive the main looper while
 * server answers arrive from other threads.
 */
package com.dorretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretro.activity.BaseActivity;
import com.dorretro.activity.LoginActivity;
import com.dorretro.activity.RoomListActivity;
import com.dorretro.cache.CacheString;
import com.dorretro.iab.IABConfig;
import com.dorretro.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import standin.StandIns;

/**
 * Runs the app as the manifest joins it, with the stand-in servers of stubs/ freshly started for
 * each test. Other users are played by peers: second clients of the SmartFox replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every peer made by peer() is kept here so stopServers can disconnect its client.
	 */
	protected final List<Peer> peers = new CopyOnWriteArrayList<Peer>();

	@Before
	public void startServers() throws Exception {
		// Stopping before starting means servers left running by an earlier run never clash with
		// the new ones.
		StandIns.stop();
		StandIns.start();
		// state the app keeps in statics across its starts
		Field prefs = PreferenceUtil.class.getDeclaredField("mSharedPreference");
		prefs.setAccessible(true);
		// The field is private, so reflection is used to clear PreferenceUtil's cached
		// mSharedPreference.
		prefs.set(null, null);
		IABConfig.isAdFree = false;
		IABConfig.isColorBubble = false;
		IABConfig.isSubscription = false;
		IABConfig.mInventory = null;
		// Runs after the flags are reset, so whatever it derives from them starts from all-false
		// values.
		IABConfig.updateConfigSetting();
		BaseActivity.sfsClient = null;
		CacheString.clearCache();
	}

	@After
	public void stopServers() {
		for (Peer p : peers) {
			p.sfs.disconnect();
		}
		StandIns.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void await(String what, BooleanSupplier condition) {
		// The deadline is checked after the condition, so a condition that holds on the last pass
		// still succeeds; each pass idles the looper, then sleeps 10 ms for other threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// await declares no checked exceptions, so an interrupt is rethrown unchecked and
				// ends the test.
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Without an intent, Robolectric builds a default one for the class; setup() takes the
		// activity through create, start, post-create, resume and visible.
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static Intent withUser(Class<?> cls, String name) {
		// The "username" extra names the other user for screens such as the private chat.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("username", name);
	}

	/** Logs in through the login screen and waits for it to open the room list. */
	protected RoomListActivity login(String name) {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.username_or_email_field)).setText(name);
		((EditText) login.findViewById(R.id.password_field)).setText("pw-" + name);
		// The password typed above is "pw-" followed by the name; the click starts the login,
		// whose answer arrives on another thread.
		login.findViewById(R.id.next_button).performClick();
		// Peeking leaves the recorded intent in place for getNextStartedActivity below.
		await("room list after login", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RoomListActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records started activities, so the room list is built here from the
		// login's intent.
		return start(RoomListActivity.class, next);
	}

	/** Another user: logged in, in "The Adults", buddy list inited. */
	protected Peer peer(String name) {
		Peer p = new Peer(name);
		peers.add(p);
		// The requests are sent back to back without waiting for events; the assertion below
		// expects the login to have taken effect once the sends return.
		p.sfs.connect(ConfigSetting.SFS_HOST, ConfigSetting.SFS_PORT);
		p.sfs.send(new LoginRequest(name, "pw", ConfigSetting.SFS_ZONE));
		p.sfs.send(new InitBuddyListRequest());
		p.sfs.send(new JoinRoomRequest("The Adults"));
		assertTrue(name + " logged in", p.sfs.getMySelf() != null);
		return p;
	}

	protected static class Peer implements IEventListener {
		public final SmartFox sfs = new SmartFox(false);
		public final List<BaseEvent> events = new CopyOnWriteArrayList<BaseEvent>();

		Peer(String name) {
			// Only these event types are recorded, so any other type dispatched by the client
			// never shows up in events.
			for (String type : new String[] { "connection", "login", "loginError", "roomJoin", "roomAdd",
					"userEnterRoom", "userExitRoom", "privateMessage", "buddyMessage", "buddyAdd", "buddyBlock",
					"buddyRemove", "extensionResponse", "userVariablesUpdate" }) {
				sfs.addEventListener(type, this);
			}
		}

		@Override
		public void dispatch(BaseEvent event) {
			events.add(event);
		}

		/** The "message" arguments of the events of this type, in order. */
		public String messages(String type) {
			StringBuilder b = new StringBuilder();
			for (BaseEvent e : events) {
				if (e.getType().equals(type)) {
					Map<String, Object> args = e.getArguments();
					// Each value is followed by '|'; for example, messages psst and hi give
					// "psst|hi|", and an event without the argument adds "null|".
					b.append(args.get("message")).append('|');
				}
			}
			return b.toString();
		}
	}

	/** The texts of the latest dialog (title, message, list items). */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog yet the result is empty, so await conditions built on dialogText simply
		// stay false.
		if (d == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		return b.toString();
	}

	/** All texts shown in a view tree, separated by '|'. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		// Every TextView counts, buttons included; an empty text still adds a lone '|'.
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
	}

	/**
	 * which is a DialogInterface button constant such as AlertDialog.BUTTON_POSITIVE; the idle
	 * afterwards runs whatever the click posted.
	 */
	protected static void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}
}
