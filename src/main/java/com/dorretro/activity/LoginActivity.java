/*
 * Drives the login screen. login reads the name and password and picks one of three routes
 * depending on the client's state. dispatch receives each reply and moves it onto the UI thread:
 * once connected or logged out it sends the login. On success it records the name, password and
 * user, then asks for the profile, purchase history and buddy list and joins the lobby room. The
 * room join opens RoomListActivity and finishes this screen. Subclasses change the layout through
 * initUI and add steps after login through onLoggedIn.
 */
package com.dorretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorretro.ChatApplication;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.sfsUtil;
import com.zalrabex.util.Log;
import com.zalrabex.util.Util;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;

/**
 * Logs in to the zone and opens the room list once the lobby is joined. Started with the extras
 * "username", "pass" and "isauto" it logs in at once with them. RegisterActivity reuses the
 * login steps through initUI and onLoggedIn.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "LoginActivity";

	protected EditText mNameField;
	protected EditText mPassField;

	protected String mName;
	protected String mPass;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

		// The same five listeners are removed in onDestroy; otherwise a destroyed screen would
		// keep receiving events from the shared client.
		sfsClient.addEventListener("connection", this);
		sfsClient.addEventListener("login", this);
		sfsClient.addEventListener("loginError", this);
		sfsClient.addEventListener("roomJoin", this);
		sfsClient.addEventListener("logout", this);

		Bundle b = getIntent().getExtras();
		// Only the exact extra "yes" starts the automatic login; the values go into the fields so
		// login reads them the same way as typed input.
		if (b != null && "yes".equals(b.getString("isauto"))) {
			mNameField.setText(b.getString("username"));
			mPassField.setText(b.getString("pass"));
			login();
		}
	}

	protected void initUI() {
		setContentView(R.layout.activity_login);
		mNameField = (EditText) findViewById(R.id.username_or_email_field);
		mPassField = (EditText) findViewById(R.id.password_field);
		findViewById(R.id.next_button).setOnClickListener(this);
		MyUtil.setOnButtonBack(this, R.id.login_button_back);
	}

	/** Runs once the login succeeded, before the own profile is asked for. */
	protected void onLoggedIn() {
	}

	protected void login() {
		mName = mNameField.getText().toString();
		mPass = mPassField.getText().toString();
		// Both fields must be non-empty; nothing is sent otherwise.
		if (mName.length() == 0 || mPass.length() == 0) {
			Util.ShowMsg(this, getString(R.string.username_input_error));
			return;
		}

		// An earlier session is logged out first, and its "logout" event then sends the login with
		// the name and password read just above.
		if (sfsClient.getMySelf() != null) {
			// still logged in from earlier in this run: the login is sent on the "logout" event
			sfsClient.send(new LogoutRequest());
		} else if (sfsClient.isConnected()) {
			sfsClient.send(new LoginRequest(mName, mPass, ConfigSetting.SFS_ZONE));
		} else {
			// the login is sent on the "connection" event
			connectToServer(ConfigSetting.SFS_HOST, ConfigSetting.SFS_PORT);
		}
	}

	@Override
	public void onClick(View v) {
		login();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sfsClient != null) {
			sfsClient.removeEventListener("connection", this);
			sfsClient.removeEventListener("login", this);
			sfsClient.removeEventListener("loginError", this);
			sfsClient.removeEventListener("roomJoin", this);
			sfsClient.removeEventListener("logout", this);
		}
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());

		// Events come in on the client's own thread; handling is posted to the UI thread because
		// it shows messages and starts activities.
		runOnUiThread(new Runnable() {
			public void run() {
				// a finished screen may not be destroyed yet; later joins are not ours
				if (isFinishing())
					return;

				if (event.getType().equals("connection")) {
					if ((Boolean) event.getArguments().get("success")) {
						sfsClient.send(new LoginRequest(mName, mPass, ConfigSetting.SFS_ZONE));
					} else {
						Util.ShowMsg(LoginActivity.this, "Unable to connect to the server!");
					}
				}

				else if (event.getType().equals("logout")) {
					// Sends the login with the mName and mPass that login() read before it logged
					// out the old session.
					sfsClient.send(new LoginRequest(mName, mPass, ConfigSetting.SFS_ZONE));
				}

				else if (event.getType().equals("loginError")) {
					String msg = (String) event.getArguments().get("errorMessage");
					Log.d(TAG, "LOGIN_ERROR [" + msg + "]");
					Util.ShowMsg(LoginActivity.this, msg);
				}

				else if (event.getType().equals("login")) {
					// Stored before onLoggedIn and the requests below, so they all see the new
					// name.
					ChatApplication.mUserName = mName;
					ChatApplication.mLoginUser = (User) event.getArguments().get("user");
					PreferenceUtil.setString("LastLoginName", mName);
					PreferenceUtil.setString("LastLoginPass", mPass);
					// the automatic login runs once per start of the app
					ChatApplication.isAutoLogin = false;

					onLoggedIn();

					// The room join sent last is what moves on: its roomJoin event opens the room
					// list.
					sfsUtil.getProfileRequest(LoginActivity.this, sfsClient);
					sfsUtil.getBuyHistory();
					sfsClient.send(new InitBuddyListRequest());
					sfsClient.send(new JoinRoomRequest("The Adults"));
				}

				// the room list shows the lobby once it is joined
				else if (event.getType().equals("roomJoin")) {
					// Finishing after starting the room list keeps back from returning here; any
					// later roomJoin finds isFinishing true and is ignored.
					startActivity(new Intent(LoginActivity.this, RoomListActivity.class));
					finish();
				}
			}
		});
	}
}
