/*
 * Tests the settings screen: the who-can-chat and bubble colour choices are saved and reach the
 * server, the colour row unlocks only once bought, and upgrade, delete account and log out do
 * their work. click finds a row by preference key among the list's items and taps it. It idles
 * before, so the list is built, and after, so the tap's work is done. The log-out test then
 * restarts Welcome in the same process.
 */
package com.dorretro.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.activity.RoomListActivity;
import com.dorretro.activity.WelcomeActivity;
import com.dorretro.iab.IABConfig;
import com.dorretro.iab.MainActivity;
import com.dorretro.util.PreferenceUtil;
import com.zalrabex.chat.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Buddy;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import standin.Store;

/** The settings screen. */
public class PreferenceActivityTest extends AppTest {

	@Test
	public void whoCanChatAndBubbleColourAreStoredAndSent() {
		RoomListActivity rooms = login("ann");
		Peer bob = peer("bob");
		bob.sfs.send(new AddBuddyRequest("ann"));
		shadowOf(rooms).clickMenuItem(R.id.menu_settings);
		// The screen is built from the intent that the settings menu item started, so it opens as
		// the app would open it.
		ActivityController<PreferenceActivity> c = Robolectric.buildActivity(PreferenceActivity.class,
				shadowOf(rooms).getNextStartedActivity()).setup();
		PreferenceActivity s = c.get();

		click(s, "cupid.chat.friends");
		assertTrue(PreferenceUtil.getBoolean("cupid.chat.friends", false));
		Buddy ann = bob.sfs.getBuddyManager().getBuddyByName("ann");
		// ann's choice reaches bob's client as her buddy variable $whocanchat, which is why bob
		// added her as a buddy first.
		await("whocanchat at bob", () -> ann.getVariable("$whocanchat") != null);
		assertEquals("true", ann.getVariable("$whocanchat").getStringValue());

		// the bubble colour only once bought
		assertFalse(s.findPreference("chat.bubble.color").isEnabled());
		IABConfig.isColorBubble = true;
		// The test expects the enabled state to be read again on resume, after the flag has been
		// set.
		c.pause().resume();
		assertTrue(s.findPreference("chat.bubble.color").isEnabled());
		click(s, "chat.bubble.color");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		idle();
		// Index 3 of the colour dialog is the pink selector, which is saved locally and then in
		// ann's user info on the server.
		assertEquals("in_message_selector_pink", PreferenceUtil.getString("chat.bubble.color", ""));
		await("colour at server", () -> Store.userInfos.containsKey("ann"));
		assertEquals("in_message_selector_pink", Store.userInfos.get("ann").getColorName());
	}

	@Test
	public void upgradeDeleteAccountAndLogOut() {
		UserProfile up = new UserProfile();
		up.setUserName("ann");
		// A stored profile gives the delete step something to remove, and await then watches it
		// disappear.
		Store.profiles.put("ann", up);
		RoomListActivity rooms = login("ann");
		PreferenceActivity s = start(PreferenceActivity.class, null);

		click(s, "upgrade");
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		click(s, "delete_account");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		await("account deleted", () -> !Store.profiles.containsKey("ann"));

		// Read before log out, so that the check looks at the client that was connected.
		SmartFox client = ChatApplication.sfsClient;
		click(s, "log_out");
		assertFalse(client.isConnected());
		// The saved password becomes empty rather than being removed; a removed key would give the
		// default "?".
		assertEquals("", PreferenceUtil.getString("LastLoginPass", "?"));
		assertTrue(ChatApplication.isProgramExit && rooms.isFinishing() && s.isFinishing());

		// the next start of the app, in the same process too, shows Welcome and does not log in by itself
		ChatApplication.isAutoLogin = true;
		WelcomeActivity w = start(WelcomeActivity.class, null);
		// Even with isAutoLogin forced on, Welcome starts nothing and stays open.
		assertNull(shadowOf(w).getNextStartedActivity());
		assertFalse(w.isFinishing());
		login("ann");
	}

	/** Clicks the settings row of the key, as a tap on the list does. */
	private static void click(PreferenceActivity s, String key) {
		idle();
		ListView list = s.getListView();
		// Every row with the key is tapped; when no row matches, nothing is tapped and the
		// caller's checks fail instead.
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}
}
