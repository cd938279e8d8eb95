/*
 * Shows an expandable list with two groups: stored messages per user in group 0 and online buddies
 * in group 1. Both lists are read from ChatApplication on each resume and handed to
 * MessageUserListAdapter. Tapping a child row, or choosing from its long-press menu, acts on that
 * row: it can open a private chat, delete a user's messages, or send remove and block requests
 * through the shared SmartFox client. The activity subscribes to six SmartFox event types in
 * onCreate, drops them in onDestroy, and handles them on the UI thread. A horizontal fling in
 * either direction closes the screen.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.util.sfsUtil;
import com.dorretro.widget.MessageUserListAdapter;
import com.zalrabex.chat.model.Message;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class MessageUserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "MessageUserListActivity";
	ExpandableListView lvMessage;
	MessageUserListAdapter mMessageUserAdapter;
	private Button btnBack;
	private Button btnInviteUser;
	private TextView txtTitle;
	GestureDetector mGestureDetector;
	/**
	 * Holds the id of the last chosen context item times 100, so item 13 gives 1300. The buddyAdd
	 * handler reads it to pick a follow-up action and then resets it to 0.
	 */
	int menuType = 0;
	/**
	 * Filled by notityListView on each resume, so it is null until the first onResume, which
	 * Android runs after onCreate.
	 */
	private List<Message> mMessages;
	private List<Buddy> mBuddys;

	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng analytics session that onResume started.
		MobclickAgent.onPause(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes Java networking prefer IPv4 addresses; it is set before initSmartFox runs below.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_messageuserlist);
		initUI();
		initTouch();
		initSmartFox();
		initExpandableListView();
		// Expands groups 0 and 1, the message and buddy groups that the click and menu handlers
		// test by index. The adapter must expose at least two groups.
		for (int i = 0; i < 2; i++) {
			lvMessage.expandGroup(i);
		}
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.messageuserlist_txtTitle);
		txtTitle.setText(getString(R.string.str_friends_msg));
		btnInviteUser = (Button) findViewById(R.id.messageuserlist_button_invite_user);
		btnInviteUser.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.messageuserlist_button_buddylist);
		btnBack.setOnClickListener(this);
		MyUtil.setBarMenu(this, false);
	}

	private void notityListView() {
		// Both lists are fetched fresh and passed to the adapter. The context-menu handlers index
		// these same fields, so they must change together with the adapter's data.
		mMessages = ChatApplication.getUserMessageTotal();
		mBuddys = ChatApplication.getBuddysOnline();
		mMessageUserAdapter.notifyMyData(mMessages, mBuddys);
	}

	private void initExpandableListView() {
		lvMessage = (ExpandableListView) findViewById(R.id.messageuserlist_lv_message);
		mMessageUserAdapter = new MessageUserListAdapter(this);
		mMessageUserAdapter.initData();
		lvMessage.setAdapter(mMessageUserAdapter);
		mMessageUserAdapter.notifyDataSetChanged();
		lvMessage.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.d(TAG, "GroupPosition is " + groupPosition);
				Log.d(TAG, "ChildPosition is" + childPosition);
				if (groupPosition == 0) {
					// Group 0 rows come from the adapter's static list. Opening a chat from here
					// also clears the app-wide new-message flag.
					Message msg = MessageUserListAdapter.mMessages.get(childPosition);
					ChatApplication.setHaveNewMsg(false);
					gotoPrivateMessage(msg.getUserName());
				}
				if (groupPosition == 1) {
					Buddy b = MessageUserListAdapter.mBuddys.get(childPosition);
					gotoPrivateMessage(b.getName());
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		lvMessage.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				long position = mi.packedPosition;
				int groupPos = ExpandableListView.getPackedPositionGroup(position);
				int childPos = ExpandableListView.getPackedPositionChild(position);
				// A group header (child -1) gets no menu, so no item can index a list with it.
				if (childPos < 0) {
					return;
				}
				// Group 0 gets item ids 0 and 1, and any other group gets ids 11 to 15.
				// onContextItemSelected checks the group again, so each id only acts on its own
				// list.
				if (groupPos == 0) {
					menu.setHeaderTitle("Select Item");
					menu.add(0, 0, 0, "View Message");
					menu.add(0, 1, 0, "Delete Message");
				}
				else {
					Buddy buddy = mBuddys.get(childPos);
					if (buddy != null) {
						menu.setHeaderTitle(buddy.getName());
					}
					menu.add(0, 11, 0, "Remove");
					menu.add(0, 12, 0, "View Profile");
					menu.add(0, 13, 0, "Block ");
					menu.add(0, 14, 0, "Chat ");
					menu.add(0, 15, 0, "Report");
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		long position = menuInfo.packedPosition;
		int groupPos = ExpandableListView.getPackedPositionGroup(position);
		int childPos = ExpandableListView.getPackedPositionChild(position);
		Message msg = null;
		Buddy buddy = null;
		// Set before the switch, so a buddyAdd event arriving later can tell which menu item came
		// before it.
		menuType = (item.getItemId())*100;
		switch (item.getItemId()) {
		case 0:
			if (groupPos == 0) {
				msg = mMessages.get(childPos);
				MyUtil.gotoPrivateChatActivity(MessageUserListActivity.this, msg.getUserName());
			}
			break;

		case 1:
			if (groupPos == 0) {
				msg = mMessages.get(childPos);
				// Removes the row locally first, then drops that user's stored messages in
				// ChatApplication, then redraws the list.
				mMessages.remove(childPos);
				ChatApplication.clearMessages(msg.getUserName());
				mMessageUserAdapter.notifyDataSetChanged();
			}
			break;

		case 11:
			if (groupPos == 1) {
				 buddy = mBuddys.get(childPos);
				sfsClient.send(new RemoveBuddyRequest(buddy.getName()));
			}
			break;

		case 12:
			if (groupPos == 1) {
				 buddy = mBuddys.get(childPos);
				 MyUtil.gotoProfileActivity(this, buddy.getName());
			}
			break;
		case 13:
			if (groupPos == 1) {
				buddy = mBuddys.get(childPos);
				sfsClient.send(new BlockBuddyRequest(buddy.getName(), true));
			}
			break;
		case 14:
			if (groupPos == 1) {
				 buddy = mBuddys.get(childPos);
				MyUtil.gotoPrivateChatActivity(MessageUserListActivity.this, buddy.getName());
			}
			break;
		case 15:
			if (groupPos == 1) {
				buddy = mBuddys.get(childPos);
				MyUtil.gotoWebContentActivity(this, buddy.getName(),"Why Report");
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Refreshing after super.onResume lets the list show messages that arrived while another
		// screen was on top.
		notityListView();
	}

	/**
	 * Enables room controls as soon as we join a room
	 */
	private void enableChatUI() {
		btnInviteUser.setEnabled(true);
	}

	/**
	 * Initialize SmartFoxServer Object
	 */
	private void initSmartFox() {

		// sfsClient is inherited from BaseActivity and is taken from ChatApplication only when it
		// is still null.
		if (sfsClient == null) {
			sfsClient = ChatApplication.getSmartFox();
		}
		/**
		 * Set Event Listener to handle SmartFoxServer Events
		 */
		sfsClient.addEventListener("roomJoin", this);
		// Each listener added here means dispatch receives that event type.
		sfsClient.addEventListener("userEnterRoom", this);
		sfsClient.addEventListener("userExitRoom", this);
		sfsClient.addEventListener("buddyAdd", this);
		sfsClient.addEventListener("buddyError", this);
		sfsClient.addEventListener("buddyListInit", this);

		/**
		 * Check to see if the buddyList is inited (in case Client was started
		 * before buddyList init, it can catch the event) init buddyList if not
		 * inited.
		 */
		if (!sfsClient.getBuddyManager().isInited()) {
			sfsClient.send(new InitBuddyListRequest());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same six listeners that initSmartFox added. The two lists must stay in step,
		// or the client keeps calling this activity after it is destroyed.
		if (sfsClient != null) {
			sfsClient.removeEventListener("roomJoin", this);
			sfsClient.removeEventListener("userEnterRoom", this);
			sfsClient.removeEventListener("userExitRoom", this);
			sfsClient.removeEventListener("buddyAdd", this);
			sfsClient.removeEventListener("buddyError", this);
			sfsClient.removeEventListener("buddyListInit", this);
		}
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
		// The handling touches views and starts activities, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (event.getType().equalsIgnoreCase("roomJoin")) {
					Room room = (Room) event.getArguments().get("room");
					Log.d(TAG, "Room [" + room.getName() + "] joined\n");
					enableChatUI();
				}
				else if (event.getType().equals("userEnterRoom")) {

				}
				else if (event.getType().equals("userExitRoom")) {
				}
				else if (event.getType().equalsIgnoreCase("buddyAdd")) {
					Buddy b = (Buddy) event.getArguments().get("buddy");
					String userName=b.getName();
					// A menuType of 300 opens a chat with the new buddy, and 200 blocks them; any
					// other value only logs.
					if(menuType==300){
						MyUtil.gotoPrivateChatActivity(MessageUserListActivity.this, b.getName());
					}
					else if(menuType==200){
						sfsUtil.blockUser(sfsClient, userName);
					}
					// Reset so that a later buddyAdd does not repeat the chat or block action.
					menuType=0;
					Log.d(TAG, "add buddy success:" + b.getName());
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Starts ChatPrivateActivity with the name under the key "username" and request code 10. A
	 * null name only logs and opens nothing.
	 */
	private void gotoPrivateMessage(String user) {
		if (user == null) {
			Log.d(TAG, "No User Name");
			return;
		}
		else {
			Intent intent = new Intent(MessageUserListActivity.this, ChatPrivateActivity.class);
			Bundle b = new Bundle();
			b.putString("username", user);
			intent.putExtras(b);
			startActivityForResult(intent, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messageuserlist_button_invite_user:
			// Despite the button's id, this clears every stored message, both the local list and
			// ChatApplication's copy.
			mMessages.clear();
			ChatApplication.clearMessages();
			mMessageUserAdapter.notifyDataSetChanged();
			break;
		case R.id.messageuserlist_button_buddylist:
			finish();
			break;
		default:
			break;
		}
	}

	void sendPrivateMsg(final User user) {
		// Builds a dialog with a text field. OK sends the typed text as a private message; Cancel
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText t = new EditText(this);
		builder.setMessage("Please enter Message :");
		builder.setView(t);
		builder.setTitle("Send " + user.getName() + " Message");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String msg = t.getText().toString();
				// Sends the text as typed, which may be empty, addressed by the user's numeric id.
				sfsClient.send(new PrivateMessageRequest(msg, user.getId()));
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first. Its result is ignored, so the list and
		// buttons still receive the same events.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void initTouch() {
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			};

			@Override
			public void onShowPress(MotionEvent e) {
			};

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			};

			@Override
			public void onLongPress(MotionEvent e) {
			};

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Needs more than 120 pixels of horizontal travel and more than 200 pixels per
				// second. For example, start x 400, end x 250 and velocity -500 pass the left test
				// (150 > 120, 500 > 200) and close the screen.
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					// 向左滑
					finish();
				}
				else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					// 向右滑
					finish();
				}

				// Returning false reports the fling as not consumed.
				return false;
			};
		});
	}
}
