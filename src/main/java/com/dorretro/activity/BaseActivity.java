/*
 * Common base for the chat screens. On create it removes the title bar, takes the application's
 * shared SmartFox client into the static sfsClient and adds itself to
 * ChatApplication.myActivities. On resume it registers as the application's current activity and
 * closes itself if the program is exiting. Pause and destroy undo that registration, and destroy
 * also removes the activity from myActivities. Subclasses inherit the shared options menu, an
 * empty event dispatch to override, and helpers that connect on a background thread.
 */
package com.dorretro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.preference.PreferenceActivity;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

public class BaseActivity extends Activity implements IEventListener{
	
	/**
	 * Static, so every activity instance shares one client; each onCreate reassigns it from the
	 * application.
	 */
	public static SmartFox  sfsClient;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		ChatApplication.getInstance().setCurrentActivity(this);
		// Checked after registering, so an exit request closes each activity as it comes back to
		// the foreground.
		if(ChatApplication.isProgramExit){
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Asks Java networking to prefer IPv4 addresses before the client is fetched.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		initSmartFox();
		ChatApplication.myActivities.add(this);
	}
	
	private void initSmartFox() {
		sfsClient = ChatApplication.getSmartFox();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemid = item.getItemId();
		switch (itemid) {
		case R.id.menu_myprofile: {
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			startActivity(profileIntent);
			break;
		}
		case R.id.menu_friendlist: {
			Intent intent = new Intent(this, BuddyListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_settings: {
			Intent intent = new Intent(this, PreferenceActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		
	}
	
	public void connectToServer(final String ip,final int port){
		// The client is captured when the method is called, so a later reassignment of sfsClient
		// does not change which client connects. The connect call runs on a new thread, off the UI
		// thread.
		final SmartFox sfs = sfsClient;
		Thread thread = new Thread(){
			public void run() {
				sfs.connect(ip, port);
			};
		};
		thread.start();
	}
	
	public void connectToServer(final String ip){
		final SmartFox sfs = sfsClient;
		Thread thread = new Thread(){
			public void run() {
				sfs.connect(ip);
			};
		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
		ChatApplication.myActivities.remove(this);
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
	}

	private void clearReferences(){
		Activity currActivity = ChatApplication.getInstance().getCurrentActivity();
		// Clears the slot only if it still holds this activity, so a newer activity that already
		// registered in its onResume keeps its registration when this one pauses or is destroyed.
		if (currActivity != null && currActivity.equals(this)){
			ChatApplication.getInstance().setCurrentActivity(null);
		}
	}
}
