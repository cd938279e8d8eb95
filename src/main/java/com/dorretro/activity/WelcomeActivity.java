/*
 * Start screen with Register and Login buttons. Each onStart reads the last saved login name and
 * password through PreferenceUtil. If both are non-empty and ChatApplication.isAutoLogin is set,
 * it starts LoginActivity with those credentials; otherwise it asks MyUtil to show update
 * information. onResume closes the screen whenever ChatApplication.isProgramExit is true, and
 * onCreate resets that flag on each new creation.
 */
package com.dorretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.iab.IABConfig;
import com.dorretro.util.MyUtil;
import com.dorretro.util.PreferenceUtil;
import com.android.airdemon.Myin;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "WelcomeActivity";
	protected boolean mConnectionLost = false;
	Button btnLogin;
	Button btnRegister;
	Handler mHandler;

	private String mPass;
	private String mUserName;

	
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a new start of the app, also after a log out in this process
		ChatApplication.isProgramExit = false;
		Myin.All(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		init();

		MyUtil.initParsePush(ChatApplication.getInstance());
		IABConfig.initBuyHistory();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;

	}

	// show updateinfo
	@Override
	public void onStart() {
		super.onStart();
		showAutoLogin();
	}

	private void showAutoLogin() {
		mUserName = PreferenceUtil.getString("LastLoginName",
				"");
		mPass = PreferenceUtil.getString(
				"LastLoginPass", "");

		// All three conditions must hold. For example, a saved name with an empty saved password
		// has length 0 for the password, so the update-message branch runs instead.
		if (mUserName.length() > 0 && mPass.length() > 0 && ChatApplication.isAutoLogin) {
			startAutoLogin(mUserName, mPass);
		} else {
			Handler handler = new Handler();
			MyUtil.showUpdateMsg(this, handler);
		}
	}

	private void startAutoLogin(String userName, String pass) {

		Intent intent = new Intent(this, LoginActivity.class);
		Bundle b = new Bundle();
		b.putString("username", userName);
		b.putString("pass", pass);
		// The credentials go under the keys "username" and "pass", and "isauto" is set to "yes" to
		// mark an automatic attempt.
		b.putString("isauto", "yes");
		intent.putExtras(b);
		startActivity(intent);
		// Cleared after launching, so a later onStart on this screen shows the update message
		// instead of starting another automatic login.
		ChatApplication.isAutoLogin = false;
	}

	private void init() {

		btnRegister = (Button) findViewById(R.id.register_button);
		btnRegister.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.login_button);
		btnLogin.setOnClickListener(this);

		mHandler = new Handler();

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
			// Finishes this screen when ChatApplication.isProgramExit has been set to true.
			if (ChatApplication.isProgramExit) {
				finish();
			}
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.register_button: {
			// Each button opens its own screen and leaves this one on the back stack.
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.login_button: {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
