/*
 * Exercises the profile screen for another user and for one's own profile, and the picture upload
 * path. Profile data is put into Store and read back from it. The screen's fields are read as text
 * once await sees the user name filled in. Dialogs are inspected through Robolectric's
 * ShadowDialog.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.R;
import com.zalrabex.chat.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.UserVariable;
import standin.Store;

/** The profile screen. */
public class ProfileTest extends AppTest {

	@Test
	public void anotherUsersProfileIsShownAndAddedAsBuddy() {
		UserProfile up = new UserProfile();
		up.setUserName("bob");
		up.setFirstName("Bobby");
		up.setBirthdate("1990-02-03");
		up.setAboutme("I like jazz");
		Store.profiles.put("bob", up);
		peer("bob");
		login("ann");
		ProfileActivity p = start(ProfileActivity.class, withUser(ProfileActivity.class, "bob"));
		// The test waits for the user name field before reading the others, which fill in at the
		// same time.
		await("profile", () -> text(p, R.id.profile_tv_username).equals("bob"));
		assertEquals("Bobby|1990-02-03|I like jazz", text(p, R.id.profile_first_name) + "|"
				+ text(p, R.id.profile_birthdate) + "|" + text(p, R.id.profile_aboutme));
		// For another user the save button is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.profile_button).getVisibility());

		// The invite button adds bob as a permanent buddy, not a temporary one. A second press
		// finds him already there and only shows a toast.
		p.findViewById(R.id.profile_button_invite_user).performClick();
		Buddy b = p.sfsClient.getBuddyManager().getBuddyByName("bob");
		assertTrue(b != null && !b.isTemp());
		p.findViewById(R.id.profile_button_invite_user).performClick();
		assertEquals("The user is already your buddy!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownProfileIsEditedAndSaved() {
		UserProfile stored = new UserProfile();
		stored.setUserName("ann");
		stored.setLastName("Smith");
		Store.profiles.put("ann", stored);
		RoomListActivity rooms = login("ann");
		// The own profile is reached through the room list's menu, and the intent it starts is
		// used to create the screen.
		shadowOf(rooms).clickMenuItem(R.id.menu_myprofile);
		ProfileActivity p = start(ProfileActivity.class, shadowOf(rooms).getNextStartedActivity());
		await("profile", () -> text(p, R.id.profile_tv_username).equals("ann"));
		// For one's own profile the invite button is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.profile_button_invite_user).getVisibility());
		((EditText) p.findViewById(R.id.profile_first_name)).setText("Annie");

		// about me becomes writable only after a yes, and is asked once
		EditText about = (EditText) p.findViewById(R.id.profile_aboutme);
		// The first touch on About Me asks before editing, and the field stays unfocusable until
		// the positive button is clicked.
		touch(about);
		assertTrue(dialogText().contains("Do you want to edit About Me"));
		assertFalse(about.isFocusable());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(about.isFocusable());
		// After that yes, a second touch opens no further dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		touch(about);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		about.setText("Hello all");

		// Saving asks for confirmation. The stored profile then has the new about-me and first
		// name, and still has the last name Smith, which the screen never edited.
		p.findViewById(R.id.profile_button).performClick();
		assertTrue(dialogText().contains("Do you want to save your profile?"));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		await("saved", () -> Store.profiles.containsKey("ann") && "Hello all".equals(Store.profiles.get("ann").getAboutme()));
		assertEquals("Annie Smith", Store.profiles.get("ann").getFirstName() + " " + Store.profiles.get("ann").getLastName());
		await("success dialog", () -> dialogText().contains("Save profile success"));
	}

	@Test
	public void pictureUploadAndTheUploadAnswers() {
		Peer bob = peer("bob");
		login("ann");
		ProfileActivity p = start(ProfileActivity.class, null);
		Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The picture result goes straight into onActivityResult, with request code 3021 and a
		// small bitmap under the "data" extra.
		p.onActivityResult(3021, Activity.RESULT_OK, new Intent().putExtra("data", pic));
		// The upload is done once, seen from bob's client, ann's "profile" user variable names a
		// file present in Store.files.
		await("portrait at bob", () -> {
			UserVariable v = bob.sfs.getUserManager().getUserByName("ann").getVariable("profile");
			return v != null && Store.files.containsKey(v.getStringValue());
		});
		String file = bob.sfs.getUserManager().getUserByName("ann").getVariable("profile").getStringValue();
		// allDialogs joins the texts of every dialog shown so far, so an earlier success dialog is
		// still found.
		assertTrue(allDialogs().contains("Upload Profile pic Success!|" + file + "|"));

		// Given "error:" followed by a reason, updateAfterUpload shows an error dialog with that
		// reason.
		p.updateAfterUpload("error:no picture");
		assertTrue(allDialogs().contains("Update Profile Error!|no picture|"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void touch(View v) {
		// A single ACTION_DOWN at time and position 0 is enough for the about-me handler to react.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	private static String allDialogs() {
		StringBuilder b = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			b.append(texts(d.getWindow().getDecorView()));
		}
		return b.toString();
	}
}
