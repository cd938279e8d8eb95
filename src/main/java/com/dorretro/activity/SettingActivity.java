/*
 * Shows the buddy list of the SmartFox client in sfsClient (not declared here, so it comes from
 * BaseActivity) and offers Remove and Chat actions through a long-press context menu. onCreate
 * loads the layout, registers this activity for room, user and buddy-removal events, and then
 * binds mBuddys to a BuddyListAdapter. Server events reach dispatch and are handled on the UI
 * thread. A buddyRemove event refills mBuddys from the buddy manager and refreshes the list.
 * onDestroy unregisters the listeners so the client stops calling into a finished activity.
 */
package com.dorretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.widget.BuddyListAdapter;
import com.dorretro.widget.DialogHelper;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	protected static final String TAG = "SettingActivity";
	private Button btnInviteUser;
	private TextView txtTitle;
	private Button btnNotifyMsg;

	private ScrollView mScrollChat;
	BuddyListAdapter mBuddyAdapter;

	ListView mListView;

	/**
	 * Filled in initSmartFox and given to the adapter in initListView. dispatch clears and refills
	 * this list in place rather than assigning a new one.
	 */
	List<Buddy> mBuddys;

	/**
	 * Paired with MobclickAgent.onResume in onResume, so analytics sees the span in which this
	 * screen is in front.
	 */
	@Override
	public void onPause(){
	   super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes Java networking prefer IPv4 addresses for connections opened later in this
		// process.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_setting);
		// initSmartFox must run before initListView, because the adapter is built from mBuddys and
		// initSmartFox is what fills it.
		initUI();
		initSmartFox();
		initListView();
	}

	private void initUI() {
	}

	private void initSmartFox() {
		// Creates a client only when none exists; otherwise the existing client and its buddy
		// manager are reused.
		if (sfsClient == null) {
			sfsClient = new SmartFox(false);
		}

		sfsClient.addEventListener("roomJoin", this);
		sfsClient.addEventListener("userEnterRoom", this);
		sfsClient.addEventListener("userExitRoom", this);
		sfsClient.addEventListener("buddyRemove", this);
		// Read once here; after this, the list only changes when dispatch handles a buddyRemove
		// event.
		mBuddys = sfsClient.getBuddyManager().getBuddyList();
	}

	
	private void initListView() {
		mListView = (ListView) findViewById(R.id.buddylist_lv_buddy);
		mBuddyAdapter = new BuddyListAdapter(SettingActivity.this, mBuddys);
		mListView.setAdapter(mBuddyAdapter);
		mListView.setOnItemClickListener(this);
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// The long-pressed row position is used directly as an index into mBuddys,
						// so rows must appear in the same order as the list.
						AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
						int position = mi.position;
						Buddy b = mBuddys.get(position);
						if (b != null) {
							menu.setHeaderTitle("Select Item");
							// Item ids 0 and 1 are the ids that onContextItemSelected switches on.
							menu.add(0, 0, 0, "Remove");
							menu.add(0, 1, 0, "Chat ");

						}
					}

				});

	}

	private void notityListView() {
		// Hands the current list back to the adapter before notifying, so the ListView rebuilds
		// its rows from it.
		mBuddyAdapter.refreshData(mBuddys);
		mBuddyAdapter.notifyDataSetChanged();
		mBuddyAdapter.notifyDataSetInvalidated();

	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		Buddy b = mBuddys.get(position);
		switch (item.getItemId()) {

		// Only sends the request; mBuddys is not touched here. The row disappears when the server
		// answers with a buddyRemove event, which dispatch handles.
		case 0:
			if (b != null) {
				RemoveBuddyRequest request = new RemoveBuddyRequest(b.getName());
				sfsClient.send(request);
			}
			break;
		case 1:
			// Opens ChatPrivateActivity with the buddy's name under the "username" extra, the same
			// key UserListActivity.gotoPrivateMessage uses.
			Intent intent = new Intent(this, ChatPrivateActivity.class);
			Bundle bb = new Bundle();
			bb.putString("username", b.getName());
			intent.putExtras(bb);
			startActivity(intent);
			break;
		case 2:
			User user = sfsClient.getUserManager().getUserByName(b.getName());
			if(user == null){
				DialogHelper.showInfo(this, "Hint ", "The user : "+b.getName()+" doesn't be online ! ");
				return false;
			}else{
				DialogHelper.sendPrivateMsg(this, user);
			}
			break;
		}

		// The superclass result is returned for every item, including those handled above.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void enableChatUI() {
		btnInviteUser.setEnabled(true);
	}

	private void sendChatMessage() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sfsClient != null) {
			sfsClient.removeEventListener("roomJoin", this);
			sfsClient.removeEventListener("userEnterRoom", this);
			sfsClient.removeEventListener("userExitRoom", this);
			sfsClient.removeEventListener("buddyAdd", this);
			sfsClient.removeEventListener("buddyError", this);
			sfsClient.removeEventListener("buddyRemove", this);
		}
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
		// The event work touches views and the adapter, so it is posted to the UI thread instead
		// of running on the thread that called dispatch.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// roomJoin and buddyRemove are matched ignoring case; the two user events need an
				// exact match.
				if (event.getType().equalsIgnoreCase("roomJoin")) {
					Room room = (Room) event.getArguments().get("room");
					Log.d(TAG, "Room [" + room.getName() + "] joined\n");
					enableChatUI();
				} else if (event.getType().equals("userEnterRoom")) {
					User user = (User) event.getArguments().get("user");
					Log.d(TAG, "user [" + user.getName() + "] joined\n");

				} else if (event.getType().equals("userExitRoom")) {
					User user = (User) event.getArguments().get("user");
					Log.d(TAG, "user [" + user.getName() + "] exit \n");

				} else if (event.getType().equalsIgnoreCase(
						"buddyRemove")) {
					
					Log.d(TAG, "BUDDY_remove ...");
					
					// Rebuilds the whole list from the buddy manager instead of removing one
					// entry, so the view matches the manager's current list.
					List<Buddy> b = sfsClient.getBuddyManager().getBuddyList();
					mBuddys.clear();
					for(Buddy bb : b){
						mBuddys.add(bb);
					}
					notityListView();
					return;
				} 

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row only writes a log line; actions are reached through the context menu.
		try {
			Log.d(TAG, "Listview OnItemClick");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

	void sendPrivateMsg(User user){
		DialogHelper.sendPrivateMsg(this, user);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

}
