/*
 * Exercises the SmartFox user-info extension commands from a test screen: two buttons send
 * "userinfo.update" and "userinfo.get" extension requests, and an anonymous listener registered
 * for "extensionResponse" logs the server replies. The client is created only when none exists
 * yet, and a new one is also stored on ChatApplication.sfsClient. onCreate must build that
 * listener in initUI before initSmartFox registers it, and onDestroy unregisters it. The
 * activity's own dispatch logs "getPeople" and "result" replies after moving to the UI thread.
 */
package com.dorretro.test;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.activity.BaseActivity;
import com.dorretro.widget.IDialogHelperListener;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class TestMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
															AdapterView.OnItemClickListener, IDialogHelperListener, IEventListener {
	protected static final String TAG = "TestMainActivity";
	/**
	 * Handles extension replies; it must be assigned in initUI before initSmartFox passes it to
	 * addEventListener, or a null listener would be registered.
	 */
	IEventListener mEventListener; 

	@Override public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initSmartFox creates the client so Java networking prefers IPv4 addresses
		// when it resolves hosts.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		setContentView(R.layout.activity_test_main);

		initUI();
		initListView();
		initSmartFox();
	}

	
	private void initUI() {
		mEventListener = new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) throws SFSException {
				// The "cmd" argument picks the branch; matching ignores case, so "UserInfo.Get"
				// also reaches the get branch.
				Object obj = event.getArguments().get( "cmd" );
				final String CMD = obj.toString();
				Log.d(TAG, "SFSEvent.EXTENSION_RESPONSE profile update :  " + CMD );
		
				if (CMD.equalsIgnoreCase( "userinfo.update" )) {
					ISFSObject params = (ISFSObject) event.getArguments().get( "params" );
					// A positive "success" value counts as success; zero or a negative value is
					// logged as an error.
					int r = params.getInt( "success" );
					if (r > 0) {
						Log.d(TAG, "profile.result :success");
					} else {
						Log.d(TAG, "profile.result :error");
					}
				} else if (CMD.equalsIgnoreCase( "userinfo.get" )) {
					ISFSObject params = (ISFSObject) event.getArguments().get( "params" );
					// The reply carries a UserInfo object whose getJson text is parsed; it must
					// hold "name", "color", "adfree" and a nested "json" object, otherwise the
					// JSONException is printed and "userinfo.get :success" is still logged below.
					UserInfo up = (UserInfo) params.getClass( "userinfo" );
					if (up != null) {
						String jsonString = up.getJson();
						try {
							JSONObject j = new JSONObject( jsonString );
							Log.d(TAG, "json: name " + j.getString("name") );
							Log.d(TAG, "json: color " + j.getInt("color") );
							Log.d(TAG, "json: adfree " + j.getBoolean("adfree") );
							Log.d(TAG, "json: json " + j.getJSONObject("json") );
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d(TAG, "userinfo.get :success");
					} else {
						Log.d(TAG, "userinfo.get :error");
					}
					Log.d(TAG, "userinfo.get : " + up);
				}
				
			}
		};
		
		
		// button event
		findViewById(R.id.test_button1).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				ISFSObject params = new SFSObject();
	
				// Send request to server
				UserInfo ui = new UserInfo();
				// Fills a UserInfo from the logged-in name plus fixed test values and sends it
				// under "userinfo"; the reply comes back through the "userinfo.update" branch of
				// mEventListener.
				ui.setUserName(ChatApplication.mUserName);
				ui.setJson("test form client ");
				ui.setColorName("colorname ");
				ui.setAdfree( 0 );
				ui.setColor( 1 );
				ui.setSubscription(1);
				params.putClass( "userinfo", ui );
				sfsClient.send( new ExtensionRequest("userinfo.update",params));
				Log.d(TAG, "send userinfo.update ExtensionRequest" );
			}
		});
		
		findViewById(R.id.test_button2).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Send request to server
				sfsClient.send( new ExtensionRequest("userinfo.get",null));
				Log.d(TAG, "send userinfo.get ExtensionRequest" );
				Log.d(TAG, "sessionid :" + sfsClient.getSessionToken() );
			}
		});
		
	}
	
	private void initListView() {
		
	}
	
	private void initSmartFox() {
		// Reuses an existing client; a newly created one is also placed on
		// ChatApplication.sfsClient so the application holds the same instance.
		if (sfsClient == null) {
			sfsClient = new SmartFox(false);
			ChatApplication.sfsClient = sfsClient;
		}
		sfsClient.addEventListener("extensionResponse", mEventListener );
		Log.d(TAG, "initSmartFox()" );
	}
	
	
	@Override
	protected void onDestroy() {
		if (sfsClient != null) {
			// Unregistered before super.onDestroy so the client no longer calls this listener once
			// the activity is gone.
			sfsClient.removeEventListener("extensionResponse", mEventListener );
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public void refreshActivity(String str) {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	
	@Override
	public void dispatch(final BaseEvent event)  throws SFSException{
		Log.v("dispatch", event.getType());
	
		// Runs the handling on the UI thread; each event builds a new Runnable, so its counter i
		// starts at 0 and logs 1.
		runOnUiThread(new Runnable() {
	 		int i=0;
	 		@Override
	 		public void run() {
	 			i++;
				Log.d(TAG," running in dispatch   "+String.valueOf(i));
				
				if (event.getType().equals("extensionResponse") ) {
	 			    Object obj = event.getArguments().get( "cmd" );
	 			    String CMD = obj.toString();
	 			    if (CMD.equalsIgnoreCase( "getPeople" )) {
	 			    	Log.e("simleChat", event.toString() );
	 		 	        final SFSObject params = (SFSObject) event.getArguments().get("params");
	 		 	        final SFSDataWrapper peoplearray = params.get("people");
	  	    		    Log.e("SimpleChat"," simple chat client received EXTENSION_RESPONSE ");
	  	    		    
	   	    		    // The "people" entry wraps an SFSArray of objects each holding "name" and
	   	    		    // "id"; the loop's own i shadows the Runnable's counter.
	   	    		    SFSArray dataArray =  (SFSArray) peoplearray.getObject();
	   	    		    for (int i=0; i< dataArray.size(); i++ ) {
	   	    		    	final SFSObject person = (SFSObject) dataArray.getSFSObject(i);
	   	    		    	final SFSDataWrapper name = person.get("name");
	   	    		    	final SFSDataWrapper id = person.get("id");
	   	    		    	Log.d(TAG, "[received ID]"+ id.getObject().toString()+ " Name: " + name.getObject().toString() + "\n");
	   	    		    }
	  	    		    
	  	    		    return;
	  	    	    
	 			    } else if(CMD.equalsIgnoreCase( "result" )){
	 			    final ISFSObject result = (ISFSObject) event.getArguments().get("params");
					// Logs the integer "success" field of a "result" reply.
					final int r = result.getInt("success");
					Log.d(TAG,"[register Success:??]"+String.valueOf(r)+"\n");
	 			    } 
				}
	 		}
	 	});
	}
}
