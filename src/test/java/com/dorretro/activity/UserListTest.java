/*
 * Drives the user list screen through SmartFox clients: users appear and vanish as they enter and
 * leave ann's room, and a row's long-press menu adds a friend, opens the profile, report page or
 * private chat, and blocks. names reads the rows back as one string with a bar after each text;
 * menu finds a row by user name, checks the item order and clicks one index; next takes the
 * activity that click started.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.R;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.zalrabex.chat.model.UserProfile;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import standin.Store;

/** The users of the joined room and their context menu. */
public class UserListTest extends AppTest {

	@Test
	public void usersStayCurrentAndOneIsAddedAsFriend() {
		peer("bob");
		login("ann");
		// bob, created before ann logged in, is listed first, so the own user is not moved to the
		// top.
		UserListActivity users = start(UserListActivity.class, null);
		assertEquals("bob|ann|", names(users));
		Peer carl = peer("carl");
		assertEquals("bob|ann|carl|", names(users));
		carl.sfs.send(new JoinRoomRequest("Lobby"));
		// Joining Lobby takes carl out of the list, so ann starts in another room, as the last
		// join of this test confirms.
		assertEquals("bob|ann|", names(users));

		menu(users, "bob", 0);
		assertTrue(users.sfsClient.getBuddyManager().getBuddyByName("bob") != null);
		// joining another room shows only that room's users
		users.sfsClient.send(new JoinRoomRequest("Lobby"));
		// carl, already in Lobby, comes before ann; bob, left in the old room, is gone.
		assertEquals("carl|ann|", names(users));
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
		// next consumes the started intent, so the second Chat click below must start its own
		// activity for its check to pass.
		assertEquals("bob", next(users, ChatPrivateActivity.class).getStringExtra("username"));
		assertTrue(!users.sfsClient.getBuddyManager().getBuddyByName("bob").isTemp());
		menu(users, "bob", 3);
		assertEquals("bob", next(users, ChatPrivateActivity.class).getStringExtra("username"));

		// block: a user not yet a buddy is added, then blocked
		menu(users, "carl", 2);
		assertTrue(users.sfsClient.getBuddyManager().getBuddyByName("carl").isBlocked());
	}

	@Test
	public void userPictureLoadsInTheList() {
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Store.files.put("bob.jpg", jpeg.toByteArray());
		Peer bob = peer("bob");
		UserProfile up = new UserProfile();
		up.setUserName("bob");
		up.setPortrait("bob.jpg");
		SFSObject params = new SFSObject();
		params.putClass("userprofile", up);
		bob.sfs.send(new ExtensionRequest("profile.update", params));
		login("ann");
		UserListActivity users = start(UserListActivity.class, null);
		idle();
		ImageView pic = ((ListView) users.findViewById(R.id.userlist_listview)).getChildAt(0)
				.findViewById(R.id.userlist_imageview_sender);
		// The picture arrives later, so await polls until it is a bitmap 70 px wide, which means
		// the 40 px source was scaled for the row.
		await("bob's picture at 70 px", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 70);
		int px = ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(35, 35);
		// Centre pixel of the 70 px image: red above 200 and green below 60 allow for JPEG loss,
		// and the hex value becomes the failure message.
		assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) < 60);
	}

	/** Long-presses the user's row and picks the context menu item. */
	static void menu(UserListActivity users, String name, int item) {
		ListView lv = users.findViewById(R.id.userlist_listview);
		int i = 0;
		// The item index is reused as the child index below, which holds only while item 0 is the
		// first visible row.
		while (!((User) lv.getItemAtPosition(i)).getName().equals(name)) {
			i++;
		}
		lv.getChildAt(i).showContextMenu();
		idle();
		// The dialog text is the user name and then the items Add Friend, View Profile, Block,
		// Chat and Report, the order that the tests' item indexes rely on.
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
		// Drops each row's fixed second text, e.g. "bob| addition info here|ann| addition info
		// here|" becomes "bob|ann|".
		return texts(users.findViewById(R.id.userlist_listview)).replace(" addition info here|", "");
	}
}
