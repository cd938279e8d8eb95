/*
 * Checks which bubble background a chat row gets. The own colour comes from the bubble preference
 * only once colour bubbles or a subscription are bought, a sender's colour comes from the user
 * info it published, and the default selector is used otherwise. buys publishes a peer's user info
 * as the app does, and bubble reads back the resource name of a row's background.
 */
package com.dorretro.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.activity.ChatPrivateActivity;
import com.dorretro.iab.IABConfig;
import com.dorretro.util.JsonUtil;
import com.dorretro.util.PreferenceUtil;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.zalrabex.chat.model.Message;
import com.zalrabex.chat.model.UserInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;

/** Chat bubble colours, own from the setting when bought, others' from their purchase info. */
public class ChatBubbleTest extends AppTest {

	@Test
	public void privateChatBubbleColours() {
		Peer bob = peer("bob");
		// bob publishes green with color 1 before ann logs in.
		buys(bob, "in_message_selector_green", 1);
		PreferenceUtil.setString(ConfigSetting.PRE_COLOR_BUBBLE_KEY, "in_message_selector_blue");
		login("ann");
		IABConfig.isColorBubble = true;
		bob.sfs.send(new AddBuddyRequest("ann"));
		bob.sfs.send(new BuddyMessageRequest("hi ann", bob.sfs.getBuddyManager().getBuddyByName("ann")));
		// Waiting for bob's message makes his incoming row the first row of the chat.
		await("bob's message", () -> ChatApplication.mMessages.size() == 1);

		ChatPrivateActivity chat = start(ChatPrivateActivity.class, withUser(ChatPrivateActivity.class, "bob"));
		((EditText) chat.findViewById(R.id.txt_new_message)).setText("hello bob");
		chat.findViewById(R.id.button_send_message).performClick();
		ListView lv = chat.findViewById(R.id.chat_messages_list);
		await("both rows", () -> lv.getChildCount() == 2);
		assertEquals("in_message_selector_green", bubble(lv.getChildAt(0)));
		// bob's row is the green he published; ann's outgoing row is her blue, with the out_
		// prefix.
		assertEquals("out_message_selector_blue", bubble(lv.getChildAt(1)));
	}

	@Test
	public void bubbleChoice() {
		Peer cat = peer("cat");
		buys(cat, "in_message_selector_green", 0);
		PreferenceUtil.setString(ConfigSetting.PRE_COLOR_BUBBLE_KEY, "in_message_selector_blue");
		login("ann");
		ChatListAdapter chat = new ChatListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(new Message("ann", "mine"), new Message("cat", "hers")));
		// The chat is not private and nothing is bought: ann's blue is ignored, and cat's green,
		// published with color 0, is not shown either.
		assertEquals("in_message_selector_default", bubble(chat.getView(0, null, null)));
		assertEquals("in_message_selector_default", bubble(chat.getView(1, null, null)));
		chat.setIsPrivateChat(true);
		// Private chat switches the own row to the outgoing default.
		assertEquals("out_message_selector_default", bubble(chat.getView(0, null, null)));
		chat.setIsPrivateChat(false);
		IABConfig.isSubscription = true;
		// A subscription alone enables ann's blue, still with the in_ prefix outside private chat.
		assertEquals("in_message_selector_blue", bubble(chat.getView(0, null, null)));
	}

	/** The resource name of a row's bubble background. */
	static String bubble(View row) {
		// The id the background drawable was loaded from, turned into its entry name, such as
		// in_message_selector_green.
		int id = shadowOf(row.findViewById(R.id.message_bubble).getBackground()).getCreatedFromResId();
		return row.getResources().getResourceEntryName(id);
	}

	/** The user sends its purchase info as the app does. */
	static void buys(Peer p, String colorName, int color) {
		UserInfo ui = new UserInfo();
		ui.setUserName(p.sfs.getMySelf().getName());
		ui.setColorName(colorName);
		ui.setColor(color);
		// The JSON is built before it is set on the object, so it has colorname and color but no
		// buy list.
		ui.setJson(JsonUtil.getUserInfoJson(ui, null));
		SFSObject params = new SFSObject();
		params.putClass("userinfo", ui);
		p.sfs.send(new ExtensionRequest("userinfo.update", params));
	}
}
