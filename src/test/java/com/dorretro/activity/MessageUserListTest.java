/*
 * Tests the screen that lists senders of kept messages above buddies who are online, in one
 * expandable list with two groups. The fixture withMessages logs in as ann and has peers bob and
 * cat send buddy messages while only the room list is open, so the lines are kept in
 * ChatApplication.mMessages. rows reads every group and row through the adapter, and menu
 * long-presses a row and picks a context item. opened reduces a started intent to its class,
 * username extra and title extra.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;

/** The messages and online buddies screen. */
public class MessageUserListTest extends AppTest {

	@Test
	public void listsSendersAndOnlineBuddiesAndOpensTheChat() {
		MessageUserListActivity list = withMessages();
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.messageuserlist_lv_message);
		// Each sender row shows the name, the latest line and the count, so bob's row shows
		// "there" and 2. cat, who only messaged ann, is also listed under Friends online.
		assertEquals("Messages|bob|there|2|cat|yo|1|Friends online|bob|Online|cat|Online|", rows(lv));

		// With both groups expanded, flat position 0 is the Messages header and 1 is bob's row.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals("ChatPrivateActivity:bob:null", opened(chat));
		ActivityController<ChatPrivateActivity> open = Robolectric.buildActivity(ChatPrivateActivity.class, chat).setup();
		// Each chat row gives sender, body and an empty third text.
		assertEquals("bob|hi||bob|there||", chatRows(open.get()));
		// one more while the chat shows: on the screen once, and once again when it is reopened
		say(peers.get(0), "again");
		assertEquals("bob|hi||bob|there||bob|again||", chatRows(open.get()));
		open.pause().stop().destroy();
		// Reopened from the same intent, the chat still shows each line once.
		assertEquals("bob|hi||bob|there||bob|again||", chatRows(start(ChatPrivateActivity.class, chat)));
	}

	@Test
	public void messageRowMenuViewsAndDeletesAUsersMessagesAndClearAll() {
		MessageUserListActivity list = withMessages();
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.messageuserlist_lv_message);
		// a long-press on either group's header opens no menu
		int shown = ShadowDialog.getShownDialogs().size();
		lv.showContextMenuForChild(lv.getChildAt(0));
		lv.showContextMenuForChild(lv.getChildAt(3));
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// Flat position 2 is cat's row in the Messages group.
		menu(lv, 2, "View Message");
		assertEquals("ChatPrivateActivity:cat:null", opened(shadowOf(list).getNextStartedActivity()));

		// Deleting from bob's row removes his row and both of his kept lines, leaving only cat's.
		menu(lv, 1, "Delete Message");
		assertEquals("Messages|cat|yo|1|Friends online|bob|Online|cat|Online|", rows(lv));
		assertEquals("[cat: yo]", ChatApplication.mMessages.toString());

		// This button clears every kept message, leaving the Messages header with no rows.
		list.findViewById(R.id.messageuserlist_button_invite_user).performClick();
		idle();
		assertEquals("Messages|Friends online|bob|Online|cat|Online|", rows(lv));
		assertTrue(ChatApplication.mMessages.isEmpty());
	}

	@Test
	public void buddyRowMenu() {
		// With no messages, the list holds the two headers, and bob, ann's online buddy, is at
		// flat position 2.
		RoomListActivity rooms = login("ann");
		peer("bob");
		rooms.sfsClient.send(new AddBuddyRequest("bob"));
		MessageUserListActivity list = start(MessageUserListActivity.class, null);
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.messageuserlist_lv_message);
		idle();
		menu(lv, 2, "View Profile");
		assertEquals("ProfileActivity:bob:null", opened(shadowOf(list).getNextStartedActivity()));
		menu(lv, 2, "Chat");
		assertEquals("ChatPrivateActivity:bob:null", opened(shadowOf(list).getNextStartedActivity()));
		menu(lv, 2, "Report");
		// Report opens the web page titled "Why Report", with no username extra.
		assertEquals("WebContentActivity:null:Why Report", opened(shadowOf(list).getNextStartedActivity()));
		menu(lv, 2, "Block");
		// Block and Remove act on ann's buddy list through her own client.
		assertTrue(rooms.sfsClient.getBuddyManager().getBuddyByName("bob").isBlocked());
		menu(lv, 2, "Remove");
		assertNull(rooms.sfsClient.getBuddyManager().getBuddyByName("bob"));
	}

	/** Ann, with buddy bob online, got "hi" and "there" from bob and "yo" from cat while the room list showed. */
	private MessageUserListActivity withMessages() {
		RoomListActivity rooms = login("ann");
		Peer bob = peer("bob"), cat = peer("cat");
		// Only bob is added by ann. cat stays outside her buddy list.
		rooms.sfsClient.send(new AddBuddyRequest("bob"));
		say(bob, "hi");
		say(cat, "yo");
		say(bob, "there");
		MessageUserListActivity list = start(MessageUserListActivity.class, null);
		idle();
		return list;
	}

	private static void say(Peer p, String msg) {
		// The peer adds ann on every call, because BuddyMessageRequest needs ann as a Buddy in the
		// peer's own list.
		p.sfs.send(new AddBuddyRequest("ann"));
		int n = ChatApplication.mMessages.size();
		p.sfs.send(new BuddyMessageRequest(msg, p.sfs.getBuddyManager().getBuddyByName("ann")));
		// The wait ends once exactly one more line has been kept.
		await("message kept", () -> ChatApplication.mMessages.size() == n + 1);
	}

	/** Long-presses the row at that flat position and picks the context menu item. */
	static void menu(AbsListView lv, int row, String item) {
		// The context menu opens as a dialog. Its items are matched on trimmed text and every
		// match is clicked. If none matches, nothing is picked.
		lv.showContextMenuForChild(lv.getChildAt(row));
		idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().trim().equals(item)) {
				items.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private static String chatRows(ChatPrivateActivity chat) {
		idle();
		ListView lv = (ListView) chat.findViewById(R.id.chat_messages_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is built fresh by the adapter with no recycled view, and texts joins its
			// texts.
			b.append(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return b.toString();
	}

	/** The texts of all groups and rows, as the adapter makes them. */
	private static String rows(ExpandableListView lv) {
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Group views are requested as expanded and every child is read, whatever the list's
			// own expanded state.
			b.append(texts(a.getGroupView(g, true, null, lv)));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				b.append(texts(a.getChildView(g, c, false, null, lv)));
			}
		}
		return b.toString();
	}

	static String opened(Intent i) {
		String c = i.getComponent().getClassName();
		// Only the simple class name is kept, then the username and title extras. A missing extra
		// prints as null, as in "ChatPrivateActivity:bob:null".
		return c.substring(c.lastIndexOf('.') + 1) + ":" + i.getStringExtra("username") + ":" + i.getStringExtra("title");
	}
}
