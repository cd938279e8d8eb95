package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.entities.User;
import sfs2x.client.requests.JoinRoomRequest;

/** J6: the users of the joined room and their context menu. */
public class UserListTest extends AppTest {

	@Test
	public void usersStayCurrentAndOneIsAddedAsFriend() {
		peer("bob");
		login("ann");
		UserListActivity users = start(UserListActivity.class, null);
		assertEquals("bob|ann|", names(users));
		Peer carl = peer("carl");
		assertEquals("bob|ann|carl|", names(users));
		carl.sfs.send(new JoinRoomRequest("Lobby"));
		assertEquals("bob|ann|", names(users));

		menu(users, "bob", 0);
		assertTrue(users.sfsClient.getBuddyManager().getBuddyByName("bob") != null);
	}

	@Test
	public void menuOpensProfileReportAndChatAndBlocks() {
		peer("bob");
		peer("carl");
		login("ann");
		UserListActivity users = start(UserListActivity.class, null);
		menu(users, "bob", 1);
		assertEquals("bob", next(users, ProfileActivity.class).getStringExtra("username"));
		menu(users, "bob", 4);
		assertTrue(next(users, WebContentActivity.class).getStringExtra("weburl").endsWith("/reportusers/?username=bob"));

		// chat: a user not yet a buddy is added first, then the chat opens; a buddy's opens at once
		menu(users, "bob", 3);
		assertEquals("bob", next(users, ChatPrivateActivity.class).getStringExtra("username"));
		assertTrue(!users.sfsClient.getBuddyManager().getBuddyByName("bob").isTemp());
		menu(users, "bob", 3);
		assertEquals("bob", next(users, ChatPrivateActivity.class).getStringExtra("username"));

		// block: a user not yet a buddy is added, then blocked
		menu(users, "carl", 2);
		assertTrue(users.sfsClient.getBuddyManager().getBuddyByName("carl").isBlocked());
	}

	/** Long-presses the user's row and picks the context menu item. */
	static void menu(UserListActivity users, String name, int item) {
		ListView lv = users.findViewById(R.id.userlist_listview);
		int i = 0;
		while (!((User) lv.getItemAtPosition(i)).getName().equals(name)) {
			i++;
		}
		lv.getChildAt(i).showContextMenu();
		idle();
		assertTrue(dialogText().startsWith(name + "|Add Friend||View Profile||Block ||Chat ||Report |"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	static Intent next(UserListActivity users, Class<?> screen) {
		Intent i = shadowOf(users).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static String names(UserListActivity users) {
		idle();
		return texts(users.findViewById(R.id.userlist_listview)).replace(" addition info here|", "");
	}
}
