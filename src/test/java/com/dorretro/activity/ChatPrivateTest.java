/*
 * Drives the private buddy chat screen through Robolectric against peers logged in as other users.
 * It checks what is sent, what the message list draws and what the application keeps in
 * ChatApplication.mMessages. Each test logs in as ann, adds buddies through the shared
 * ChatApplication.sfsClient, then opens chats with open. Incoming lines come from say, which waits
 * until the application has kept the line, or from send, which does not wait and is used where
 * nothing should be kept. rows and row read the list through its adapter, so they see what the
 * adapter draws, not only what is on screen.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.PreferenceUtil;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;

/** The private buddy chat. */
public class ChatPrivateTest extends AppTest {

	/**
	 * Covers the whole round trip: smiley insertion, sending, receiving, the sender:body rows, and
	 * leaving and reopening the chat without duplicated lines or lines counted unread.
	 */
	@Test
	public void buddyConversation() {
		Peer bob = peer("bob");
		login("ann");
		// cal is added as well so that a second buddy chat can be opened over bob's later on.
		ChatApplication.sfsClient.send(new AddBuddyRequest("bob"));
		ChatApplication.sfsClient.send(new AddBuddyRequest("cal"));
		ActivityController<ChatPrivateActivity> c = open("bob");
		ChatPrivateActivity chat = c.get();
		AdView ad = (AdView) chat.findViewById(R.id.adview);
		// Once the activity is set up, the ad view must be visible and must already have had a
		// request made.
		assertTrue(ad.getVisibility() == View.VISIBLE && ad.getAdRequest() != null);

		// Picking grid item 0 of the smiley dialog puts ":)" into the empty input, as the
		// assertion below expects.
		chat.findViewById(R.id.chat_image_add_smiley_button).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.smiley_gridview)).performItemClick(null, 0, 0);
		EditText text = (EditText) chat.findViewById(R.id.txt_new_message);
		assertEquals(":)", text.getText().toString());
		text.setText("hi :)");
		chat.findViewById(R.id.button_send_message).performClick();
		// The peer received exactly one buddy message, with the text as typed.
		assertEquals("hi :)|", bob.messages("buddyMessage"));
		say(bob, "ann", "hello ann");
		assertEquals("ann:hi :)|bob:hello ann|", rows(chat));
		// The ":)" in ann's sent line is drawn as one ImageSpan, so the smiley shows as an image
		// and not as plain text.
		Spanned body = (Spanned) text(row(chat, 0), R.id.message_body);
		assertEquals(1, body.getSpans(0, body.length(), ImageSpan.class).length);

		// the messages screen over the chat, then Back; then cal's chat over it, closed again
		chat.findViewById(R.id.private_button_notification).performClick();
		// The lifecycle calls follow the order Android uses when one screen starts over another.
		// The chat pauses, the new screen is set up, then the chat stops. On Back the top screen
		// pauses, the chat restarts and resumes, and the top screen stops and is destroyed. A line
		// that arrives while the chat is stopped must still show once.
		c.pause();
		ActivityController<MessageUserListActivity> m = Robolectric.buildActivity(MessageUserListActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		c.stop();
		say(bob, "ann", "while you read messages");
		m.pause();
		c.restart().resume();
		m.stop().destroy();
		c.pause();
		// cal's chat is a second instance of the same activity class, opened over bob's with the
		// same sequence; bob's next line arrives after bob's chat has resumed.
		ActivityController<ChatPrivateActivity> cal = open("cal");
		c.stop();
		cal.pause();
		c.restart().resume();
		cal.stop().destroy();
		say(bob, "ann", "back to you");

		// reopened: each line once, none counted unread
		c.pause().stop().destroy();
		// None of bob's lines count as unread, not even the one that came while the messages
		// screen covered the chat.
		assertEquals(0, ChatApplication.getUserMessageTotal().get(0).getTotal());
		chat = open("bob").get();
		// Each of the four lines appears exactly once, although two of them arrived while the chat
		// was stopped.
		assertEquals("ann:hi :)|bob:hello ann|bob:while you read messages|bob:back to you|", rows(chat));
		// The close button empties the list and clears both the application's kept messages and
		// the history for bob.
		chat.findViewById(R.id.private_button_close).performClick();
		assertEquals("", rows(chat));
		assertTrue(ChatApplication.mMessages.isEmpty() && ChatApplication.getHistoryMessage("bob").isEmpty());
		// The notification button still opens the messages screen after the chat is closed.
		chat.findViewById(R.id.private_button_notification).performClick();
		assertEquals(MessageUserListActivity.class.getName(),
				shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendRefusedWhenTooLongOfflineOrBlocked() {
		Peer bob = peer("bob");
		login("ann");
		ChatApplication.sfsClient.send(new AddBuddyRequest("bob"));
		ChatApplication.sfsClient.send(new AddBuddyRequest("zed"));
		ChatPrivateActivity chat = open("bob").get();
		EditText text = (EditText) chat.findViewById(R.id.txt_new_message);
		// new char[121] holds 121 NUL characters, and replace turns them into 121 x's.
		String tooLong = new String(new char[121]).replace('\0', 'x');
		text.setText(tooLong);
		chat.findViewById(R.id.button_send_message).performClick();
		assertEquals(chat.getString(R.string.msg_length_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(tooLong, text.getText().toString());

		// The block goes through ann's own client, the same one the chat sends with.
		ChatApplication.sfsClient.send(new BlockBuddyRequest("bob", true));
		text.setText("hi");
		chat.findViewById(R.id.button_send_message).performClick();
		assertTrue(dialogText(), dialogText().contains("the user is blocked"));
		assertEquals("", bob.messages("buddyMessage"));

		ChatPrivateActivity toZed = open("zed").get();
		((EditText) toZed.findViewById(R.id.txt_new_message)).setText("hi");
		toZed.findViewById(R.id.button_send_message).performClick();
		assertEquals("The User is not online!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockedAndTempSendersWithFriendsOnly() {
		Peer tom = peer("tom");
		Peer zed = peer("zed");
		Peer bob = peer("bob");
		login("ann");
		ChatApplication.sfsClient.send(new AddBuddyRequest("bob"));
		ChatApplication.sfsClient.send(new AddBuddyRequest("zed"));
		ChatApplication.sfsClient.send(new BlockBuddyRequest("zed", true));
		say(tom, "ann", "zero");
		ActivityController<ChatPrivateActivity> c = open("tom");
		say(tom, "ann", "one");
		ChatApplication.sfsClient.send(new BlockBuddyRequest("tom", true));
		// send is used here, not say, because this line should not be kept, so there is nothing to
		// wait for.
		send(tom, "ann", "two");
		PreferenceUtil.setBoolean("cupid.chat.friends", true);
		ChatApplication.sfsClient.send(new BlockBuddyRequest("tom", false));
		send(tom, "ann", "three");
		// Only "zero", kept before the chat opened, and "one", received while it was open, are
		// listed.
		assertEquals("tom:zero|tom:one|", rows(c.get()));

		// his chat closed: kept nowhere (so not notified either), as the chat would drop them
		c.pause().stop().destroy();
		// With his chat closed and friends only still on, tom's lines and the blocked zed's line
		// are not kept. Buddy bob's line is kept.
		send(tom, "ann", "four");
		send(tom, "ann", "five");
		send(zed, "ann", "blocked");
		say(bob, "ann", "friend");
		// mMessages prints each entry as "sender: body", in the order the entries were kept.
		assertEquals("[tom: zero, tom: one, bob: friend]", ChatApplication.mMessages.toString());
		// Reopening tom's chat shows only the two lines kept before the block.
		assertEquals("tom:zero|tom:one|", rows(open("tom").get()));
	}

	@Test
	public void swipeWrapsAroundTheChattingBuddies() {
		login("ann");
		// After the loop, chat holds the last one opened, cal's.
		ChatPrivateActivity chat = null;
		for (String name : new String[] { "amy", "ben", "cal" }) {
			ChatApplication.sfsClient.send(new AddBuddyRequest(name));
			chat = open(name).get();
		}
		TextView title = (TextView) chat.findViewById(R.id.label_chat_title);
		fling(chat, 400, 100);
		assertEquals("amy\n (Private) ", title.getText().toString());
		fling(chat, 100, 400);
		assertEquals("cal\n (Private) ", title.getText().toString());
		fling(chat, 100, 400);
		assertEquals("ben\n (Private) ", title.getText().toString());
	}

	/**
	 * setup takes the activity built with withUser's intent through create, start and resume, so
	 * it is returned resumed and visible.
	 */
	private static ActivityController<ChatPrivateActivity> open(String name) {
		return Robolectric.buildActivity(ChatPrivateActivity.class, withUser(ChatPrivateActivity.class, name)).setup();
	}

	/** The peer sends a buddy message to name; the app has kept it. */
	private static void say(Peer p, String name, String msg) {
		// The count is read before sending so the wait can tell this line apart from those kept
		// earlier.
		int n = ChatApplication.mMessages.size();
		send(p, name, msg);
		await("message kept", () -> ChatApplication.mMessages.size() == n + 1);
	}

	/** The peer sends a buddy message to name, adding name as its buddy first. */
	private static void send(Peer p, String name, String msg) {
		// A buddy message needs a Buddy from the peer's own list, so the recipient is added when
		// missing. The lookup is repeated on the next line instead of reusing this null result.
		if (p.sfs.getBuddyManager().getBuddyByName(name) == null) {
			p.sfs.send(new AddBuddyRequest(name));
		}
		p.sfs.send(new BuddyMessageRequest(msg, p.sfs.getBuddyManager().getBuddyByName(name)));
	}

	private static View row(ChatPrivateActivity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.chat_messages_list);
		// Passing no recycled view makes the adapter build a fresh row, so rows outside the
		// visible area can be read too.
		return list.getAdapter().getView(i, null, list);
	}

	/** The list rows as the list's adapter draws them: "sender:body|" each. */
	private static String rows(ChatPrivateActivity chat) {
		// idle runs first so that lines still pending reach the adapter before it is counted.
		idle();
		StringBuilder b = new StringBuilder();
		int n = ((ListView) chat.findViewById(R.id.chat_messages_list)).getAdapter().getCount();
		for (int i = 0; i < n; i++) {
			View row = row(chat, i);
			b.append(text(row, R.id.chat_message_sender)).append(':').append(text(row, R.id.message_body)).append('|');
		}
		return b.toString();
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	/** A fast horizontal swipe from x1 to x2 through the screen's touch dispatch. */
	private static void fling(ChatPrivateActivity chat, float x1, float x2) {
		// The three events share one down time and are 10 ms apart over 300 px, which the screen
		// treats as a fling. y stays at 300, so the motion is purely horizontal.
		long t = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 300, 0));
		idle();
	}
}
