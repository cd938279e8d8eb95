/*
 * Shows the buddy list in two tabs, friends and blocked, using the shared SmartFox client from
 * BaseActivity. onCreate builds the views and registers this activity plus two logging listeners
 * for room and buddy events. It asks the server for the buddy list if the manager is not yet
 * initialised, then binds the manager's list to a BuddyListAdapter. Server events reach dispatch,
 * which moves to the UI thread, refills mBuddys from the buddy manager and refreshes the adapter.
 * A long-press menu removes, unblocks, chats with or reports a buddy, and onDestroy unregisters
 * every listener added in initSmartFox.
 */
package com.dorretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.dorretro.widget.BuddyListAdapter;
import com.dorretro.widget.DialogHelper;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class BuddyListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	protected static final String TAG = "BuddyListActivity";
	private Button btnRight, btnBack;
	private TextView tvFriends,tvBlocks;
	/**
	 * Which tab is showing: false for friends, true for blocked. It is passed to the adapter and
	 * decides whether the Remove menu item removes or unblocks.
	 */
	private boolean isBlocked = false;
	/**
	 * Tab header colours, read once in initUI. The active tab gets its own colour and the inactive
	 * one gets mSeletedColor.
	 */
	private int mFriendColor, mBlockedColor,mSeletedColor;
	

    ListView mListView;
    BuddyListAdapter mBuddyAdapter;
    List<Buddy> mBuddys;
    /**
     * Kept so onDestroy can pass these same instances to removeEventListener.
     */
    IEventListener mBuddyAddListener, mBuddyErrorListener;

    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_buddylist);
		initUI();
		initSmartFox();
		initListView();
	}
    
    private void initUI(){
    	mSeletedColor = this.getResources().getColor(R.color.a_friend_list_seleted_color);
		mFriendColor = this.getResources().getColor(R.color.a_friend_list_friends_color);
		mBlockedColor = this.getResources().getColor(R.color.a_friend_list_blocked_color);

    	tvFriends = (TextView)this.findViewById(R.id.buddylist_friends);
    	tvFriends.setText(getString(R.string.strFriends));
    	tvFriends.setOnClickListener(this);
    	// Starts on the friends tab, matching the initial false of isBlocked.
    	tvFriends.setBackgroundColor(mFriendColor);
    	
    	
    	tvBlocks = (TextView)this.findViewById(R.id.buddylist_blocks_txtTitle);
    	tvBlocks.setText(getString(R.string.blocks));
    	tvBlocks.setOnClickListener(this);
    	tvBlocks.setBackgroundColor(mSeletedColor);
    	
    	btnRight = (Button)findViewById(R.id.buddylist_button_right);
    	btnRight.setOnClickListener(this);
    	
    	btnBack = (Button)findViewById(R.id.buddylist_button_left);
    	btnBack.setOnClickListener(this);
    	
    	MyUtil.setBarMenu(this, true);
    }
    
    private void initSmartFox()
    {
    	// super.onCreate already fills sfsClient from the application, so a new client is made
    	// here only if that returned null.
    	if(sfsClient == null)
    	{
    		sfsClient = new SmartFox(false);
    	}
    	
    	// The client is static and shared across activities, so each listener added here is
    	// removed again in onDestroy; otherwise this destroyed activity would keep receiving
    	// events.
    	sfsClient.addEventListener("roomJoin", this);
    	sfsClient.addEventListener("userEnterRoom", this);
    	sfsClient.addEventListener("userExitRoom", this);

    	sfsClient.addEventListener("buddyRemove", this);
    	sfsClient.addEventListener("buddyBlock", this);
    	sfsClient.addEventListener("buddyListInit", this);
    	sfsClient.addEventListener("buddyAdd", mBuddyAddListener = new IEventListener(){
			@Override
			public void dispatch(BaseEvent evt) throws SFSException {
				Log.d(TAG, "BUDDY_ADD ...");
			}
    		
    	});
    	sfsClient.addEventListener("buddyError", mBuddyErrorListener = new IEventListener(){

			@Override
			public void dispatch(BaseEvent evt) throws SFSException {
				Log.d(TAG, "BUDDY_ERROR ...");
			}
    	});
    	
    	// Sends the buddy list init request only once per client. Until the server answers, the
    	// list taken below may be empty; the buddyListInit handler then refills it.
    	if(!sfsClient.getBuddyManager().isInited())
    	{
    		sfsClient.send(new InitBuddyListRequest());
    	}
    	mBuddys = sfsClient.getBuddyManager().getBuddyList();
    }
    
    private void initListView(){
    	mListView =  (ListView)this.findViewById(R.id.buddylist_lv_buddy);
    	mBuddyAdapter = new BuddyListAdapter(BuddyListActivity.this, mBuddys);
		mListView.setAdapter(mBuddyAdapter);
		mListView.setOnItemClickListener(this);
		// Item ids 0, 1 and 2 added here are the cases handled in onContextItemSelected.
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;
                    int position = mi.position;

                    // The menu is offered only when a buddy exists at the pressed position.
                    Buddy b = mBuddys.get(position);
                    if(b != null)
                    {
                    	menu.setHeaderTitle("Select Item");
                    	menu.add(0,0,0, "Remove");
                    	menu.add(0,1,0, "Chat ");
                    	menu.add(0,2,0, "Report");
                    }
	        }
     	});
    }
    
    private void notityListView(){
		// Hands the adapter the current tab flag and list, then sends both the changed and the
		// invalidated notifications so the ListView rebuilds its rows.
		mBuddyAdapter.setIsBlock(isBlocked);
		mBuddyAdapter.refreshData(mBuddys);
		mBuddyAdapter.notifyDataSetChanged();
		mBuddyAdapter.notifyDataSetInvalidated();
    }
    
	public boolean onContextItemSelected(MenuItem item)
	{
 		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = menuInfo.position;
        // The buddy is read through the adapter at the pressed position, and each case below uses
        // its name.
        Buddy b = (Buddy)mBuddyAdapter.getItem(position);
        switch (item.getItemId()) {
		case 0:{
			if(b != null)
            {
            	// In the blocked tab, Remove sends a block request with false, which unblocks; in
            	// the friends tab it removes the buddy. The server's answer arrives as a
            	// buddyBlock or buddyRemove event handled in dispatch.
            	if(isBlocked)
            		sfsClient.send(new BlockBuddyRequest(b.getName(), false));
            	else
            		sfsClient.send(new RemoveBuddyRequest(b.getName()));
            }
			break;
		}
		case 1: {
			Intent intent = new Intent(this, ChatPrivateActivity.class);
			Bundle bb = new Bundle();
			// The chat screen reads the buddy's name from the "username" extra.
			bb.putString("username", b.getName());
			intent.putExtras(bb);
			startActivity(intent);
			break;
		}
		case 2:
			// Opens the web content screen for the buddy's name with the "Why Report" title.
			MyUtil.gotoWebContentActivity(this,b.getName(),"Why Report");
		default:
			break;
		}
		
        return super.onContextItemSelected(item);
	}
	  
    @Override
	protected void onResume() {
		// Analytics is told first. super.onResume then registers the current activity and may
		// finish it, and the list is refreshed so changes made while paused show up.
		MobclickAgent.onResume(this);
		super.onResume();
		notityListView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu inherited from BaseActivity from showing on this
		// screen.
		return false;
	}

	private void enableChatUI() {
		// Reached only from the roomJoin event in dispatch.
		btnRight.setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		// Mirrors the registrations in initSmartFox and is skipped when there is no client.
		super.onDestroy();
		if (sfsClient != null) {
			sfsClient.removeEventListener("roomJoin", this);
			sfsClient.removeEventListener("userEnterRoom", this);
			sfsClient.removeEventListener("userExitRoom", this);

			
			sfsClient.removeEventListener("buddyAdd", mBuddyAddListener);
			sfsClient.removeEventListener("buddyError", mBuddyErrorListener);
			sfsClient.removeEventListener("buddyRemove", this);

			sfsClient.removeEventListener("buddyBlock", this);
			sfsClient.removeEventListener("buddyListInit", this);

		}
	}

	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());
			// Handling is posted to the UI thread because the branches touch views and the
			// adapter.
			BuddyListActivity.this.runOnUiThread(new Runnable() {
				@SuppressWarnings("unchecked")
				public void run() {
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
					}else if(event.getType().equalsIgnoreCase("buddyRemove"))
					{
						Buddy buddy = (Buddy) event.getArguments().get("buddy");
						Log.d(TAG, "BUDDY_remove ..." + buddy.getName());
						// Each buddy event rebuilds mBuddys in place from the manager's current
						// list. The context menu reads mBuddys directly, and notityListView hands
						// it to the adapter.
						List<Buddy> b = sfsClient.getBuddyManager().getBuddyList();
						mBuddys.clear();
						for (Buddy bb : b) {
							mBuddys.add(bb);
						}
						notityListView();
					}else if(event.getType().equalsIgnoreCase("buddyBlock"))
					{
						Buddy buddy = (Buddy) event.getArguments().get("buddy");
						Log.d(TAG, "BUDDY_BLOCK ..." + buddy.getName());
						// The local list is rebuilt from the manager, so the buddy moves between
						// the friends and blocked tabs.
						List<Buddy> b = sfsClient.getBuddyManager().getBuddyList();
						mBuddys.clear();
						for (Buddy bb : b) {
							mBuddys.add(bb);
						}
						notityListView();
					}else if(event.getType().equalsIgnoreCase("buddyListInit"))
					{
						// Answer to the InitBuddyListRequest sent in initSmartFox; it fills the
						// list that may have been empty when the adapter was created.
						List<Buddy> b = sfsClient.getBuddyManager().getBuddyList();
						mBuddys.clear();
						for (Buddy bb : b) {
							mBuddys.add(bb);
						}
						notityListView();
					}
				}
			});
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			Log.d(TAG, "Listview OnItemClick");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buddylist_button_left:
			// Both header buttons only close this screen.
			finish();
			break;
		case R.id.buddylist_button_right:
			finish();
			break;
		case R.id.buddylist_friends:
			// Switching tabs changes only the flag and the colours; the same list is handed back
			// to the adapter.
			isBlocked = false;
			tvBlocks.setBackgroundColor(mSeletedColor);
			tvFriends.setBackgroundColor(mFriendColor);
			notityListView();
			break;
		case R.id.buddylist_blocks_txtTitle:
			isBlocked = true;
			tvBlocks.setBackgroundColor(mBlockedColor);
			tvFriends.setBackgroundColor(mSeletedColor);
			notityListView();
			break;
		default:
			break;
		}
	}
	
	
	void sendPrivateMsg(User user) {
		// Builds no dialog itself and passes this activity as the context to DialogHelper.
		DialogHelper.sendPrivateMsg(this, user);
	}
}
