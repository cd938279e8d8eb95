/*
 * Tests of the app-wide handling of server events, driven by a real login plus a peer client. The
 * first checks that private and buddy messages are kept in ChatApplication.mMessages wherever the
 * user is, and that a notification appears only once the private chat is in the background. The
 * second checks that the answer to a profile save shows as a dialog on the current screen. The
 * third checks how stored purchase JSON merges into the IABConfig flags. That covers a record
 * whose username is not the logged-in one and subscription tokens the store reports as active or
 * inactive.
 */
package com.dorretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.dorretro.activity.ChatPrivateActivity;
import com.dorretro.activity.RoomListActivity;
import com.dorretro.iab.IABConfig;
import com.dorretro.util.sfsUtil;
import com.dorretro.widget.DialogHelper;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Store;

import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;

/** What GlobalEventListener does for the whole app. */
public class GlobalEventListenerTest extends AppTest {

	@Test
	public void messagesArrivingAnywhereAreKeptAndNotifiedWhenHidden() {
		login("ann");
		Peer bob = peer("bob");
		// The private message is addressed by the id the peer's own user manager holds for the
		// logged-in user.
		bob.sfs.send(new PrivateMessageRequest("psst", bob.sfs.getUserManager().getUserByName("ann").getId()));
		await("private message kept", () -> ChatApplication.mMessages.size() == 1);
		bob.sfs.send(new AddBuddyRequest("ann"));
		bob.sfs.send(new BuddyMessageRequest("hi", bob.sfs.getBuddyManager().getBuddyByName("ann")));
		await("buddy message kept", () -> ChatApplication.mMessages.size() == 2);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both messages arrived while the room list was in front, so no notification was posted.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// The chat screen is taken through pause and stop, so it is in the background when the
		// third message arrives.
		Robolectric.buildActivity(ChatPrivateActivity.class, withUser(ChatPrivateActivity.class, "bob")).setup().pause().stop();
		bob.sfs.send(new BuddyMessageRequest("later", bob.sfs.getBuddyManager().getBuddyByName("ann")));
		await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		// The list keeps arrival order across both event types, and each entry reads as
		// Message.toString formats it.
		assertEquals("[bob: psst, bob: hi, bob: later]", ChatApplication.mMessages.toString());
		// Waits until no thread is running code of GlobalEventListener's inner classes, whose
		// names are the class name followed by '$'; a thread left running ends in a timeout.
		await("listener threads ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(GlobalEventListener.class.getName() + "$"))));
	}

	@Test
	public void profileResultShowsTheSaveOnTheCurrentScreen() {
		RoomListActivity rooms = login("ann");
		UserProfile up = new UserProfile();
		up.setUserName("ann");
		DialogHelper.saveProfileDialog(rooms, up);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The save result comes back from the server, so the test polls until the latest dialog's
		// title and message match.
		await("save result", () -> dialogText().startsWith("Save Profile|Save profile success|"));
	}

	@Test
	public void userinfoGetMergesPurchases() {
		// asked for after login: a user stored as ad-free sees no banner in the chat
		stored("{'username':'ann','adfree':1}");
		login("ann");
		// isShowAd turns false only after the stored record has been fetched and applied following
		// the login.
		await("stored purchases applied", () -> !ConfigSetting.isShowAd);
		ChatApplication.sfsClient.send(new AddBuddyRequest("bob"));
		ChatPrivateActivity chat = Robolectric.buildActivity(ChatPrivateActivity.class, withUser(ChatPrivateActivity.class, "bob")).setup().get();
		assertEquals(View.GONE, chat.findViewById(R.id.adview).getVisibility());

		// the name in the JSON is not mine: its flags are left out, the bought items still count
		userinfo("{'username':'bob','adfree':1,'buy':[" + item("3_subscription_all", "old") + ","
				+ item("2_color_bubble_normal", "") + "]}");
		await("inactive subscription checked", () -> IABConfig.isColorBubble
				&& ShadowLog.getLogsForTag("MyUtil").toString().contains("subscription check: inactive"));
		// The order is adFree, colorBubble, subscription: only the color bubble item set a flag,
		// and the old subscription token was checked and found inactive.
		assertEquals("false true false", flags());

		userinfo("{'username':'ann','color':1,'subscription':1,'buy':[" + item("1_no_ads", "") + "]}");
		await("no ads bought", () -> IABConfig.isAdFree);
		// The name matches this time, so the record's color and subscription flags count along
		// with the no-ads item.
		assertEquals("true true true", flags());
		assertEquals("ann", ChatApplication.mUserInfo.getUserName());

		// Marking the token active in the store changes the result of the subscription check for
		// the next record.
		Store.activeSubscriptions.add("new");
		userinfo("{'username':'ann','adfree':1,'buy':[" + item("3_subscription_all", "new") + "]}");
		await("active subscription", () -> IABConfig.isSubscription);
		// adFree comes from the record's flag and subscription from the active token; colorBubble
		// stays false because userinfo cleared it and this record does not set it.
		assertEquals("true false true", flags());
		assertFalse(ConfigSetting.isShowAd);
	}

	/** Stores ann's purchase info with this JSON and asks for it, all flags cleared. */
	private static void userinfo(String json) {
		// Clearing the flags first means each await sees only the effect of the new record.
		IABConfig.isAdFree = IABConfig.isColorBubble = IABConfig.isSubscription = false;
		stored(json);
		// The answer is handled asynchronously, so callers await the flags afterwards instead of
		// reading them at once.
		sfsUtil.getBuyHistory();
	}

	private static void stored(String json) {
		UserInfo ui = new UserInfo();
		ui.setUserName("ann");
		ui.setJson(json);
		Store.userInfos.put("ann", ui);
	}

	private static String item(String sku, String token) {
		// Uses single quotes inside the JSON; for example, item("1_no_ads", "") gives
		// {'originjson':{'productId':'1_no_ads','purchaseToken':''}}.
		return "{'originjson':{'productId':'" + sku + "','purchaseToken':'" + token + "'}}";
	}

	private static String flags() {
		return IABConfig.isAdFree + " " + IABConfig.isColorBubble + " " + IABConfig.isSubscription;
	}
}
