/*
 * Covers the way in: the welcome screen's two buttons, login through the shared helper, refusals
 * on the login form, and registration followed by an automatic login on the next start. Profiles
 * and new accounts are read back from Store, and the saved password is read through
 * PreferenceUtil. Asynchronous answers are waited for with await. Started screens are read from
 * the Robolectric shadow of the activity that started them.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorretro.AppTest;
import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.PreferenceUtil;
import com.zalrabex.chat.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The welcome screen, auto-login, login and a new account. */
public class LoginTest extends AppTest {

	@Test
	public void welcomeShowsLoginAndNewAccount() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// texts joins every text in the view tree, each followed by a bar, so a label is matched
		// by its text plus the bar.
		String shown = texts(welcome.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Log in|") && shown.contains("New account|"));

		welcome.findViewById(R.id.login_button).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second click is checked
		// against a new one.
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		welcome.findViewById(R.id.register_button).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginJoinsTheLobbyAndShowsTheRooms() {
		// The profile is stored before login so that the app's fetch of its own profile finds the
		// first name.
		Store.profiles.put("ann", profile("ann", "Annie"));
		RoomListActivity rooms = login("ann");

		assertEquals("ann", ChatApplication.mUserName);
		// After login the last joined room is "The Adults" and the buddy list is initialised.
		assertEquals("The Adults", rooms.sfsClient.getLastJoinedRoom().getName());
		assertTrue(rooms.sfsClient.getBuddyManager().isInited());
		// The password saved under LastLoginPass is the one the login helper used for ann.
		assertEquals("pw-ann", PreferenceUtil.getString("LastLoginPass", ""));
		await("own profile", () -> "Annie".equals(ChatApplication.mUserProfile.getFirstName()));

		// back to the Welcome screen in the same run: no automatic login, and Log in works again
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		login("amy");
		assertEquals("amy", ChatApplication.sfsClient.getMySelf().getName());
	}

	@Test
	public void loginRefusals() {
		// An empty name is refused before any connection is made: the toast shows the input error
		// and the client stays disconnected.
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.username_or_email_field)).setText("");
		((EditText) login.findViewById(R.id.password_field)).setText("pw");
		login.findViewById(R.id.next_button).performClick();
		assertEquals(login.getString(R.string.username_input_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!login.sfsClient.isConnected());

		// With a peer already logged in as bob, logging in as bob fails. The error toast names
		// bob, no screen starts and the field keeps the name.
		peer("bob");
		((EditText) login.findViewById(R.id.username_or_email_field)).setText("bob");
		login.findViewById(R.id.next_button).performClick();
		await("login error", () -> ShadowToast.getTextOfLatestToast().contains("bob"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("bob", ((EditText) login.findViewById(R.id.username_or_email_field)).getText().toString());
	}

	@Test
	public void newAccountIsStoredAndNextStartLogsInByItself() {
		RegisterActivity register = start(RegisterActivity.class, null);
		((EditText) register.findViewById(R.id.register_username)).setText("cat");
		((EditText) register.findViewById(R.id.register_email)).setText("cat@mail.example");
		((EditText) register.findViewById(R.id.register_password)).setText("secret");
		register.findViewById(R.id.register_button).performClick();
		// peekNextStartedActivity leaves the intent in place, so it can be waited for and then
		// taken by getNextStartedActivity.
		await("room list", () -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(RoomListActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		await("account stored", () -> Store.profiles.containsKey("cat"));
		assertEquals("cat@mail.example", Store.profiles.get("cat").getEmail());

		// the next start of the app logs in with the saved name and password
		ChatApplication.sfsClient.disconnect();
		ChatApplication.sfsClient = null;
		ChatApplication.isAutoLogin = true;
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		Intent auto = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), auto.getComponent().getClassName());
		// The login intent carries "isauto" as "yes", and the login screen then logs in as cat
		// with no input.
		assertEquals("yes", auto.getStringExtra("isauto"));
		LoginActivity login = start(LoginActivity.class, auto);
		await("auto login", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("cat", ChatApplication.mUserName);
	}

	static UserProfile profile(String name, String first) {
		UserProfile up = new UserProfile();
		up.setUserName(name);
		up.setFirstName(first);
		return up;
	}
}
