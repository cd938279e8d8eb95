/*
 * Static helpers that screens call directly. The navigation helpers pass the target user under the
 * "username" extra. The bar and back-button helpers attach listeners only to views the layout has.
 * The rest talk to the site at ConfigSetting.WEB_URL. showUpdateMsg starts its own thread and
 * returns at once, while getSubsciptionFromUrl blocks and must be called off the UI thread. The
 * only shared state is mIsParseInited.
 */
package com.dorretro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.activity.BuddyListActivity;
import com.dorretro.activity.ChatPrivateActivity;
import com.dorretro.activity.MessageUserListActivity;
import com.dorretro.activity.ProfileActivity;
import com.dorretro.activity.WebContentActivity;
import com.dorretro.iab.IABConfig;
import com.dorretro.preference.PreferenceActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.zalrabex.util.Log;
import com.zalrabex.util.NetUtil;

import java.net.URLEncoder;

/**
 * Helpers shared by the screens: opening the screens, the bottom bar, read-only text boxes,
 * resource ids by name, the ad banner, the update check, push and the subscription check.
 */
public class MyUtil {

	protected static final String TAG = "MyUtil";

	/**
	 * Parse may be initialised only once in a process, so a second call skips it.
	 */
	private static boolean mIsParseInited = false;

	public static void gotoPrivateChatActivity(Context context, String name) {
		Intent intent = new Intent(context, ChatPrivateActivity.class);
		Bundle b = new Bundle();
		// The chat screen receives the user under the "username" key of the extras.
		b.putString("username", name);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	public static void gotoProfileActivity(Context context, String name) {
		Intent intent = new Intent(context, ProfileActivity.class);
		Bundle b = new Bundle();
		// Same extra key as gotoPrivateChatActivity.
		b.putString("username", name);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	public static void gotoMessageUserListActivity(Context context) {
		Intent intent = new Intent(context, MessageUserListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the site's report page for the user, with the title shown on the screen's bar.
	 */
	public static void gotoWebContentActivity(Context context, String userName, String title) {
		String name = userName;
		try {
			// Encoded so the name survives inside the query string: for example "a b&c" becomes
			// "a+b%26c". If encoding throws, the raw name is used.
			name = URLEncoder.encode(userName, "utf-8");
		} catch (Exception e) {
			Log.d(TAG, "encode user name error:" + e.getMessage());
		}
		Intent intent = new Intent(context, WebContentActivity.class);
		Bundle b = new Bundle();
		b.putString("weburl", ConfigSetting.WEB_URL + "/reportusers/?username=" + name);
		b.putString("title", title);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * The button with this id closes the screen.
	 */
	public static void setOnButtonBack(final Activity activity, int id) {
		View btnBack = activity.findViewById(id);
		// A layout without this button is left alone instead of failing.
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public static void setTextEditReadonly(EditText editText) {
		// Turning off both focus modes stops a tap from focusing the box and opening the keyboard;
		// the cursor is hidden as well.
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setCursorVisible(false);
	}

	public static void setTextEditWritable(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setCursorVisible(true);
		// Focus is taken at once, so the user can type without tapping the box again.
		editText.requestFocus();
	}

	/**
	 * The bottom bar: my profile, friend list and settings. On the friend list itself the friend
	 * list button opens the messages screen instead. A button the layout lacks is skipped.
	 */
	public static void setBarMenu(final Activity activity, final boolean isFriendList) {
		View btnMyProfile = activity.findViewById(R.id.bar_menu_myprofile);
		if (btnMyProfile != null) {
			btnMyProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile screen without a "username" extra, unlike
					// gotoProfileActivity.
					Intent intent = new Intent(activity, ProfileActivity.class);
					activity.startActivity(intent);
				}
			});
		}

		View btnFriendList = activity.findViewById(R.id.bar_menu_friendlist);
		if (btnFriendList != null) {
			btnFriendList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFriendList) {
						gotoMessageUserListActivity(activity);
					} else {
						Intent intent = new Intent(activity, BuddyListActivity.class);
						activity.startActivity(intent);
					}
				}
			});
		}

