/*
 * Tests the room list: joining a room and opening its users, the order of groups and rooms with
 * user counts, and refusals when creating a room. Other users are peers whose clients join rooms,
 * or create rooms in group "The Adults" through create. ann works through the screen itself.
 * newRoom drives the New Room dialog, and rows reads group headers and rooms as the adapter draws
 * them.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.entities.Room;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.RoomSettings;

/** The room list. */
public class RoomListTest extends AppTest {

	@Test
	public void roomListJoinsARoomAndOpensItsUsers() {
		Peer bob = peer("bob");
		bob.sfs.send(new JoinRoomRequest("Lobby"));
		RoomListActivity rooms = login("ann");
		// Each header shows the total users of its rooms: the Chat group counts bob in Lobby, and
		// The Adults group counts ann in its room of the same name.
		assertEquals("Games (0)|Games (0)|Chat (1)|Lobby (1)|Music (0)|The Adults (1)|The Adults (1)|", rows(rooms));

		ExpandableListView lv = rooms.findViewById(R.id.roomlist_lv_room_list);
		// Group 1 is expanded first so that its first child, Lobby, has a flat position to click.
		lv.expandGroup(1);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// bob, already in Lobby, gets a userEnterRoom event for ann.
		assertTrue(bob.events.stream().anyMatch(e -> e.getType().equals("userEnterRoom")));
		// the user stays on the room list, titled with the joined room, and sees its users
		assertFalse(rooms.isFinishing());
		assertEquals("Lobby", ((TextView) rooms.findViewById(R.id.roomlist_txtTitle)).getText().toString());
		rooms.findViewById(R.id.roomlist_show_userlist).performClick();
		// The user list shows bob, who was there first, before ann.
		assertEquals("bob|ann|", UserListTest.names(start(UserListActivity.class, shadowOf(rooms).getNextStartedActivity())));
	}

	@Test
	public void roomOrderServerRoomsFirstThenByUsersAndGroupTotals() {
		// Within The Adults, the group's own room comes first, then created rooms by user count,
		// most first. The three rooms with one user keep their creation order, so delta, made
		// after login, comes last. The header's 6 counts ann and the five peers in created rooms.
		peer("al").sfs.send(new JoinRoomRequest("Music"));
		create(peer("bo"), "alpha");
		create(peer("cy"), "beta");
		peer("di").sfs.send(new JoinRoomRequest("beta"));
		create(peer("ed"), "gamma");
		RoomListActivity rooms = login("ann");
		create(peer("fay"), "delta");
		assertEquals("Games (0)|Games (0)|Chat (1)|Music (1)|Lobby (0)|The Adults (6)|The Adults (1)|beta (2)"
				+ "|alpha (1)|gamma (1)|delta (1)|", rows(rooms));
	}

	@Test
	public void roomCreationRefusals() {
		Peer bob = peer("bob");
		create(peer("cy"), "Den");
		RoomListActivity rooms = login("ann");
		// another user's room added while the list is open is not this user's one room
		create(peer("dot"), "Jazz");

		// A 21-character name is refused with the max-length dialog. The 20-character name used
		// later is accepted.
		newRoom(rooms, "abcdefghijklmnopqrstu");
		assertTrue(dialogText().startsWith("Sorry !|Room name have max 20 char! |"));
		// den differs from the existing Den only in case and is still refused as already existing.
		newRoom(rooms, "den");
		assertTrue(dialogText(), dialogText().contains("Problem Creating Room Try again! A room named den already exists"));

		// the room goes into the group tapped last
		ExpandableListView lv = rooms.findViewById(R.id.roomlist_lv_room_list);
		// Clicking the header of group 1, Chat, selects it, so the new room is listed there after
		// Music.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		newRoom(rooms, "abcdefghijklmnopqrst");
		// bob gets a roomAdd event for the new room.
		assertTrue(bob.events.stream().anyMatch(e -> e.getType().equals("roomAdd")
				&& ((Room) e.getArguments().get("room")).getName().equals("abcdefghijklmnopqrst")));
		assertTrue(rows(rooms), rows(rooms).contains("|Music (0)|abcdefghijklmnopqrst (1)|"));
		// Once ann has made one room, the next try shows the one-room dialog instead of New Room.
		rooms.findViewById(R.id.roomlist_create_room).performClick();
		assertTrue(dialogText().startsWith("Sorry!|you can only have 1 room |"));
	}

	static void create(Peer p, String name) {
		RoomSettings s = new RoomSettings(name);
		s.setGroupId("The Adults");
		// Passing true joins the creator to the new room and leaves the room it joined last, so
		// each created room starts with one user.
		p.sfs.send(new CreateRoomRequest(s, true, p.sfs.getLastJoinedRoom()));
	}

	static void newRoom(RoomListActivity rooms, String name) {
		rooms.findViewById(R.id.roomlist_create_room).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each call first checks that the New Room dialog opened and not a refusal.
		assertTrue(dialogText().startsWith("New Room|"));
		find(d.getWindow().getDecorView()).setText(name);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	static EditText find(View v) {
		// Depth-first search for the first EditText in the view tree. The loop condition stops at
		// views that are not groups, and null comes back when none is found.
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Group headers and rooms as the list's adapter draws them. */
	static String rows(RoomListActivity rooms) {
		ExpandableListView lv = rooms.findViewById(R.id.roomlist_lv_room_list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			b.append(texts(a.getGroupView(g, true, null, lv)));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// isLastChild is true only for the group's last room, as the list would pass it
				// when drawing.
				b.append(texts(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, lv)));
			}
		}
		return b.toString();
	}
}
