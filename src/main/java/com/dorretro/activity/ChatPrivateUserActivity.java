/*
 * A private one-to-one chat screen between the logged-in user and one other user of a SmartFox
 * server connection. onCreate resolves the partner from the "username" intent extra, builds the
 * views, registers this activity for client events, then restores the saved transcript from
 * ChatApplication.mMessageHistory and appends unread entries from ChatApplication.mMessages.
 * dispatch moves each server event onto the UI thread and appends matching private messages to
 * both the text transcript and the adapter's list. A horizontal fling cycles through
 * ChatApplication.mChatingUsers, saving the current transcript before loading the next partner's,
 * and onDestroy saves it again and removes every listener that initSmartFox added.
 */
package com.dorretro.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.SmileyParser;
import com.dorretro.widget.ChatListAdapter;
import com.dorretro.widget.DialogHelper;
import com.dorretro.widget.IDialogHelperListener;
import com.dorretro.widget.ResizeEventListView;
import com.zalrabex.chat.model.Message;
import com.zalrabex.util.Log;
import com.zalrabex.util.Util;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.PrivateMessageRequest;

@Deprecated
public class ChatPrivateUserActivity extends BaseActivity implements View.OnClickListener, IEventListener {

	protected static final String TAG = "ChatPrivateActivity";
	private EditText mTextMessage;
	private ScrollView mScrollChat;

	private Button mButtonSend;
	private TextView mTextChatTitle;
	private TextView mTextChat;

	private Button btnClose;
	private Button btnShowNotify;

	ImageView mImageViewAddSmiley;

	/**
	 * Backing list of mChatAdapter; only dispatch adds to it, and the context menu indexes it by
	 * list position.
	 */
	List<Message> mMessages;

	ResizeEventListView mListView;
	ChatListAdapter mChatAdapter;
	GestureDetector mGestureDetector;

