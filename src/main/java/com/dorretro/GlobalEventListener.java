/*
 * Receives client events through dispatch and handles each one on a new worker thread, so dispatch
 * itself returns right away. Each worker prepares a Looper, picks a branch by the event type
 * string, and either only logs or writes results into ChatApplication's static state (private and
 * buddy messages, user profile, user info) and the IABConfig purchase flags. Extension responses
 * are split further by their cmd value. Every event gets its own thread, so two events may be
 * handled in any order and may touch ChatApplication and IABConfig at the same time.
 */
package com.dorretro;

import android.os.Looper;

import com.dorretro.iab.IABConfig;
import com.dorretro.util.MyUtil;
import com.dorretro.widget.DialogHelper;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;

/**
 * Holds no instance state; all effects go through static members of ChatApplication and IABConfig,
 * so one instance behaves like any other.
 */
public class GlobalEventListener implements IEventListener {
	protected static final String TAG = "MyGlobalEventListener ";

	@Override
	public void dispatch(final BaseEvent evt) throws SFSException {
		Log.v(TAG, " dispatch " + evt.getType());
		
		new Thread( new Runnable() {

			@Override
			public void run() {
				// Gives this new thread a message queue, so code called below that needs a Looper
				// on the current thread can run; each thread is fresh, so prepare is called
				// exactly once per thread.
				Looper.prepare();
		        // Someone messaged me privately
				if (evt.getType().equalsIgnoreCase("privateMessage"))
				{
					// The sender and message arguments are read without null checks, so a
					// privateMessage event missing either one throws here and ends this worker
					// thread.
					User sender = (User) evt.getArguments().get("sender");
					String msg = evt.getArguments().get("message").toString();
					Log.d(TAG, "SFSEvent.PRIVATE_MESSAGE  ["+ sender.getName() + "]: " + msg);
					
					// Stores the message first and then records the sender as someone being
					// chatted with, both through ChatApplication.
					ChatApplication.addPrivateMsg(sender,msg);
					
					ChatApplication.addChatingUser(sender);
				}
               
				// User Variables have been update
				if (evt.getType().equalsIgnoreCase("userVariablesUpdate"))
				{
					// privateMessage is tested by its own if, and the else-if chain starts here;
					// the type strings differ, so at most one branch acts on any event.
					ChatApplication.setUserProfile();                
				}
               
				// A Disconnection occurred or failed
				else if (evt.getType().equals("logout"))
				{
					Log.d(TAG, "User have logout the zone!");
					
				}  
				else if (evt.getType().equals("connectionLost"))
				{
					String reason = (String) evt.getArguments().get("reason");
					Log.d(TAG, "A disconnection occurred :" + reason );
	                	
					// The reason values idle, kick and ban get their own log lines; any other
					// value that is not manual falls into the unknown-reason message.
					if (!reason.equals("manual"))
					{
						if (reason.equals("idle"))
							Log.d(TAG, "A disconnection occurred due to inactivity" );
						else if (reason.equals("kick"))
							Log.d(TAG, "You have been kicked by the moderator" );
						else if (reason.equals("ban"))
							Log.d(TAG, "You have been banned by the moderator" );
						else
							Log.d(TAG, "A disconnection occurred due to unknown reason; please check the server log" );
					}
					else
					{ 
						Log.d(TAG, "A disconnection occurred :Manual ");
	                    
					}
				} // BUDDY EVENTS
				else if (evt.getType().equalsIgnoreCase("buddyMessage"))
				{
					// isItMe is unboxed straight from the arguments, so a missing value throws a
					// NullPointerException before the sender check.
					boolean isItMe = (Boolean) evt.getArguments().get("isItMe");
					Buddy sender = (Buddy) evt.getArguments().get("buddy");
					
					// Skips buddy messages this user sent, so only incoming messages are stored
					// and added to the chatting list.
					if (sender != null && !isItMe)
					{
						String msg = evt.getArguments().get("message").toString();
						Log.d(TAG, "SFSBuddyEvent.BUDDY_MESSAGE  ["+ sender.getName() + "]: " + msg);
						ChatApplication.addPrivateMsg(sender,msg);
						ChatApplication.addChatingBuddy(sender);
					}
				}                    
				else if (evt.getType().equalsIgnoreCase("roomJoin"))
				{
					Log.d(TAG, "SFSEvent.ROOM_JOIN    ");
					
				}                    
				else if (evt.getType().equals("userEnterRoom"))
				{              
					Log.d(TAG, "SFSEvent.USER_ENTER_ROOM    ");
				}
				else if (evt.getType().equals("userExitRoom"))
				{
					Log.d(TAG, "SFSEvent.USER_EXIT_ROOM    ");
					
				}
				// A buddy has been added to our list
				else if (evt.getType().equals("buddyAdd"))
				{
					Log.d(TAG, "SFSBuddyEvent.BUDDY_ADD    ");
					
				}
				else if (evt.getType().equals("buddyBlock"))
				{
					Buddy buddy = (Buddy) evt.getArguments().get("buddy");
					boolean isBlocked = buddy.isBlocked();
					String msg = "Buddy " + buddy.getName() + " is now " + (isBlocked  ? "blocked" : "unblocked");
					Log.d(TAG, "SFSBuddyEvent.BUDDY_BLOCK :  " + msg);
				}
				else if (evt.getType().equals("buddyRemove"))
				{
					Log.d(TAG, "SFSBuddyEvent.BUDDY_REMOVE    ");
					
				}
				else if (evt.getType().equals("buddyError"))
				{
					String msg = (String)evt.getArguments().get("errorMessage");
					Log.d(TAG, "SFSBuddyEvent.BUDDY_ERROR :  " + msg);
				} 
				// A buddy's online state has changed
				else if (evt.getType().equals("buddyOnlineStateChange"))
				{
					Log.d(TAG, "SFSBuddyEvent.BUDDY_ONLINE_STATE_UPDATE    ");
					
					// For my own change the state is read from the buddy manager rather than from
					// the event, while a buddy's change is read from the Buddy object the event
					// carries.
					boolean isItMe = (Boolean) evt.getArguments().get("isItMe"); 
			        if (isItMe)
			        {
			        	String msg = "I'm now" + (ChatApplication.sfsClient.getBuddyManager().getMyOnlineState() ? "online" : "offline");
			        	Log.d(TAG, msg);
	                   
			        }
			        else
			        {
			        	Buddy b = (Buddy)evt.getArguments().get("buddy");
			        	String msg = "My buddy " + b.getName() + " is now" + (b.isOnline() ? "online" : "offline"); 
			        	Log.d(TAG, msg);
			        }
				}               
				else if (evt.getType().equals("publicMessage"))
				{
					Log.d(TAG, "SFSEvent.PUBLIC_MESSAGE    ");
				}
				else if (evt.getType().equals("moderatorMessage"))
				{
					User sender = (User) evt.getArguments().get("sender");
					String msg = evt.getArguments().get("message").toString();
					Log.d(TAG, "SFSBuddyEvent.MODERATOR_MESSAGE  ["+ sender.getName() + "]: " + msg);
				}
				else if (evt.getType().equals("buddyVariablesUpdate"))
				{	
					boolean isItMe = (Boolean) evt.getArguments().get("isItMe"); 
			        if (isItMe)
			        {
			        	Log.d(TAG, "I've updated the following Buddy Variables:");
			        	// changedVars holds only variable names; each current value is then
			        	// fetched from the buddy manager by that name.
			        	List<String> changeVar = (List<String>) evt.getArguments().get("changedVars"); 
			        	for (String bVarName : changeVar)
			        	{
			        		Log.d(TAG, bVarName + "-->" + ChatApplication.sfsClient.getBuddyManager().getMyVariable(bVarName).getValue());
			        	}
			        }
			        else
			        {
			        	Buddy b = (Buddy)evt.getArguments().get("buddy");
			        	String buddyName = b.getName();
			        	Log.d(TAG, "My buddy " + buddyName + " updated the following " + "Buddy Variables:");
			        	List<String> changeVar = (List<String>) evt.getArguments().get("changedVars"); 
			        	for (String bVarName : changeVar)
			        	{
			        		// The buddy is looked up again by name in the buddy manager, so the
			        		// printed values are those the manager holds at the time of logging.
			        		Log.d(TAG, bVarName + "-->" + ChatApplication.sfsClient.getBuddyManager().getBuddyByName(buddyName).getVariable(bVarName).getValue());
			        	}
			        }
				}
				else if (evt.getType().equals("extensionResponse"))
				{
					Log.d(TAG, " SFSEvent.EXTENSION_RESPONSE profile get ");
					Object cmd = evt.getArguments().get( "cmd" );
					
					// cmd is turned into a string and compared case-insensitively, so
					// "Profile.Get" and "profile.get" reach the same branch.
					String CMD = cmd.toString();
					Log.d(TAG, "SFSEvent.EXTENSION_RESPONSE  :  "  +  CMD);
					if ( CMD.equalsIgnoreCase("profile.get") )
					{
						ISFSObject result = ( ISFSObject ) evt.getArguments().get( "params" );
						// getClass turns the "userprofile" field of params back into a UserProfile
						// object; only a non-null result is stored in ChatApplication.
						UserProfile up = ( UserProfile ) result.getClass("userprofile");
						if (up != null)
						{
							Log.d(TAG, "get profile success");	
							ChatApplication.setUserProfile( up );	
						}else
						{
							Log.d(TAG, "get profile error");	
						}
						
						
					} 
					else if (CMD.equalsIgnoreCase("profile.result"))
					{
						ISFSObject result = ( ISFSObject ) evt.getArguments().get( "params" );
						int r = result.getInt("success");
						// Any success value above zero counts as saved; zero or a negative value
						// shows the error dialog.
						if (r > 0 )
						{
							Log.d(TAG, "profile.result :success");
							 // A dialog is shown only when ChatApplication has a current activity;
							 // otherwise the outcome is only logged.
							 if (ChatApplication.getInstance().getCurrentActivity() != null)
							 {
								 DialogHelper.showInfo(ChatApplication.getInstance().getCurrentActivity(), "Save Profile", "Save profile success");
							 }
						}
						else
						{
							Log.d(TAG, "profile.result :error");
							 if (ChatApplication.getInstance().getCurrentActivity() != null)
							 {
								 DialogHelper.showInfo(ChatApplication.getInstance().getCurrentActivity(), "Save Profile", "Save profile error");
							 }
						}
					}
					else if (CMD.equalsIgnoreCase("profile.delete"))
					{
						ISFSObject result = ( ISFSObject ) evt.getArguments().get( "params" );
						int r = result.getInt("success");
						if (r > 0)
						{
							Log.d(TAG, "profile.result :success");
						}
						else
						{
							Log.d(TAG, "profile.result :error");
						}
					}
					else if (CMD.equalsIgnoreCase("userinfo.update"))
					{
						ISFSObject result = ( ISFSObject ) evt.getArguments().get( "params" );
						int r = result.getInt("success");
						if (r > 0)
						{
							Log.d(TAG, " userinfo.update  :success");
						}
						else
						{
							Log.d(TAG, " userinfo.update :error");
						}
					}
					else if (CMD.equalsIgnoreCase("userinfo.get"))
					{
						ISFSObject result = ( ISFSObject ) evt.getArguments().get( "params" );
						UserInfo up = ( UserInfo ) result.getClass("userinfo");
						if (up != null)
						{
							// Only info for the logged-in user name (compared case-insensitively)
							// is copied into the shared mUserInfo object; info for other users is
							// only parsed and logged.
							if (up.getUserName().equalsIgnoreCase(ChatApplication.mUserName))
							{
								ChatApplication.mUserInfo.clone(up);
							}
							String jsonString = up.getJson();
							try {
								JSONObject j = new JSONObject(jsonString);
								Log.d(TAG, "json raw data: " + j.toString(4));
								Log.d(TAG, "json: name " + j.optString("username"));
								Log.d(TAG, "json: colorname " + j.optString("colorname"));
								Log.d(TAG, "json: color " + j.optInt("color", 0));
								
								Log.d(TAG, "json: adfree "+ j.optInt("adfree", 0));
								Log.d(TAG, "json: subscription "+ j.optInt("subscription", 0));
								
								Log.d(TAG, "json: buy "+ j.optJSONObject("buy"));
								if (ChatApplication.mUserName.equalsIgnoreCase(j.optString("username")))
								{
									// The flags are combined with OR, so this path can turn a
									// feature on but never off; for example, isAdFree true with
									// adfree 0 stays true, and isAdFree false with adfree 1
									// becomes true.
									IABConfig.isAdFree = IABConfig.isAdFree || (j.optInt("adfree", 0)>0) ;
									IABConfig.isColorBubble = IABConfig.isColorBubble || (j.optInt("color", 0)>0);
									IABConfig.isSubscription = IABConfig.isSubscription || (j.optInt("subscription",0) > 0);
									IABConfig.updateConfigSetting();
								}
								// optJSONArray returns null when "buy" is missing or is not an
								// array, which skips the loop.
								JSONArray buys = j.optJSONArray("buy");
								if (buys != null)
								{
									int length = buys.length();
									for (int i = 0 ; i < length ; i++)
									{
										// getJSONObject throws if an entry is not an object, and a
										// missing "originjson" leaves originJsonObject null so the
										// next line throws; either case jumps to the catch and
										// skips the remaining items.
										JSONObject buyitem = buys.getJSONObject(i);
										Log.d(TAG, "buy item is : " + buyitem.toString(4));
										JSONObject originJsonObject = buyitem.optJSONObject("originjson");
										buyitem.optString("skutype");
										final String productID = originJsonObject.optString("productId");
										final String packageNameString = originJsonObject.optString("packageName");
										final String purchaseTokenString = originJsonObject.optString("purchaseToken");
										// Product IDs are matched case-insensitively; the first
										// two set their IABConfig flag directly, while the
										// subscription is checked against the given URL service on
										// its own thread.
										if ( "1_no_ads".equalsIgnoreCase(productID) )
										{
											IABConfig.isAdFree = true;
										}
										else if ("2_color_bubble_normal".equalsIgnoreCase(productID))
										{
											IABConfig.isColorBubble = true;
											
										}
										else if ("3_subscription_all".equalsIgnoreCase(productID))
										{
											// verify from url service .
											new Thread( new Runnable() {
												// Each subscription item creates a new Runnable
												// whose counter starts at 0 and whose run executes
												// once, so the logged value is always 1.
												int i = 0;
												public void run() {
													i++;
													Log.d(TAG, " running in it:   " + String.valueOf( i ));
													// Passes package name, product ID and purchase token
													// in that order, copied into final locals so the
													// anonymous Runnable can use them.
													MyUtil.getSubsciptionFromUrl(new String[]{packageNameString,
															productID,
															purchaseTokenString
															});
												}
												
											}).start();
										}
										
									}
								}
								
							}
							catch ( Exception e )
							{
								// Catches parse errors and any runtime exception from the block
								// above; the success line below is still logged afterwards.
								e.printStackTrace();
								Log.d(TAG, " userinfo.get json parse error : " + e.getMessage());
							}	
							Log.d(TAG, "userinfo.get :success");
						}
						else
						{
							Log.d(TAG, "userinfo.get :error");
						}
					}
				}
				// Runs what was posted to this thread's looper, then lets the thread end.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}} ).start();

	}

}
