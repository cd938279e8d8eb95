/*
 * Builds the settings screen from R.xml.preferences_root and registers itself as the change
 * listener for two entries and the click listener for three. Changed values go straight to the
 * server through sfsUtil. A click opens the upgrade screen, a confirm dialog, or logout. Logout
 * closes the shared connection and finishes every activity in ChatApplication.myActivities, a list
 * this screen joins in onCreate and leaves in onDestroy.
 */
package com.dorretro.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Window;

import com.dorretro.ChatApplication;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.activity.BaseActivity;
import com.dorretro.iab.IABConfig;
import com.dorretro.iab.MainActivity;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.sfsUtil;
import com.dorretro.widget.DialogHelper;
import com.dorretro.widget.IDialogHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Settings on the "CupidPreferences" file that PreferenceUtil reads: who can chat with me, chat
 * bubble colour, upgrade, delete account and log out.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	protected static final String TAG = "PreferenceActivity";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// before super.onCreate, which sets the list as content
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the entries read and write the named
		// file, not the default preferences file.
		getPreferenceManager().setSharedPreferencesName("CupidPreferences");
		addPreferencesFromResource(R.xml.preferences_root);

		// findPreference returns null for a key absent from the XML, so every key here must exist
		// in preferences_root.
		findPreference("cupid.chat.friends").setOnPreferenceChangeListener(this);
		findPreference(ConfigSetting.PRE_COLOR_BUBBLE_KEY).setOnPreferenceChangeListener(this);
		findPreference("upgrade").setOnPreferenceClickListener(this);
		findPreference("delete_account").setOnPreferenceClickListener(this);
		findPreference("log_out").setOnPreferenceClickListener(this);

		// Joining the list lets logOut, from here or elsewhere, finish this screen too.
		ChatApplication.myActivities.add(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// the colour can be bought on the upgrade screen and the user comes back here
		findPreference(ConfigSetting.PRE_COLOR_BUBBLE_KEY).setEnabled(IABConfig.isColorBubble());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatApplication.myActivities.remove(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Any other key is the bubble colour, the only other entry given this listener; its new
		// value is cast to String, so that entry must hold a string.
		if (preference.getKey().equals("cupid.chat.friends")) {
			sfsUtil.setWhoCanChatWithMe(this, ChatApplication.sfsClient, String.valueOf(newValue));
		} else {
			sfsUtil.saveBuyHistoryToServer((String) newValue);
		}
		// Returning true lets the preference write the new value to the file.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("upgrade")) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (key.equals("delete_account")) {
			// The delete request goes out only from the listener's refreshActivity callback, not
			// on the click itself.
			DialogHelper.showYesNoDialog(this, getString(R.string.title_delete_account),
					"Do you want to delete your account?", new IDialogHelperListener() {
						@Override
						public void refreshActivity(String content) {
							sfsUtil.deleteAccountRequest(PreferenceActivity.this, ChatApplication.sfsClient,
									ChatApplication.mUserProfile);
						}
					});
		} else if (key.equals("log_out")) {
			logOut();
		}
		return true;
	}

	private void logOut() {
		sfsUtil.closeSmartFox(ChatApplication.sfsClient);
		// Both static references are cleared so no screen goes on using the closed connection.
		ChatApplication.sfsClient = null;
		BaseActivity.sfsClient = null;
		PreferenceUtil.setString("LastLoginPass", "");

		ChatApplication.isProgramExit = true;
		// Iterates over a copy because the activities remove themselves from myActivities in their
		// onDestroy.
		for (Activity a : new ArrayList<Activity>(ChatApplication.myActivities)) {
			a.finish();
		}
		finish();
	}
}