	/**
	 * Current chat partner, set in onCreate and replaced by changeChatUser; the setup and event
	 * code dereferences it without a null check.
	 */
	User mToUser;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes Java networking in this process prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_chatprivate);
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				String userName = b.getString("username");
				// Looks the partner up among the users the client currently knows; null when
				// absent.
				mToUser = sfsClient.getUserManager().getUserByName(userName);
				// Returning here skips all view and listener setup, which is why onDestroy and
				// dispatchTouchEvent test for null first.
				if (mToUser == null) {
					DialogHelper.showInfo(this, "Hint ", "The user : "
							+ userName + " doesn't be online ! ");
					return;
				}
			}
		} catch (Exception e) {

		}
		initUI();
		initListView();
		initTouch();
		initSmartFox();
		// Registering the partner puts it in the list that the fling navigation cycles through.
		ChatApplication.addChatingUser(mToUser);
		if (ChatApplication.mMessageHistory.containsKey(mToUser.getName())) {
			String msg = ChatApplication.mMessageHistory.get(mToUser.getName());
			mTextChat.setText(msg);
		}
		// Runs after the saved transcript is restored, so unread messages land below the older
		// text.
		appendMsg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared flag in ChatApplication: false while this screen is resumed, set back to true
		// once it stops.
		ChatApplication.mIsHide = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChatApplication.mIsHide = true;
	}

	private void initUI() {
		// Must run before appendChatMessage, which calls SmileyParser.getInstance().
		SmileyParser.init(this);
		mTextChatTitle = (TextView) findViewById(R.id.label_chat_title);
		mTextChatTitle.setText(mToUser.getName() + "\n (Private) ");

		mTextChat = (TextView) findViewById(R.id.text_chat);
		mScrollChat = (ScrollView) findViewById(R.id.scroll_chat);
		mTextMessage = (EditText) findViewById(R.id.txt_new_message);
		mButtonSend = (Button) findViewById(R.id.button_send_message);
		btnClose = (Button) findViewById(R.id.private_button_close);
		btnClose.setOnClickListener(this);
		btnShowNotify = (Button) findViewById(R.id.private_button_notification);
		btnShowNotify.setOnClickListener(this);

		mImageViewAddSmiley = (ImageView) findViewById(R.id.chat_image_add_smiley_button);
		mImageViewAddSmiley.setOnClickListener(this);

		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendChatMessage();
			}
		});

	}

	private void initListView() {
		mMessages = new ArrayList<Message>();
		mListView = (ResizeEventListView) findViewById(R.id.chat_messages_list);
		mChatAdapter = new ChatListAdapter(this, mMessages);
		mListView.setAdapter(mChatAdapter);
		// Put into private-chat mode immediately after the adapter is attached to the list view.
		mChatAdapter.setIsPrivateChat(true);

		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// The menu position indexes mMessages directly because the adapter was
						// built on that same list; the three items use ids 0, 1 and 2 in group 0.
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						int position = info.position;
						final Message message = mMessages.get(position);
						if (message != null) {
							menu.setHeaderTitle(message.getUserName());
							menu.add(0, 0, 0, "View Profile");
							menu.add(0, 1, 0, "Chat");
							menu.add(0, 2, 0, "Block");
						}
					}

				});

	}

	private void notityListView() {
		mChatAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the partner's unread messages from the global list into the transcript. Names match
	 * case-insensitively, each entry becomes "[name]: text\n" (an unread "hi" from Bob gives
	 * "[Bob]: hi\n"), and marking it read keeps a later call from appending it twice.
	 */
	private void appendMsg() {
		List<Message> messages = ChatApplication.mMessages;
		String msg;
		for (Message m : messages) {
			if (m.getUserName().equalsIgnoreCase(mToUser.getName())
					&& !m.isRead()) {
				msg = "[" + m.getUserName() + "]: " + m.getMessage() + "\n";
				appendChatMessage(msg);
				m.setRead(true);
			}
		}
	}

	private void resetUI() {
		mTextChat.setText("");
	}

	private void appendChatMessage(CharSequence message) {
		// Smiley codes become image spans before the text is appended, and the scroll view then
		// jumps to the bottom to show the newest line.
		CharSequence msgS = SmileyParser.getInstance().addSmileySpans(message);
		mTextChat.append(msgS);

		mScrollChat.fullScroll(ScrollView.FOCUS_DOWN);

	}

	private void sendChatMessage() {
		String message = mTextMessage.getText().toString();

		// Empty input is ignored. Nothing is appended locally here; the transcript only grows when
		// dispatch receives a private message whose sender is the partner or the logged-in user.
		if (message.length() > 0) {
			sfsClient.send(new PrivateMessageRequest(message, mToUser.getId()));
			mTextMessage.setText("");
		}
	}

	/**
	 * A client is created only when none exists yet. The ten event types registered here are
	 * exactly the ones onDestroy removes, so the two lists must change together.
	 */
	private void initSmartFox() {
		if (sfsClient == null)
			sfsClient = new SmartFox(false);

		sfsClient.addEventListener(SFSEvent.CONNECTION, this);
		sfsClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
		sfsClient.addEventListener(SFSEvent.LOGIN, this);
		sfsClient.addEventListener(SFSEvent.ROOM_JOIN, this);
		sfsClient.addEventListener(SFSEvent.USER_ENTER_ROOM, this);
		sfsClient.addEventListener(SFSEvent.USER_EXIT_ROOM, this);
		sfsClient.addEventListener(SFSEvent.PRIVATE_MESSAGE, this);
		sfsClient.addEventListener(SFSEvent.MODERATOR_MESSAGE, this);
		sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		sfsClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
	}

	@Override
	protected void onDestroy() {
		// onCreate may have returned early before the user and views were set up
		if (mToUser != null && mTextChat != null) {
			// Saves the transcript under the partner's name and marks that partner's messages
			// read, so reopening the chat restores the text without repeating messages.
			String userName = mToUser.getName();
			ChatApplication.mMessageHistory.put(userName, mTextChat.getText()
					.toString());
			ChatApplication.setMessagesRead(userName);
		}
		super.onDestroy();
		// Removing the listeners stops the client from calling dispatch on a destroyed activity.
		if (sfsClient != null) {

			sfsClient.removeEventListener(SFSEvent.CONNECTION, this);
			sfsClient.removeEventListener(SFSEvent.CONNECTION_LOST, this);
			sfsClient.removeEventListener(SFSEvent.LOGIN, this);
			sfsClient.removeEventListener(SFSEvent.ROOM_JOIN, this);
			sfsClient.removeEventListener(SFSEvent.USER_ENTER_ROOM, this);
			sfsClient.removeEventListener(SFSEvent.USER_EXIT_ROOM, this);
			sfsClient.removeEventListener(SFSEvent.PRIVATE_MESSAGE, this);
			sfsClient.removeEventListener(SFSEvent.MODERATOR_MESSAGE, this);
			sfsClient.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
			sfsClient.removeEventListener(SFSEvent.LOGIN_ERROR, this);
		}
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
		// Posting through runOnUiThread keeps every view update on the UI thread, whatever thread
		// delivers the event.
		runOnUiThread(new Runnable() {

			public void run() {

				if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
					// The "success" argument is compared against Boolean true.
					if (event.getArguments().get("success").equals(true)) {
						Log.d(TAG, "SFSEvent.CONNECTION success");
					} else {
						Log.d(TAG, "SFSEvent.CONNECTION error");
					}
				} else if (event.getType().equalsIgnoreCase(
						SFSEvent.CONNECTION_LOST)) {
					Log.d(TAG, "SFSEvent.CONNECTION_LOST  ");
				} else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
					// After a successful login the client requests to join the room named here.
					sfsClient.send(new JoinRoomRequest("The Adults"));
					Log.d(TAG, "SFSEvent.LOGIN  Join The Lobby room ");
				} else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
					String mLoginError = event.getArguments().get("errorMessage")
							.toString();
					Util.ShowMsg(ChatPrivateUserActivity.this, mLoginError);
					Log.d(TAG, "SFSEvent.LOGIN_ERROR    " + mLoginError);
				} else if (event.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
					Log.d(TAG, "SFSEvent.ROOM_JOIN    ");
				} else if (event.getType().equals(SFSEvent.USER_ENTER_ROOM)) {
					Log.d(TAG, "SFSEvent.USER_ENTER_ROOM    ");
				} else if (event.getType().equals(SFSEvent.USER_EXIT_ROOM)) {
					Log.d(TAG, "SFSEvent.USER_EXIT_ROOM    ");
				} else if (event.getType().equals(SFSEvent.PRIVATE_MESSAGE)) {
					User sender = (User) event.getArguments().get("sender");
					// Only messages from the current partner or from the logged-in user are shown;
					// messages from anyone else are logged but not displayed.
					if (sender.equals(mToUser)
							|| sender.equals(ChatApplication.mLoginUser)) {
						String msg = event.getArguments().get("message")
								.toString();
						appendChatMessage("[" + sender.getName() + "]: " + msg + "\n");
						Message newMessage = new Message();
						newMessage.setMessage(msg);
						newMessage.setUserName(sender.getName());
						newMessage.setSendTime(new Date());
						// Unlike the transcript, the list entry carries the local receive time
						// rather than a time taken from the server.
						mMessages.add(newMessage);
						notityListView();
					}
					Log.d(TAG, "SFSEvent.PRIVATE_MESSAGE    ");
				}
				// Separate if chain from the one above: buddy messages are appended to the
				// transcript only and are never added to mMessages.
				if (event.getType().equalsIgnoreCase(SFSBuddyEvent.BUDDY_MESSAGE)) {
					User sender = (User) event.getArguments().get("sender");
					if (sender.equals(mToUser)
							|| sender.equals(ChatApplication.mLoginUser)) {
						String msg = event.getArguments().get("message")
								.toString();
						appendChatMessage("[" + sender.getName() + "]: " + msg + "\n");
						Log.d(TAG, "SFSBuddyEvent.BUDDY_MESSAGE： " + msg);
					}
				} else if (event.getType().equals(SFSEvent.MODERATOR_MESSAGE)) {
					Log.d(TAG, "SFSEvent.MODERATOR_MESSAGE    ");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_image_add_smiley_button:
			IDialogHelperListener myListener = new IDialogHelperListener() {
				@Override
				public void refreshActivity(String msg) {
					mTextMessage.append(msg);
				}
			};

			DialogHelper.showEmotionAlertDialog(ChatPrivateUserActivity.this,
					myListener);
			break;
		case R.id.private_button_close:
			// Clears the partner's stored messages in ChatApplication and empties the transcript;
			// the notification button has no case and falls to default.
			ChatApplication.clearMessages(mToUser.getName());
			mTextChat.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mToUser == null) {
			// onCreate returned early: the detector and the views were never set up
			return true;
		}
		// The detector and the scroll view see every event before normal dispatch, so a fling is
		// detected even when it starts over a child view.
		mGestureDetector.onTouchEvent(ev);
		mScrollChat.onTouchEvent(ev);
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

					// A horizontal swipe switches to the next or previous chatting user.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						User nextUser;
						// A fling counts as a swipe when it covers more than 120 pixels
						// horizontally at over 200 pixels per second; for example, a start x of
						// 400, an end x of 250 and a velocityX of -900 give a leftward swipe and
						// the next user.
						if ((e1.getX() - e2.getX()) > 120
								&& Math.abs(velocityX) > 200) {
							nextUser = getNextUser(mToUser);
							changeChatUser(nextUser);

						} else if ((e2.getX() - e1.getX()) > 120
								&& Math.abs(velocityX) > 200) {
							nextUser = getPrevUser(mToUser);
							changeChatUser(nextUser);
						}
						// Returning false does not mark the fling as consumed by this listener.
						return false;
					}

					// Steps forward cyclically through mChatingUsers. With [A, B, C], B gives C
					// and C wraps to A. A single-entry list or a user missing from the list yields
					// null, which changeChatUser ignores, and an empty list yields the user
					// itself.
					private User getNextUser(User user) {
						User result = null;
						if (ChatApplication.mChatingUsers.size() == 1) {
							return null;
						}
						List<User> users = ChatApplication.mChatingUsers;
						int count = users.size();

						if (count > 1) {
							for (int i = 0; i < count; i++) {
								if (user.equals(users.get(i))) {
									if (i == (count - 1)) {
										return users.get(0);
									} else {
										return users.get(i + 1);
									}
								}
							}
						} else {
							return user;
						}
						return result;
					}

					// Mirror of getNextUser stepping backward: with [A, B, C], B gives A and A
					// wraps to C.
					private User getPrevUser(User user) {
						User result = null;
						if (ChatApplication.mChatingUsers.size() == 1) {
							return null;
						}
						List<User> users = ChatApplication.mChatingUsers;
						int count = users.size();

						if (count > 1) {
							for (int i = 0; i < count; i++) {
								if (user.equals(users.get(i))) {
									if (i == 0) {
										return users.get(count - 1);
									} else {
										return users.get(i - 1);
									}
								}
							}
						} else {
							return user;
						}
						return result;
					}
				});
	}

	/**
	 * A null user leaves everything unchanged. The old partner's transcript is saved and marked
	 * read before mToUser is replaced, then the new partner's saved text and unread messages are
	 * loaded and the title updated; any exception is only logged.
	 */
	private void changeChatUser(User user) {
		if (user != null) {
			try {
				String userName = mToUser.getName();
				ChatApplication.mMessageHistory.put(userName, mTextChat.getText().toString());
				ChatApplication.setMessagesRead(userName);
				resetUI();
				mToUser = user;
				userName = mToUser.getName();
				if (ChatApplication.mMessageHistory.containsKey(userName)) {
					String msg = ChatApplication.mMessageHistory.get(userName);
					mTextChat.setText(msg);
				}
				appendMsg();
				mTextChatTitle.setText(userName + "\n (Private) ");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
}
