/*
 * Tests the test screen and the settings placeholder: the screen's first button stores a fixed
 * user info on the server and its second fetches it into ChatApplication.mUserInfo, while the
 * placeholder lists the user's buddies.
 */
package com.dorretro.test;

import static org.junit.Assert.assertEquals;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.activity.SettingActivity;

import org.junit.Test;

import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;
import standin.Store;

/** The test screen and the settings placeholder. */
public class TestMainActivityTest extends AppTest {

	@Test
	public void buttonsSendAndFetchTheUserInfo() {
		login("ann");
		TestMainActivity t = start(TestMainActivity.class, null);
		t.findViewById(R.id.test_button1).performClick();
		await("userinfo stored", () -> Store.userInfos.containsKey("ann"));
		assertEquals("colorname |test form client ", Store.userInfos.get("ann").getColorName() + "|" + Store.userInfos.get("ann").getJson());
		// The stored values keep their trailing spaces, and the local copy stays unfilled until
		// the fetch.
		assertEquals(null, ChatApplication.mUserInfo.getJson());

		t.findViewById(R.id.test_button2).performClick();
		await("userinfo reply", () -> "test form client ".equals(ChatApplication.mUserInfo.getJson()));
		assertEquals("colorname ", ChatApplication.mUserInfo.getColorName());
	}

	@Test
	public void settingPlaceholderOpens() {
		login("ann").sfsClient.send(new AddBuddyRequest("bob"));
		SettingActivity s = start(SettingActivity.class, null);
		// The window's texts are the title, then one row per buddy.
		assertEquals(s.getString(R.string.str_menu_settings) + "|bob|", texts(s.getWindow().getDecorView()));
		// a buddy removed while the screen is open leaves its list
		s.sfsClient.send(new RemoveBuddyRequest("bob"));
		idle();
		assertEquals(s.getString(R.string.str_menu_settings) + "|", texts(s.getWindow().getDecorView()));
	}
}
