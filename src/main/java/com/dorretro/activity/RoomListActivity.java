/*
 * Lists the chat rooms known to the SmartFox client in an expandable list of groups, joins a room
 * when its child row is tapped, and lets the user create at most one room. onCreate must call
 * initUI, initExpandableListView and initSmartFox in that order, because initSmartFox fills the
 * adapter the list view already holds. Room events reach dispatch and are replayed on the UI
 * thread to update the adapter. A roomAdd whose name matches mCreatingRoomName is recorded in
 * ChatApplication's created-room list, which createRoom checks to enforce the one-room limit. The
 * listeners are removed again in onDestroy.
 */
package com.dorretro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.widget.DialogHelper;
import com.dorretro.widget.RoomExpandableListAdapter;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.RoomSettings;

public class RoomListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ExpandableListView lvRoom;

	private Button btnShowRoomUser;
	private Button btnAddRoom;

	private TextView txtTitle;

	/**
	 * The last group tapped; new rooms are created in this group, and group 0 is used if none was
	 * tapped.
	 */
	RoomExpandableListAdapter.RoomGroup mSelectRoomGroup;

	protected static final String TAG = "RoomListActivity";


	private RoomExpandableListAdapter mRoomAdapter;

	// the name of the room this user asked to create; only that room counts as his
	private String mCreatingRoomName;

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
		// Set before initSmartFox, so the client's later network lookups prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");

		setContentView(R.layout.activity_roomlist);

		initUI();
		initExpandableListView();
		initSmartFox();

		Handler handler = new Handler();
		MyUtil.showUpdateMsg(this, handler);
	}

	private void initUI() {
		try {

			lvRoom = (ExpandableListView) findViewById(R.id.roomlist_lv_room_list);
			txtTitle = (TextView) findViewById(R.id.roomlist_txtTitle);

			MyUtil.setOnButtonBack(this, R.id.roomlist_button_back);

			btnShowRoomUser = (Button) findViewById(R.id.roomlist_show_userlist);
			btnShowRoomUser.setOnClickListener(this);

			btnAddRoom = (Button) findViewById(R.id.roomlist_create_room);
			btnAddRoom.setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, ex.getMessage());
		}
	}

	private void initExpandableListView() {
		mRoomAdapter = new RoomExpandableListAdapter(this);

		lvRoom.setAdapter(mRoomAdapter);

		lvRoom.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.d(TAG, "GroupPosition is " + groupPosition);
				Log.d(TAG, "ChildPosition is" + childPosition);

				// Joins by room name and updates the title at once, before the server replies;
				// returning false keeps the list's default click handling.
				Room room = mRoomAdapter.getChild(groupPosition, childPosition);

				String roomName = room.getName();
				sfsClient.send(new JoinRoomRequest(roomName));

				txtTitle.setText(roomName);

				return false;
			}
		});

		lvRoom.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Remembered for createRoom; returning false keeps the default expand and
				// collapse.
				mSelectRoomGroup = mRoomAdapter
						.getGroup(groupPosition);
				txtTitle.setText("Room Group:" + mSelectRoomGroup.name);
				return false;
			}

		});

		lvRoom.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				long position = mi.packedPosition;
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(position);

			}

		});

	}


	private void enableChatUI() {

		btnAddRoom.setEnabled(true);
	}


	private void initSmartFox() {
		// Reuses the shared client if one exists, so rooms it already knows are kept.
		if (sfsClient == null)
			sfsClient = new SmartFox(false);

		sfsClient.addEventListener("roomAdd", this);
		sfsClient.addEventListener("roomRemove", this);
		sfsClient.addEventListener("roomNameChange", this);
		sfsClient.addEventListener("roomCreationError", this);

		// Seeds the adapter with the rooms the client already holds, since roomAdd only reports
		// rooms added after the listeners were registered.
		List<Room> rooms = sfsClient.getRoomList();

		for (int i = 0; i < rooms.size(); i++) {
			Room room = rooms.get(i);
			mRoomAdapter.addRoom(room);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared client outlives this screen, so the four listeners are removed so that it
		// stops sending events to a destroyed activity.
		if (sfsClient != null) {
			// Remove SFS2X listeners
			sfsClient.removeEventListener("roomAdd", this);
			sfsClient.removeEventListener("roomRemove", this);
			sfsClient.removeEventListener("roomNameChange", this);
			sfsClient.removeEventListener("roomCreationError", this);
		}
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {

		Log.v("dispatch", event.getType());

		// Handling is wrapped in runOnUiThread, so adapter and dialog changes happen on the UI
		// thread whichever thread delivers the event.
		runOnUiThread(new Runnable() {
			public void run() {

				// Room created
				if (event.getType().equalsIgnoreCase("roomAdd")) {
					Room room = (Room) event.getArguments().get("room");

					mRoomAdapter.addRoom(room);
					// An exact, case-sensitive match with the name this user asked for; rooms
					// created by other users are only listed.
					if (room.getName().equals(mCreatingRoomName))
						ChatApplication.AddCreatedRoom(room);

					Log.d(TAG, "ROOM_ADD  [" + room.getName() + "]  \n");
					// Any added room re-enables the create button.
					enableChatUI();
				}

				// Room removed
				else if (event.getType().equals("roomRemove")) {

					Room room = (Room) event.getArguments().get("room");
					mRoomAdapter.removeRoom(room);

					Log.d(TAG, "ROOM_REMOVE  [" + room.getName() + "]  \n");
				}

				// Handle room creation error
				else if (event.getType().equals("roomCreationError")) {
					String errorMessage = (String) event.getArguments().get("errorMessage");
					showMsgInfo("Sorry !",
							"Problem Creating Room " + "Try again! " + errorMessage);
					Log.d(TAG, "ROOM_CREATION_ERROR [" + errorMessage + "]   \n");
				}

				// Handle room name change
				else if (event.getType().equals("roomNameChange")) {

					Room room = (Room) event.getArguments().get("room");
					Log.d(TAG, "ROOM_NAME_CHANGE [" + room.getName() + "]   \n");
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.roomlist_show_userlist:
			Intent intent = new Intent(this, UserListActivity.class);
			startActivity(intent);

			break;

		case R.id.roomlist_button_create_room:
		case R.id.roomlist_create_room:

			createRoom();
			break;
		}
	}

	void createRoom() {
		// Once ChatApplication.mCreatedRoom holds one room, the name dialog is no longer offered.
		if (ChatApplication.mCreatedRoom.size() >= 1) {
			DialogHelper.showInfo(this, "Sorry!",
					"you can only have " + 1 + " room ");
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final EditText t = new EditText(this);

			builder.setMessage("Please enter room name :");
			builder.setView(t);
			builder.setTitle("New Room");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String rn = t.getText().toString();

					// Names up to 20 characters pass, the empty name included; a 21-character name
					// is rejected with a message.
					if (rn.length() <= 20) {
						// Duplicates are checked only against rooms this user created, ignoring
						// case, so "Lobby" and "lobby" clash.
						for (Room m : ChatApplication.mCreatedRoom) {
							if (m.getName().equalsIgnoreCase(rn)) {
								showMsgInfo("Sorry !", "You can't create same room name ! ");
								return;
							}
						}

						if (mSelectRoomGroup == null)
							mSelectRoomGroup = mRoomAdapter.getGroup(0);

						// A new room allows 30 users and goes into the selected group's name.
						RoomSettings settings = new RoomSettings(rn);
						settings.setMaxUsers(30);
						settings.setGroupId(mSelectRoomGroup.name);

						Room joined = sfsClient.getLastJoinedRoom();

						// Stored before the request is sent, so the matching roomAdd can be
						// recognised as this user's room.
						mCreatingRoomName = rn;
						// In the SmartFox API the true argument auto-joins the new room and joined
						// is the room to leave.
						sfsClient.send(new CreateRoomRequest(settings, true, joined));

						dialog.dismiss();
					} else {
						showMsgInfo("Sorry !", "Room name have max 20 char! ");
					}
				}
			});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	protected void showMsgInfo(String title, String msg) {

		DialogHelper.showInfo(this, title, msg);
	}

}
