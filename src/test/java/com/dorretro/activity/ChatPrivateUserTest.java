package com.dorretro.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.R;

import org.junit.Test;

import sfs2x.client.requests.PrivateMessageRequest;

/** J8: the deprecated private chat with a user of the same room. */
public class ChatPrivateUserTest extends AppTest {

	@Test
	public void privateMessagesBothWays() {
		Peer bob = peer("bob");
		login("ann");
		ChatPrivateUserActivity chat = start(ChatPrivateUserActivity.class, withUser(ChatPrivateUserActivity.class, "bob"));
		((EditText) chat.findViewById(R.id.txt_new_message)).setText("hi bob");
		chat.findViewById(R.id.button_send_message).performClick();
		assertEquals("hi bob|", bob.messages("privateMessage"));

		bob.sfs.send(new PrivateMessageRequest("hi ann", bob.sfs.getUserManager().getUserByName("ann").getId()));
		idle();
		assertEquals("[ann]: hi bob\n[bob]: hi ann\n", ((TextView) chat.findViewById(R.id.text_chat)).getText().toString());
	}
}
