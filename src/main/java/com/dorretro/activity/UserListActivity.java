/*
 * Lists the users in the last joined SmartFox room and offers per-user actions (add friend,
 * profile, block, chat, report) through a long-press menu. initUI creates mUsers. initSmartFox
 * registers listeners and seeds mUsers from the last joined room. initListView binds mUsers to a
 * UserListAdapter. After that, dispatch keeps mUsers in step with room join, enter and exit events
 * and refreshes the list. menuType remembers the last menu choice so a later buddyAdd event can
 * continue that action. A horizontal fling anywhere on the screen closes the activity.
 */
package com.dorretro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.util.sfsUtil;
import com.dorretro.widget.UserListAdapter;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;

public class UserListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "UserListActivity";
	private Button btnInviteUser;
	private TextView txtTitle;
	private Button btnBack;
	ListView lv;
	/**
	 * Created in initUI and given to the adapter in initListView. dispatch edits it in place, and
	 * notityListView only notifies, so the adapter must be reading this same list.
	 */
	private List<User> mUsers;

	GestureDetector mGestureDetector;

	UserListAdapter userAdapter;

	/**
	 * Id of the last context menu item chosen. It is written in onContextItemSelected and read,
	 * then reset to 0, when dispatch handles buddyAdd. For example, choosing Chat stores 3; if a
	 * buddyAdd event arrives next, dispatch opens a private chat with that buddy and sets the
	 * value back to 0.
	 */
	int menuType = 0;
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes Java networking prefer IPv4 addresses for connections opened later in this
		// process.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_userlist);
		initUI();
		// mGestureDetector must exist before any touch arrives, because dispatchTouchEvent uses it
		// for every event.
		initTouch();
		// initUI must run first because it creates mUsers, which initSmartFox fills. initListView
		// comes last so the adapter starts with the seeded list.
		initSmartFox();
		initListView();

	}

	private void initUI() {
		mUsers = new ArrayList<User>();
		txtTitle = (TextView) findViewById(R.id.userlist_txtTitle);
		txtTitle.setText(getString(R.string.str_user_list));
		btnInviteUser = (Button) findViewById(R.id.userlist_button_invite_user);
		btnInviteUser.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.userlist_button_back);
		btnBack.setOnClickListener(this);
	}

	private void initListView() {
		lv = (ListView) findViewById(R.id.userlist_listview);
		userAdapter = new UserListAdapter(this, mUsers);
		lv.setAdapter(userAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int position = mi.position;
				// The long-pressed row position indexes mUsers directly, so rows must keep the
				// list's order.
				User b = mUsers.get(position);
				if (b != null) {
					menu.setHeaderTitle(b.getName());
					// Item ids 0 to 4 are the ids matched by the switch in onContextItemSelected
					// and stored in menuType.
					menu.add(0, 0, 0, "Add Friend");
					menu.add(0, 1, 0, "View Profile");
					menu.add(0, 2, 0, "Block ");
					menu.add(0, 3, 0, "Chat ");
					menu.add(0, 4, 0, "Report ");

				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		User user = mUsers.get(position);
		String userName = user.getName();
		// Stored before the switch, so the buddyAdd event that may arrive later can tell which
		// action started it.
		menuType = item.getItemId();
		switch (item.getItemId()) {

		case 0:
			if (user != null) {
				// The request is asynchronous; the server's reply comes back through dispatch as a
				// buddyAdd event.
				AddBuddyRequest request = new AddBuddyRequest(userName);
				sfsClient.send(request);
			}
			break;
		case 1:
			MyUtil.gotoProfileActivity(this, userName);
			break;
		case 2:
			sfsUtil.blockUser(sfsClient, userName);
			break;
		case 3:
			sfsUtil.gotoPrivateChat(this, sfsClient, user);
			break;
		case 4:
			MyUtil.gotoWebContentActivity(this, userName, "Why Report");
			break;

		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Refreshes every time the screen returns to the front. Listeners stay registered until
		// onDestroy, so mUsers may have changed while another activity was shown.
		notityListView();
	}

	private void notityListView() {
		userAdapter.notifyDataSetChanged();
		userAdapter.notifyDataSetInvalidated();

	}

	private void enableChatUI() {
		btnInviteUser.setEnabled(true);
	}

	private void initSmartFox() {
		if (sfsClient == null) {
			sfsClient = new SmartFox(false);
		}
		sfsClient.addEventListener("roomJoin", this);
		sfsClient.addEventListener("userEnterRoom", this);
		sfsClient.addEventListener("userExitRoom", this);
		sfsClient.addEventListener("buddyAdd", this);
		sfsClient.addEventListener("buddyError", this);
		sfsClient.addEventListener("buddyListInit", this);
		// fill the list with the users already in the last joined room
		Room room = sfsClient.getLastJoinedRoom();
		if (room != null) {
			for (User user : room.getUserList()) {
				mUsers.add(user);

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes exactly the six listeners that initSmartFox registered.
		if (sfsClient != null) {
			sfsClient.removeEventListener("roomJoin", this);
			sfsClient.removeEventListener("userEnterRoom", this);
			sfsClient.removeEventListener("userExitRoom", this);
			sfsClient.removeEventListener("buddyAdd", this);
			sfsClient.removeEventListener("buddyError", this);
			sfsClient.removeEventListener("buddyListInit", this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (event.getType().equalsIgnoreCase("roomJoin")) {
					Room room = (Room) event.getArguments().get("room");
					// Replaces the whole list with the joined room's users. The refresh runs once
					// after each added user, so a room of five users triggers five refreshes.
					mUsers.clear();
					for (User user : room.getUserList()) {
						mUsers.add(user);
						notityListView();

					}
					Log.d(TAG, "Room [" + room.getName() + "] joined\n");
					enableChatUI();
					return;
				} else if (event.getType().equals("userEnterRoom")) {
					User user = (User) event.getArguments().get("user");
					mUsers.add(user);
					notityListView();
					Log.d(TAG, "user [" + user.getName() + "] joined\n");
				} else if (event.getType().equals("userExitRoom")) {
					User user = (User) event.getArguments().get("user");
					// Removal uses the list's equals-based lookup; if no element matches, the list
					// stays unchanged.
					mUsers.remove(user);
					Log.d(TAG, "user [" + user.getName() + "] exit \n");

					notityListView();
				} else if (event.getType().equalsIgnoreCase("buddyAdd")) {
					// The follow-up depends on menuType. A stored 3 opens a private chat with the
					// new buddy, a stored 2 runs blockUser again, and any other value only logs.
					Buddy b = (Buddy) event.getArguments().get("buddy");
					String userName = b.getName();
					if(menuType==3){
						MyUtil.gotoPrivateChatActivity(UserListActivity.this,
								b.getName());
					}else if(menuType==2){
						sfsUtil.blockUser(sfsClient, userName);
					}
					menuType=0;
					Log.d(TAG, "add buddy success:" + b.getName());

				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Starts ChatPrivateActivity for a result with request code 10 and the "username" extra;
	 * onActivityResult ignores any result.
	 */
	private void gotoPrivateMessage(User user) {
		Intent intent = new Intent(this, ChatPrivateActivity.class);
		Bundle b = new Bundle();
		b.putString("username", user.getName());
		intent.putExtras(b);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userlist_button_back:
				finish();
			break;
		}	
	}

	/**
	 * Shows a dialog with a text field. OK sends the typed text, even when empty, as a
	 * PrivateMessageRequest addressed to the user's id; Cancel only closes the dialog.
	 */
	void sendPrivateMsg(final User user) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText t = new EditText(this);

		builder.setMessage("Please enter Message :");
		builder.setView(t);
		builder.setTitle("Send " + user.getName() + " Message");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						String msg = t.getText().toString();
						sfsClient.send(new PrivateMessageRequest(msg, user
								.getId()));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog d = builder.create();
		d.show();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first. Its return value is ignored, so normal
		// dispatch to the list and buttons always follows.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void initTouch() {
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return super.onScroll(e1, e2, distanceX, distanceY);
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					// Closes the screen on a fast horizontal fling in either direction. For
					// example, a fling from x=400 to x=250 at velocityX=-300 gives a distance of
					// 150, which is over 120, and a speed of 300, which is over 200, so finish
					// runs. A move of 100 pixels closes nothing. It always returns false.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						// a horizontal fling in either direction closes the list
						if (e1.getX() - e2.getX() > 120
								&& Math.abs(velocityX) > 200) {
							finish();

						} else if (e2.getX() - e1.getX() > 120
								&& Math.abs(velocityX) > 200) {
							finish();
						}

						return false;
					}

				});
	}

}
