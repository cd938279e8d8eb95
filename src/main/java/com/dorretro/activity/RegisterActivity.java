/*
 * Reuses LoginActivity's login flow with a registration layout. Once logged in, it sends a profile
 * with the typed name, email and password through sfsUtil.updateProfileRequest.
 */
package com.dorretro.activity;

import android.widget.EditText;

import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.util.sfsUtil;
import com.zalrabex.chat.model.UserProfile;

/**
 * New account: logs in with the new name like LoginActivity, then stores the account's profile.
 */
public class RegisterActivity extends LoginActivity {

	protected static final String TAG = "RegisterActivity";

	EditText mEmailField;

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_register);
		mNameField = (EditText) findViewById(R.id.register_username);
		mEmailField = (EditText) findViewById(R.id.register_email);
		mPassField = (EditText) findViewById(R.id.register_password);
		findViewById(R.id.register_button).setOnClickListener(this);
		MyUtil.setOnButtonBack(this, R.id.register_button_back);
	}

	@Override
	protected void onLoggedIn() {
		// Runs before LoginActivity asks for the own profile, so this update is sent ahead of that
		// request.
		UserProfile profile = new UserProfile();
		profile.setUserName(mName);
		profile.setEmail(mEmailField.getText().toString());
		profile.setPass(mPass);
		sfsUtil.updateProfileRequest(this, sfsClient, profile);
	}
}
