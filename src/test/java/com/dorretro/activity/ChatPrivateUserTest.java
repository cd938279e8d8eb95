/*
 * Checks the room-scoped private chat screen, which exchanges PrivateMessageRequest lines with a
 * user by id and shows them as one text block of "[sender]: body" lines. Messages go both ways,
 * the chat is reopened to check that each line shows once, and it is also opened for a name that
 * is not online.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sfs2x.client.requests.PrivateMessageRequest;

/** The deprecated private chat with a user of the same room. */
public class ChatPrivateUserTest extends AppTest {

	@Test
	public void privateMessagesBothWays() {
		Peer bob = peer("bob");
		login("ann");
		ActivityController<ChatPrivateUserActivity> c = Robolectric.buildActivity(ChatPrivateUserActivity.class,
				withUser(ChatPrivateUserActivity.class, "bob")).setup();
		ChatPrivateUserActivity chat = c.get();
		((EditText) chat.findViewById(R.id.txt_new_message)).setText("hi bob");
		chat.findViewById(R.id.button_send_message).performClick();
		assertEquals("hi bob|", bob.messages("privateMessage"));

		// bob addresses ann by her user id, looked up through his own client's user manager.
		bob.sfs.send(new PrivateMessageRequest("hi ann", bob.sfs.getUserManager().getUserByName("ann").getId()));
		idle();
		assertEquals("[ann]: hi bob\n[bob]: hi ann\n", ((TextView) chat.findViewById(R.id.text_chat)).getText().toString());

		// reopened: each line once
		await("message kept", () -> ChatApplication.mMessages.size() == 1);
		c.pause().stop().destroy();
		chat = start(ChatPrivateUserActivity.class, withUser(ChatPrivateUserActivity.class, "bob"));
		assertEquals("[ann]: hi bob\n[bob]: hi ann\n", ((TextView) chat.findViewById(R.id.text_chat)).getText().toString());

		// opened for a name not online: the hint, and a touch on the screen is taken
		ChatPrivateUserActivity zed = start(ChatPrivateUserActivity.class, withUser(ChatPrivateUserActivity.class, "zed"));
		// For an offline name a dialog says so. dispatchTouchEvent returning true means the screen
		// takes the touch.
		assertTrue(dialogText().contains("The user : zed doesn't be online"));
		long t = SystemClock.uptimeMillis();
		assertTrue(zed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}
}
