/*
 * Tests of BuddyListActivity, opened from the room list's options menu, with three buddies of
 * which one is blocked. The friends tab lists the unblocked buddies and the blocked tab lists the
 * rest. The row menu opens a chat or the report page, and its Remove entry removes a friend or
 * unblocks a blocked buddy. menu and opened are shared helpers from MessageUserListTest.
 */
package com.dorretro.activity;

import static com.dorretro.activity.MessageUserListTest.menu;
import static com.dorretro.activity.MessageUserListTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.R;

import org.junit.Test;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;

/** The buddy list with its friends and blocked tabs. */
public class BuddyListTest extends AppTest {

	@Test
	public void tabsListFriendsAndBlockedAndMenuOpensChatAndReport() {
		BuddyListActivity buddies = open();
		ListView lv = (ListView) buddies.findViewById(R.id.buddylist_lv_buddy);
		// Only the unblocked buddies appear, in the order they were added.
		assertEquals("bob|dan|", texts(lv));
		menu(lv, 1, "Chat");
		// Row 1 is the second friend, so the chat opens for that buddy with no title.
		assertEquals("ChatPrivateActivity:dan:null", opened(shadowOf(buddies).getNextStartedActivity()));
		menu(lv, 0, "Report");
		assertEquals("WebContentActivity:null:Why Report", opened(shadowOf(buddies).getNextStartedActivity()));

		buddies.findViewById(R.id.buddylist_blocks_txtTitle).performClick();
		idle();
		assertEquals("cat|", texts(lv));
		buddies.findViewById(R.id.buddylist_friends).performClick();
		idle();
		assertEquals("bob|dan|", texts(lv));
	}

	@Test
	public void removeOnFriendsTabAndUnblockOnBlockedTab() {
		BuddyListActivity buddies = open();
		SmartFox sfs = buddies.sfsClient;
		ListView lv = (ListView) buddies.findViewById(R.id.buddylist_lv_buddy);
		menu(lv, 0, "Remove");
		// After Remove on row 0 only the second friend remains, and the client's buddy manager no
		// longer holds the removed one.
		assertEquals("dan|", texts(lv));
		assertNull(sfs.getBuddyManager().getBuddyByName("bob"));

		// unblocking moves the buddy to the friends tab, blocking to the blocked tab
		buddies.findViewById(R.id.buddylist_blocks_txtTitle).performClick();
		idle();
		// On the blocked tab the same Remove entry unblocks: the buddy stays in the manager, but
		// it is no longer blocked and leaves this tab.
		menu(lv, 0, "Remove");
		assertFalse(sfs.getBuddyManager().getBuddyByName("cat").isBlocked());
		assertEquals("", texts(lv));
		// A block sent from the same client updates the open tab once the looper has run.
		sfs.send(new BlockBuddyRequest("dan", true));
		idle();
		assertEquals("dan|", texts(lv));
		buddies.findViewById(R.id.buddylist_friends).performClick();
		idle();
		// The friends tab now holds only the unblocked buddy, because the first was removed and
		// the third is blocked.
		assertEquals("cat|", texts(lv));
	}

	/** Ann with buddies bob, cat (blocked) and dan, opening the list from the options menu. */
	private BuddyListActivity open() {
		RoomListActivity rooms = login("ann");
		for (String b : new String[] { "bob", "cat", "dan" }) {
			rooms.sfsClient.send(new AddBuddyRequest(b));
		}
		rooms.sfsClient.send(new BlockBuddyRequest("cat", true));
		// The menu click only records the intent; the activity is started from it by hand below.
		shadowOf(rooms).clickMenuItem(R.id.menu_friendlist);
		Intent next = shadowOf(rooms).getNextStartedActivity();
		assertEquals("BuddyListActivity:null:null", opened(next));
		BuddyListActivity buddies = start(BuddyListActivity.class, next);
		// Idles so the results of the buddy requests reach the list before the tests read it.
		idle();
		return buddies;
	}
}