		View btnSetting = activity.findViewById(R.id.bar_menu_setting);
		if (btnSetting != null) {
			btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PreferenceActivity.class);
					activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * The id of the drawable with this name, 0 when there is none.
	 */
	public static int getDrawableID(Context context, String name) {
		// The lookup is by name at run time, so a misspelt name gives 0 instead of a build error.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * The id of the xml drawable (the chat bubble selectors) with this name, 0 when there is none.
	 */
	public static int getXmlDrawableID(Context context, String name) {
		return context.getResources().getIdentifier(name, "xml", context.getPackageName());
	}

	/**
	 * Shows and loads the banner while ads are on (no ad-free purchase or subscription held),
	 * hides it otherwise.
	 */
	public static void showAd(Activity activity, AdView adView) {
		// A screen without a banner passes null, and nothing happens.
		if (adView == null) {
			return;
		}
		if (ConfigSetting.isShowAd) {
			adView.setVisibility(View.VISIBLE);
			// Each call builds a new AdRequest, so the banner loads a fresh ad every time this
			// runs.
			adView.loadAd(new AdRequest());
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the site for the newest version off the UI thread. When it differs from the app's
	 * version, a yes/no dialog is posted through the handler; yes opens the site.
	 */
	public static void showUpdateMsg(final Activity activity, final Handler handler) {
		// The network call runs on a separate thread because Android does not allow network access
		// on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String newVersion = NetUtil.getHtmlFromUrl(ConfigSetting.WEB_URL + "/version");
					// No answer, for example with no network, means no dialog.
					if (newVersion == null) {
						return;
					}
					newVersion = newVersion.trim();
					String curVersion = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;
					Log.d(TAG, "version: current " + curVersion + " newest " + newVersion);
					// Any difference counts, not only a higher number: "1.2" on the site against
					// "1.3" installed still offers the update. An empty answer is ignored.
					if (newVersion.length() > 0 && !newVersion.equals(curVersion)) {
						// Posting through the handler moves the dialog onto the handler's thread,
						// which has to be the UI thread for the dialog to be built and shown.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(activity);
							}
						});
					}
				} catch (Exception e) {
					Log.d(TAG, "check update error:" + e.getMessage());
				}
			}
		}).start();
	}

	private static void showUpdateDialog(final Activity activity) {
		// The check can finish after the user has left the screen, and showing a dialog on a
		// finishing activity fails with a window error.
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.do_you_need_to_update_new_version_);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens WEB_URL itself in whatever app handles web links.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigSetting.WEB_URL));
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Push: initialises Parse once per process and saves this installation.
	 */
	public static void initParsePush(Context context) {
		try {
			// Only the first call in a process initialises Parse, but every call still saves the
			// installation in the background.
			if (!mIsParseInited) {
				Parse.initialize(new Parse.Configuration.Builder(context)
						.applicationId(ConfigSetting.PARSE_APP_ID)
						.clientKey(ConfigSetting.PARSE_CLIENT_KEY)
						.server(ConfigSetting.WEB_URL + "/parse/")
						.build());
				mIsParseInited = true;
			}
			ParseInstallation.getCurrentInstallation().saveInBackground();
		} catch (Exception e) {
			Log.d(TAG, "init parse push error:" + e.getMessage());
		}
	}

	/**
	 * Asks the site whether the subscription is active; data is {packageName, productId, token}.
	 * Sets the subscription only when the answer is "active". Makes a network call, so it runs
	 * off the UI thread.
	 */
	public static void getSubsciptionFromUrl(String[] data) {
		try {
			// Each part is URL-encoded; data needs at least three entries, otherwise the index
			// throws and the catch only logs it.
			String url = ConfigSetting.WEB_URL + "/subscription/?packageName="
					+ URLEncoder.encode(data[0], "utf-8")
					+ "&productId=" + URLEncoder.encode(data[1], "utf-8")
					+ "&token=" + URLEncoder.encode(data[2], "utf-8");
			String result = NetUtil.getHtmlFromUrl(url);
			Log.d(TAG, "subscription check: " + result);
			// Any other answer, an error or null leaves the subscription flag as it was; this
			// method never clears it.
			if (result != null && result.trim().equals("active")) {
				IABConfig.setSubscription(true);
			}
		} catch (Exception e) {
			Log.d(TAG, "subscription check error:" + e.getMessage());
		}
	}
}
