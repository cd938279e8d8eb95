/*
 * Runs a one-to-one chat screen with a single buddy over a SmartFox client. onCreate looks up the
 * buddy named by the intent's "username" extra, loads its stored history plus any unread queued
 * messages, builds the views and registers this activity for connection, room, private and buddy
 * events. dispatch moves each event onto the UI thread, where messages from the current buddy, or
 * from the logged-in user, are appended to mMessages and pushed to the list adapter. Horizontal
 * flings move to the previous or next entry in ChatApplication.mChatingBuddys, saving the old
 * history first. onDestroy saves the history and removes every listener that initSmartFox added.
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
import android.widget.Toast;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.SmileyParser;
import com.dorretro.widget.ChatListAdapter;
import com.dorretro.widget.DialogHelper;
import com.dorretro.widget.IDialogHelperListener;
import com.dorretro.widget.ResizeEventListView;
import com.google.ads.AdView;
import com.zalrabex.chat.model.Message;
import com.zalrabex.util.Log;
import com.zalrabex.util.Util;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;

/**
 * Serves as the click handler for its buttons and as the SmartFox event listener; mToBuddy and
 * mMessages together form the current conversation and are always replaced as a pair in
 * changeChatBuddy.
 */
public class ChatPrivateActivity extends BaseActivity implements View.OnClickListener,
		IEventListener {

	protected static final String TAG = "ChatPrivateActivity";

	private TextView mTextChatTitle;

	private ScrollView mScrollChat;
	private TextView mTextChat;

	ResizeEventListView mListView;
	ChatListAdapter mChatAdapter; 
	
	private Button mButtonSend;
	private EditText mTextMessage;
	ImageView mImageViewAddSmiley;

	

	private Button btnClose;
	private Button btnShowNotify;

	GestureDetector mGestureDetector;

	

	/**
	 * Conversation shown in the list, loaded with ChatApplication.getHistoryMessage and written
	 * back with saveHistoryMessage when the buddy changes or the activity is destroyed.
	 */
	List<Message> mMessages;
	

	/**
	 * Current conversation partner; it stays null when the buddy manager has no buddy with the
	 * requested name.
	 */
	Buddy mToBuddy;
	
	
	
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_chatprivate);
		


		try {
			// Extract passed parameters
			Bundle extras = getIntent().getExtras();
			if ((extras != null)) {
				String strToBuddy = extras.getString("username");
				
				// History is loaded first and appendMsg adds unread queued messages afterwards, so
				// unread ones follow the stored history.
				mMessages = ChatApplication.getHistoryMessage(strToBuddy);
				
				mToBuddy = sfsClient.getBuddyManager().getBuddyByName(strToBuddy);

				appendMsg(strToBuddy);
				
				// For an unknown name, a dialog is shown and onCreate returns before initUI, so no
				// views are bound, no SmartFox listeners are added and nothing joins the chatting
				// list; dispatchTouchEvent then consumes every touch.
				if (mToBuddy == null){
					DialogHelper.showInfo(ChatPrivateActivity.this, "Hint ", "The user : " + strToBuddy + " doesn't be online or not in your friends list! ");
					isTheChattingUserOnline = false;
					return ;
				}
				else{
					isTheChattingUserOnline  = mToBuddy.isOnline();
				}
				
			}
			initUI();
			initListView();
			initTouch();
			initSmartFox();
			
			// Adds the buddy to the app-wide list that the fling navigation walks, then marks it
			// as the one being viewed.
			ChatApplication.addChatingBuddy(mToBuddy);
			
			ChatApplication.setChatingBuddyNow(mToBuddy);
			
		} catch (Exception ex) {
			// Any exception during setup is only logged, and the activity stays open in whatever
			// state it had reached.
			Log.d(TAG, ex.getMessage());

		}

	}

	AdView adView;
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// mIsHide is cleared here and set again in onStop, so the app-wide flag follows whether
		// this screen is visible.
		ChatApplication.mIsHide = false;
		if (mToBuddy != null) {
			ChatApplication.setChatingBuddyNow(mToBuddy);
		}
		MyUtil.showAd(this, adView);
	}

	@Override
	protected void onStop()  {
		super.onStop();
		
		ChatApplication.mIsHide = true;
	}

	private void initUI() {
		SmileyParser.init(this);

		// UI reference
		mTextChatTitle = (TextView) findViewById(R.id.label_chat_title);
		// The title is the buddy name with "(Private)" on a second line; changeChatBuddy rewrites
		// it in the same format.
		mTextChatTitle.setText(mToBuddy.getName() + "\n (Private) ");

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

		adView = (AdView) findViewById(R.id.adview);
		MyUtil.showAd(this, adView);
	}
	
	private void initListView() {
		mListView = (ResizeEventListView) findViewById(R.id.chat_messages_list);
		mChatAdapter = new ChatListAdapter(this, mMessages);
		mListView.setAdapter(mChatAdapter );
		mChatAdapter.setIsPrivateChat(true);
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The row position indexes mMessages directly, which relies on the adapter rows
				// matching that list one to one.
				int position = mi.position;
				Message message = mMessages.get(position);
				
				
				
				
			}
		});

	}
	
	/**
	 * Hands the current mMessages to the adapter; it is called after each appended message and
	 * after changeChatBuddy replaces the list.
	 */
	private void notityListView(){
		mChatAdapter.updateData(mMessages);
	}
	

	

	/**
	 *  whether the chatting buddy is online
	 */
	boolean isTheChattingUserOnline = true;
	/**
	 * Walks the shared ChatApplication.mMessages queue and copies each unread entry whose user
	 * name matches case-insensitively into mMessages, setting its read flag so a later call skips
	 * it. Example: with unread entries from "Bob" and "alice", appendMsg("bob") adds only Bob's
	 * entry; the queue keeps it, now marked read.
	 */
	private void appendMsg(String username) {
		List<Message> messages = ChatApplication.mMessages;
		
		for (Message m : messages){
			
			if (m.getUserName().equalsIgnoreCase(username) && ! m.isRead()){
				
				mMessages.add(m);
				m.setRead(true);
				
			}
		}
		
	}
	/**
	 * Clears only the plain chat text view; the list is refreshed separately through
	 * notityListView.
	 */
	private void resetUI(){
		
		mTextChat.setText("");
		
	}
	/**
	 * Checks run in order: blocked buddy (dialog), offline buddy (toast), text over 120 characters
	 * (hint), empty text (ignored). Only then is a BuddyMessageRequest sent and the field cleared.
	 * Nothing is added to mMessages here; a sent message reaches the list only through a
	 * BUDDY_MESSAGE event with isItMe set.
	 */
	private void sendChatMessage() {

		
		if (isBlocked(mToBuddy)){
			return ;
		}
		
		// isTheChattingUserOnline comes from Buddy.isOnline in onCreate and in changeChatBuddy.
		if (! isTheChattingUserOnline){
			Toast.makeText(ChatPrivateActivity.this, "The User is not online!", Toast.LENGTH_LONG).show();
			
		}else{
			String message = mTextMessage.getText().toString();
			// Example: 121 characters shows the hint and leaves the text in place for editing;
			// exactly 120 characters is sent.
			if (message.length() > 120) {
				Toast.makeText(this, R.string.msg_length_hint, Toast.LENGTH_LONG).show();
				
			} else {
				if (message.length() > 0) {
					sfsClient.send(new BuddyMessageRequest(message, mToBuddy));

					mTextMessage.setText("");
				}
			}
		}

	}


	
	/**
	 * Shows the blocked dialog when the flag is set and returns the buddy's blocked flag.
	 */
	private boolean isBlocked(Buddy buddy) {
		
		boolean is = buddy.isBlocked();
		if (is){
			DialogHelper.showInfo(ChatPrivateActivity.this, "the user is blocked", "You can't send message !");
		}
		
		return buddy.isBlocked();
	}
	/**
	 * A client is created only if sfsClient is still null. This activity then subscribes to twelve
	 * event types, and onDestroy removes the same twelve, so both lists must be changed together.
	 */
	private void initSmartFox() {
		
		if (sfsClient == null) {
			sfsClient = new SmartFox(false);
		}

		// Listen for SmartFox Events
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

		sfsClient.addEventListener(SFSBuddyEvent.BUDDY_MESSAGE, this);
		sfsClient.addEventListener(SFSBuddyEvent.BUDDY_ERROR, this);

	}

	@Override
	protected void onDestroy() {
		
		if (adView != null){
			adView.destroy();
		}
		
		if (mToBuddy != null){
			String username = mToBuddy.getName();
			
			// Saved under the buddy's name, the key that getHistoryMessage reads from when this
			// buddy is opened again.
			ChatApplication.saveHistoryMessage(username, mMessages);
			
		}
		
		// Called even when mToBuddy is null.
		ChatApplication.clearChatingBuddyNow(mToBuddy);
		// Stop listening for SmartFox Events
		if(sfsClient != null){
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

			sfsClient.removeEventListener(SFSBuddyEvent.BUDDY_MESSAGE, this);
			sfsClient.removeEventListener(SFSBuddyEvent.BUDDY_ERROR, this);
			
		}
		

		super.onDestroy();
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {

		Log.v("dispatch", event.getType());

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String mLoginError;
				// The first if/else chain covers the SFSEvent types. A separate chain below tests
				// BUDDY_MESSAGE and MODERATOR_MESSAGE, and it is evaluated for every event as
				// well.
				if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {

					// The "success" argument is compared with Boolean true; either outcome is only
					// logged.
					if (event.getArguments().get("success").equals(true)) {
						Log.d(TAG, "SFSEvent.CONNECTION success");
					} else {
						Log.d(TAG, "SFSEvent.CONNECTION error");
					}

				} else if (event.getType().equalsIgnoreCase(
						SFSEvent.CONNECTION_LOST)) {

					Log.d(TAG, "SFSEvent.CONNECTION_LOST  ");

				} else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {

					// Join the lobby room

					sfsClient.send(new JoinRoomRequest("The Adults"));
					// A LOGIN event has just sent a JoinRoomRequest for a fixed room name; this
					// line only logs it.
					Log.d(TAG, "SFSEvent.LOGIN  Join The Lobby room ");

				} else if (event.getType()
						.equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
					// The server's "errorMessage" argument is shown to the user and logged.
					mLoginError = event.getArguments().get("errorMessage")
							.toString();
					Util.ShowMsg(ChatPrivateActivity.this, mLoginError);

					Log.d(TAG, "SFSEvent.LOGIN_ERROR    " + mLoginError);

				} else if (event.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
					
					Log.d(TAG, "SFSEvent.ROOM_JOIN    ");

				} else if (event.getType().equals(SFSEvent.USER_ENTER_ROOM)) {

					Log.d(TAG, "SFSEvent.USER_ENTER_ROOM    ");

				} else if (event.getType().equals(SFSEvent.USER_EXIT_ROOM)) {

					Log.d(TAG, "SFSEvent.USER_EXIT_ROOM    ");
				} else if (event.getType().equals(SFSEvent.PRIVATE_MESSAGE)) {

					User sender = (User) event.getArguments().get("sender");
					
					// Only private messages whose sender has the current buddy's name, or that
					// equal the logged-in user, are appended; all others are ignored on this
					// screen.
					if (sender.getName().equals(mToBuddy.getName())
							|| sender.equals(ChatApplication.mLoginUser)) {
						String msg = event.getArguments()
								.get("message").toString();
						
						Message newMessage = new Message();
						newMessage.setMessage(msg);
						newMessage.setUserName(sender.getName());
						newMessage.setSendTime(new Date());
						
						mMessages.add(newMessage);
					
						notityListView();
					}
					Log.d(TAG, "SFSEvent.PRIVATE_MESSAGE    ");

				}

				if (event.getType()
						.equalsIgnoreCase(SFSBuddyEvent.BUDDY_MESSAGE)) {

					// isItMe marks the echo of a message this user sent, so the sender name is
					// taken from ChatApplication.mLoginUser.
					boolean isItMe = (Boolean) event.getArguments()
							.get("isItMe");

					Buddy sender = (Buddy) event.getArguments().get("buddy");

					String msg = event.getArguments().get("message").toString();
					String senderName = "";
					if (isItMe) {
						senderName = ChatApplication.mLoginUser.getName();

					} else {

						if (sender != null) {
							senderName = sender.getName();
							
							// Messages from blocked buddies are always dropped. Those from
							// temporary buddies are dropped only when the "cupid.chat.friends"
							// preference is true (default false). The return leaves run(), so
							// nothing below is processed for that event.
							boolean whocanchatwithme = PreferenceUtil.getBoolean("cupid.chat.friends", false);
							if (sender.isBlocked() || (sender.isTemp() && whocanchatwithme)) {
								// skip blocked and temp user's msg
								Log.d(TAG, "ignore block buddy msg ：" + "SFSBuddyEvent.BUDDY_MESSAGE： "
										+ msg);
								
								return;
							}
							
						}

					}

					
					// A message from the logged-in user passes whichever buddy it was sent to,
					// because isItMe alone satisfies the test; a message from any other buddy is
					// shown only when that buddy equals mToBuddy.
					if(isItMe || (sender != null && sender.equals(mToBuddy)))  {
						
						Message newMessage = new Message();
						newMessage.setMessage(msg);
						newMessage.setUserName(senderName);
						newMessage.setSendTime(new Date());
						
						mMessages.add(newMessage);
					
						notityListView();
						
						Log.d(TAG, "SFSBuddyEvent.BUDDY_MESSAGE： " + msg);
					}

					
				}
				
				 else if (event.getType()
						.equals(SFSEvent.MODERATOR_MESSAGE)) {

					// Moderator messages are only logged with the sender's name.
					final User sender = (User) event.getArguments().get(
							"sender");
					final String msg = event.getArguments().get("message")
							.toString();

					

					Log.d(TAG, "SFSBuddyEvent.MODERATOR_MESSAGE  [" + sender.getName() + "]: "
							+ msg);
				} 

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.chat_image_add_smiley_button:
			
			// The emotion dialog calls refreshActivity with the chosen text, which is appended at
			// the end of the input field.
			IDialogHelperListener myListener = new IDialogHelperListener() {
				
				@Override
				public void refreshActivity(String str) {
					mTextMessage.append(str);
					
					
				}
			};
			

			DialogHelper.showEmotionAlertDialog(ChatPrivateActivity.this, myListener);
			
			break;
						
		case R.id.private_button_close:
			
			// Clears the stored messages in ChatApplication and the local list, so the list view
			// empties and a later save writes an empty history.
			ChatApplication.clearMessages(mToBuddy.getName());
			mMessages.clear();
			mChatAdapter.notifyDataSetChanged();
			mTextChat.setText("");
			
			break;

		case R.id.private_button_notification:
			
			// Opens the message user list screen.
			MyUtil.gotoMessageUserListActivity(this);


			break;
		}
		
		
	}
	
	/**
	 * The gesture detector sees every touch first, so a fling anywhere on the screen can switch
	 * buddies; the scroll view then gets the event before normal dispatch. With no buddy,
	 * mGestureDetector was never created, and touches are consumed.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mToBuddy == null) {
			return true;
		}
		
		
		mGestureDetector.onTouchEvent(ev);
		
		mScrollChat.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}
	public void initTouch() {
		if (mToBuddy == null) {
			return;
		}

		// Gesture detection
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						Buddy toBuddy ;
						// A fling counts when the horizontal travel exceeds 120 pixels and the
						// horizontal speed exceeds 200 pixels per second. Example: from x=400 to
						// x=250 at 300 px/s gives 150 leftward travel, so the next buddy is
						// chosen.
						if (e1.getX() - e2.getX() > 120
								&& Math.abs(velocityX) > 200) {

							toBuddy = getNextBuddy(mToBuddy);
							
							changeChatBuddy(toBuddy);
						
							// Right to left swipe action
						} else if (e2.getX() - e1.getX() > 120
								&& Math.abs(velocityX) > 200) {

							toBuddy = getPrevBuddy(mToBuddy);
							
							changeChatBuddy(toBuddy);
							
							// Left to right swipe action
						}
						// Returning false leaves the fling unconsumed by this listener.
						return false;
					}
					
					
					// With one entry, null is returned and changeChatBuddy does nothing. Otherwise
					// the buddy is found with equals and the following entry is returned, wrapping
					// from last to first. Example: [A, B, C] with C gives A. A buddy not in the
					// list gives null, and an empty list gives the buddy itself.
					private Buddy getNextBuddy(Buddy buddy){
						Buddy myBuddy = null;
						if (ChatApplication.mChatingBuddys.size() == 1){
							return null ;
						}
						List<Buddy> buddyList = ChatApplication.mChatingBuddys;
						int count = buddyList.size();
						
						if (count > 1){
							
							for (int i = 0 ; i < count ; i ++ ){
								if (buddy.equals(buddyList.get(i))){
									
									if (i == count - 1){
										myBuddy = buddyList.get(0);
									}
									else{
										myBuddy = buddyList.get(i + 1);
									}
									break;
								}
							}
						}else{
							myBuddy = buddy;
						}
						return myBuddy;
					}
					// Mirrors getNextBuddy but steps backwards, wrapping from first to last.
					// Example: [A, B, C] with A gives C. A single entry or a missing buddy yields
					// null.
					private Buddy getPrevBuddy(Buddy buddy){
						Buddy myBuddy = null;
						
						if (ChatApplication.mChatingBuddys.size() == 1){
							
						}else{
							List<Buddy> buddyList = ChatApplication.mChatingBuddys;
							int count = buddyList.size();
	
							if (count > 1){
	
								for (int i = 0 ; i < count ; i ++ ){
									
									if (buddy.equals(buddyList.get(i))){
										
										if (i == 0){
											myBuddy = buddyList.get(count - 1);
										}
										else{
											myBuddy = buddyList.get(i - 1);
										}
										break;
									}
								}
							}else{
								myBuddy = buddy;
							}
						}
						return myBuddy;
					}

				});

	}

	/**
	 * A null buddy is a no-op. The old history is saved under the old name before mMessages is
	 * replaced. The new buddy is then marked as viewed, its history and unread messages are
	 * loaded, and the adapter, title and online flag are refreshed.
	 */
	private void changeChatBuddy(Buddy buddy){
		
		if (buddy != null){
			
			String username = mToBuddy.getName();
			
			ChatApplication.saveHistoryMessage(username, mMessages);
			
			resetUI();
			
			mToBuddy = buddy;
			
			username = mToBuddy.getName();
			
			ChatApplication.setChatingBuddyNow(mToBuddy);
			
			mMessages = ChatApplication.getHistoryMessage(username);
			
			appendMsg(username);
			
			notityListView();
			
			mTextChatTitle.setText(username + "\n (Private) ");

			isTheChattingUserOnline  = mToBuddy.isOnline();
			
		}
		
	}

	
}
