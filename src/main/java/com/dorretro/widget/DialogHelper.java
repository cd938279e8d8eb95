/*
 * Builds and shows the app's AlertDialogs through static methods. Each one makes a fresh
 * AlertDialog.Builder on the given context and shows the dialog at once, so no dialog state is
 * kept between calls. Answers go back in one of two ways. Some go through
 * IDialogHelperListener.refreshActivity with a string, either "yes" or a smiley's text. Others go
 * straight to the server through ChatApplication.sfsClient, for a profile update or a private
 * message. Only showInfo moves itself onto the UI thread; every other method builds views and
 * dialogs directly, so it must already be called on that thread.
 */
package com.dorretro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.sfsUtil;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;

import sfs2x.client.entities.User;
import sfs2x.client.requests.PrivateMessageRequest;

/**
 * The app's small dialogs: information, yes/no, saving the profile, the smiley grid and a private
 * message to a user.
 */
public class DialogHelper {

	protected static final String TAG = "DialogHelper";

	/**
	 * An information dialog with OK. Called off the main thread (SmartFox events), the context
	 * must be an Activity, and the dialog is shown on its UI thread.
	 */
	public static void showInfo(final Context context, final String title, final String msg) {
		// Compares loopers instead of always posting, so a call that is already on the main thread
		// shows the dialog at once rather than one message later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInfoDialog(context, title, msg);
				}
			});
		} else {
			showInfoDialog(context, title, msg);
		}
	}

	private static void showInfoDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Dismissing is the only action, so the information dialog never reports anything back to
		// its caller.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Yes calls the listener with "yes"; No only closes the dialog.
	 */
	public static void showYesNoDialog(Context context, String title, String msg,
			final IDialogHelperListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With a null listener, Yes acts just like No and only closes the dialog.
				if (listener != null) {
					listener.refreshActivity("yes");
				}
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
	 * Asks before saving. Yes keeps the profile in ChatApplication and sends it to the server,
	 * which answers with profile.result.
	 */
	public static void saveProfileDialog(final Context context, final UserProfile up) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Save Profile");
		builder.setMessage("Do you want to save your profile?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The profile is stored locally before the request goes out, so the app's copy
				// holds the new values even before the server answers.
				ChatApplication.setUserProfile(up);
				sfsUtil.updateProfileRequest(context, ChatApplication.sfsClient, up);
				Log.d(TAG, "save profile");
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
	 * The smiley grid. A tap hands the smiley's text to the listener and closes the dialog.
	 */
	public static void showEmotionAlertDialog(Context context, final IDialogHelperListener listener) {
		// Inflated with no parent, because the dialog and not a layout becomes the owner of this
		// view.
		View view = View.inflate(context, R.layout.smiley_gridview, null);
		GridView gridView = (GridView) view.findViewById(R.id.smiley_gridview);
		// FaceAdapter initialises SmileyParser, which Face needs, so it is made before Face is used.
		gridView.setAdapter(new FaceAdapter(context));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		// The dialog is created before the click listener is attached, so the listener can capture
		// it in a final variable and dismiss it after a pick.
		final AlertDialog dialog = builder.create();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (listener != null) {
					// position indexes Face.faceNames directly, so the adapter's items must be in
					// the same order as that array.
					listener.refreshActivity(Face.faceNames[position]);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asks for a text and sends it to the user as a private message.
	 */
	public static void sendPrivateMsg(Context context, final User user) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The field is read only when OK is pressed, not while the user types.
		final EditText t = new EditText(context);

		builder.setMessage("Please enter Message :");
		builder.setView(t);
		builder.setTitle("Send " + user.getName() + " Message");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String msg = t.getText().toString();
				// Addressed by the user's id, captured when the dialog was built; the text goes
				// out exactly as typed.
				ChatApplication.sfsClient.send(new PrivateMessageRequest(msg, user.getId()));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
