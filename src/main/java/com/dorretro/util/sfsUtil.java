/*
 * Static helpers that build and send SmartFoxServer client requests for the chat app, and read
 * state the client already holds. Extension requests ("userinfo.get", "userinfo.update",
 * "profile.get", "profile.update", "profile.delete") go out through either the shared
 * ChatApplication.sfsClient or a SmartFox instance passed in. Apart from the deprecated profile
 * lookup, none of them waits for a reply, so responses arrive through listeners registered
 * elsewhere. The reader methods pull the "profile", "json" and "roomtype" variables off users and
 * rooms, and fall back to defaults when a user, variable or value is absent. getProfileUrl prefers
 * a value cached in CacheString under the user name, and updateProfileRequest blanks that entry.
 */
package com.dorretro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorretro.ChatApplication;
import com.dorretro.ConfigSetting;
import com.dorretro.cache.CacheString;
import com.dorretro.iab.IABConfig;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.SetBuddyVariablesRequest;

public class sfsUtil {
    protected static final String TAG = "sfsUtil";


    /**
     * Asks the server extension for the stored purchase record by sending "userinfo.get" with no
     * parameters; the reply comes back as an extension response that this method does not handle.
     */
    public static void getBuyHistory() {
        ExtensionRequest regRequest = new ExtensionRequest("userinfo.get", null);
        ChatApplication.sfsClient.send(regRequest);
        Log.d(TAG, "send userinfo.get ExtensionRequest");

    }


    /**
     * Reads the chosen bubble colour from preferences, falling back to
     * ConfigSetting.DEFAULT_COLOR_BUBBLE, so the saved record carries the colour currently in use.
     */
    public static void saveBuyHistoryToServer() {
        String bubbleResString = PreferenceUtil.getString(ConfigSetting.PRE_COLOR_BUBBLE_KEY, ConfigSetting.DEFAULT_COLOR_BUBBLE);
        saveBuyHistoryToServer(bubbleResString);
    }

    /**
     * Mutates the shared ChatApplication.mUserInfo in place with the user name, the colour and the
     * three IABConfig purchase flags as 0/1 ints, then ships it as the "userinfo" class of a
     * "userinfo.update" request. Any exception, such as a null mUserInfo or client, is logged with
     * only the colour name, and nothing is sent.
     */
    public static void saveBuyHistoryToServer(String colorName) {
        try {
            ISFSObject params = new SFSObject();
            UserInfo ui = ChatApplication.mUserInfo;
            ui.setUserName(ChatApplication.mUserName);
            ui.setColorName(colorName);
            ui.setAdfree(IABConfig.isAdFree ? 1 : 0);
            ui.setColor(IABConfig.isColorBubble ? 1 : 0);
            ui.setSubscription(!IABConfig.isSubscription ? 0 : 1);
            // This runs after the setters because the JSON is built from ui itself; moving it
            // earlier would serialize the previous name, colour and flags.
            ui.setJson(JsonUtil.getUserInfoJson(ui, IABConfig.mInventory));
            params.putClass("userinfo", ui);
            ExtensionRequest regRequest = new ExtensionRequest("userinfo.update", params);
            ChatApplication.sfsClient.send(regRequest);
            Log.d(TAG, "send userinfo.update ExtensionRequest:" + ui.toString());

        } catch (Exception e) {
            Log.e(TAG, "saveBuyHistoryToServer error: " + colorName);
        }
    }


    /**
     * True only when the room has a "roomtype" variable whose string equals "server" ignoring
     * case, so "SERVER" counts; a missing variable gives false.
     */
    public static final boolean isServerCreatedRoom(Room room) {
        boolean isServer = false;
        RoomVariable rv = room.getVariable("roomtype");

        if (rv != null) {
            if ((rv.getStringValue()).equalsIgnoreCase("server")) {
                isServer = true;
            }
        }
        return isServer;
    }

    /**
     * A user who is already a buddy gets the private chat screen at once. Otherwise only an
     * AddBuddyRequest is sent and no screen is opened in this call. A null user does nothing.
     */
    public static void gotoPrivateChat(final Context context, SmartFox sfsClient, User user) {

        if (user != null) {
            final String userName = user.getName();

            // query the local cached buddy list
            Buddy mToBuddy = sfsClient.getBuddyManager().getBuddyByName(userName);

            if (mToBuddy != null) {
                MyUtil.gotoPrivateChatActivity(context, userName);

                // Returning here keeps an existing buddy from being re-added.
                return;
            }

            sfsClient.send(new AddBuddyRequest(userName));
        }
    }

    /**
     * A user who is already a buddy is blocked. A non-buddy only gets the add request, and no
     * block follows in this call, so a later call, once the buddy exists, sends the block. Names
     * the user manager doesn't know do nothing.
     */
    public static void blockUser(SmartFox sfsClient, String userName) {
        // only act on users known to the local user manager
        User user = sfsClient.getUserManager().getUserByName(userName);
        if (user != null) {

            // query the local cached buddy list
            Buddy mToBuddy = sfsClient.getBuddyManager().getBuddyByName(userName);

            if (mToBuddy != null) {
                sfsClient.send(new BlockBuddyRequest(userName, true));
            } else {
                // Add user to the Buddy list
                sfsClient.send(new AddBuddyRequest(userName));
            }


        }
    }


    /**
     * Builds httpbase plus the user's "profile" file name and asks the shared image loader for
     * that bitmap. A missing variable returns null. A null user makes getVariable throw, which is
     * caught, logged and also returns null.
     */
    @Deprecated
    public static Bitmap getProfilePic(final Context context, SmartFox sfsClient, String userName, final String httpbase) {
        Bitmap bitmap = null;
        try {
            User user = sfsClient.getUserManager().getUserByName(userName);
            UserVariable uv = user.getVariable("profile");
            if (uv != null) {
                String filename = uv.getStringValue();
                bitmap = ChatApplication.imageLoader.getBitmap(httpbase + filename);
            }
        } catch (Exception e) {
            Log.d(TAG, "getProfile has an error\uff1a" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * The URL is resolved in order. An empty name returns "" at once. Otherwise a non-empty
     * CacheString value wins. Otherwise the name "tina" in any case maps to httpbase + "tina.jpg".
     * Otherwise the user's "profile" variable is appended to httpbase. Example: an empty cache,
     * profile "a.png" and httpbase "base/" give "base/a.png". When nothing matches, the cached
     * empty value is returned.
     */
    public static String getProfileUrl(SmartFox sfsClient, String userName, final String httpbase) {
        String url = "";

        if (userName.equals("")) return url;

        url = CacheString.getValue(userName);

        try {
            if (url.length() <= 0) {
                if (userName.equalsIgnoreCase("tina")) {
                    url = httpbase + "tina.jpg";
                } else {
                    User user = sfsClient.getUserManager().getUserByName(userName);
                    if (user != null) {
                        UserVariable uv = user.getVariable("profile");
                        if (uv != null) {
                            String filename = uv.getStringValue();
                            url = httpbase + filename;
                        }
                    } // end of user
                } //end of tina
            }
        } catch (Exception e) {
            Log.d(TAG, "getProfile has an error\uff1a" + e.getMessage());
        }
        return url;
    }


    /**
     * Listeners are removed first, so the disconnect does not reach this app's handlers. Then the
     * connection is closed, and the client is told to handle a disconnection with reason "kill". A
     * null client is ignored.
     */
    public static void closeSmartFox(SmartFox smartFox) {
        if (smartFox != null) {
            smartFox.removeAllEventListeners();
            smartFox.disconnect();
            smartFox.handleClientDisconnection("kill");
            Log.d(TAG, "KILL smartfox client");
        }
    }

    /**
     * Reuses the profile's own update type id.
     */
    public static void updateProfileRequest(final Context context, SmartFox sfsClient, UserProfile userprofile) {
        int updateTypeId = userprofile.getUpdateTypeID();
        updateProfileRequest(context, sfsClient, userprofile, updateTypeId);
    }

    /**
     * Sends a clone, so setting the update type id leaves the caller's profile unchanged.
     * Afterwards the cached URL for that user name is set to "", so the next getProfileUrl call
     * rebuilds it from current user variables.
     */
    public static void updateProfileRequest(final Context context, SmartFox sfsClient, UserProfile userprofile, int updateTypeId) {
        ISFSObject params = new SFSObject();
        UserProfile uProfile = new UserProfile();
        uProfile.clone(userprofile);
        uProfile.setUpdateTypeID(updateTypeId);

        params.putClass("userprofile", uProfile);
        ExtensionRequest regRequest = new ExtensionRequest("profile.update", params);
        sfsClient.send(regRequest);
        Log.d(TAG, "send profile.update ExtensionRequest" + uProfile.toString());

        CacheString.setValue(uProfile.getUserName(), "");
    }


    /**
     * Registers the EXTENSION_RESPONSE listener before sending "profile.get", so a fast reply
     * cannot arrive unobserved. The listener ignores other commands and removes itself on the
     * first "profile.get" reply, whichever request it answers. It hands the fields to mHandler as
     * message what=11, in a Bundle keyed "username", "firstname", "aboutme", "birth" and
     * "portrait". If no such reply comes, the listener stays attached.
     */
    @Deprecated
    public static void getProfileByUserNameRequest(final Context context, final SmartFox sfsClient, String userName, final Handler mHandler) {
        ISFSObject params = new SFSObject();
        params.putUtfString("username", userName);

        sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, new IEventListener() {

            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                Log.d(TAG, " SFSEvent.EXTENSION_RESPONSE profile get ");
                Object cmd = event.getArguments().get("cmd");
                final String CMD = cmd.toString();
                Log.d(TAG, "SFSEvent.EXTENSION_RESPONSE  :  " + CMD);

                if (CMD.equalsIgnoreCase("profile.get")) {
                    // one answer per request: the listener goes with it
                    sfsClient.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
                    UserProfile up = (UserProfile) ((ISFSObject) event.getArguments().get("params")).getClass("userprofile");
                    if (up != null) {
                        Log.d(TAG, "get profile success");
                        Message msg = mHandler.obtainMessage();
                        msg.what = 11;
                        Bundle data = new Bundle();
                        data.putString("username", up.getUserName());
                        data.putString("firstname", up.getFirstName());
                        data.putString("aboutme", up.getAboutme());
                        data.putString("birth", up.getBirthdate());
                        data.putString("portrait", up.getPortrait());
                        msg.setData(data);
                        msg.sendToTarget();
                    } else {
                        Log.d(TAG, "get profile error");
                    }
                }
            }
        });

        ExtensionRequest regRequest = new ExtensionRequest("profile.get", params);
        sfsClient.send(regRequest);
        Log.d(TAG, "send profile.get ExtensionRequest");

    }


    /**
     * Requests the signed-in user's own profile by ChatApplication.mUserName; the reply is handled
     * outside this method.
     */
    public static void getProfileRequest(final Context context, SmartFox sfsClient) {
        ISFSObject params = new SFSObject();
        params.putUtfString("username", ChatApplication.mUserName);
        ExtensionRequest regRequest = new ExtensionRequest("profile.get", params);
        sfsClient.send(regRequest);
        Log.d(TAG, "send profile.get ExtensionRequest");
    }


    /**
     * Sends the whole profile object as "profile.delete" and does not wait for confirmation.
     */
    public static void deleteAccountRequest(final Context context, SmartFox sfsClient, UserProfile userprofile) {
        ISFSObject params = new SFSObject();
        params.putClass("userprofile", userprofile);
        ExtensionRequest regRequest = new ExtensionRequest("profile.delete", params);

        sfsClient.send(regRequest);
        Log.d(TAG, "send profile.delete ExtensionRequest");
    }


    /**
     * When the name is not yet a buddy, an AddBuddyRequest goes first. The block request is always
     * sent in the same call, unlike blockUser, which sends only one of the two.
     */
    @Deprecated
    public static void blockBuddyRequest(final Context context, SmartFox sfsClient, String userName) {

        Buddy b = sfsClient.getBuddyManager().getBuddyByName(userName);
        if (b == null) {
            sfsClient.send(new AddBuddyRequest(userName));
        }
        sfsClient.send(new BlockBuddyRequest(userName, true));

        Log.d(TAG, "send BlockBuddyRequest : " + userName);
    }


    /**
     * Both buddy variables travel in one request. "$whocanchat" carries the isFriends string
     * unchecked, and "songTitle" always gets the same fixed value.
     */
    public static void setWhoCanChatWithMe(final Context context, SmartFox sfsClient, String isFriends) {
        BuddyVariable songTitle = new SFSBuddyVariable("songTitle", "Ascension");
        BuddyVariable whochat = new SFSBuddyVariable("$whocanchat", isFriends);
        List<BuddyVariable> vars = new ArrayList<BuddyVariable>();
        vars.add(songTitle);
        vars.add(whochat);
        sfsClient.send(new SetBuddyVariablesRequest(vars));
        Log.d(TAG, "send SetBuddyVariablesRequest isFriends : " + isFriends);
    }


    /**
     * Returns the user's stored colour only when their "json" user variable shows "subscription"
     * or "color" above 0, and the colorname is non-empty and contains "message_selector". Every
     * other path, including an unknown user, a missing variable or malformed JSON, yields
     * ConfigSetting.DEFAULT_COLOR_BUBBLE. Example: {"color":1,"colorname":"message_selector_red"}
     * gives "message_selector_red", while "color":0 with no subscription gives the default.
     */
    public static String getColorNameByUserName(String userName) {
        String colorName = ConfigSetting.DEFAULT_COLOR_BUBBLE;
        try {
            User user = ChatApplication.sfsClient.getUserManager().getUserByName(userName);
            if (user != null) {
                UserVariable uv = user.getVariable("json");
                if (uv != null) {
                    String json = uv.getStringValue();
                    JSONObject j = new JSONObject(json);

                    Log.d(TAG, "json: name " + j.optString("username"));
                    Log.d(TAG, "json: colorname " + j.optString("colorname"));
                    Log.d(TAG, "json: color " + j.optInt("color", 0));
                    Log.d(TAG, "json: adfree " + j.optInt("adfree", 0));
                    Log.d(TAG, "json: subscription " + j.optInt("subscription", 0));
                    Log.d(TAG, "json: json " + j.optJSONObject("json"));

                    // optInt with a default of 0 means an absent flag counts as not bought.
                    Boolean isAdFree = (j.optInt("adfree", 0) > 0) ? true : false;
                    Boolean isColorBubble = (j.optInt("color", 0) > 0) ? true : false;
                    Boolean isSubscription = (j.optInt("subscription", 0) > 0) ? true : false;
                    String uColorName = j.optString("colorname");

                    // optString returns "" for a missing key, so the equals check also covers an
                    // absent colorname.
                    if ((isSubscription || isColorBubble) && !uColorName.equals("")) {
                        if (uColorName.contains("message_selector")) {
                            colorName = j.optString("colorname");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "get colorbubble name form json in uservariable  has an error\uff1a" + e.getMessage());
        }
        return colorName;
    }

    /**
     * Parses the same "json" user variable as getColorNameByUserName, but returns true whenever
     * "subscription" or "color" is above 0, whatever the colorname. An unknown user, a missing
     * variable or unparseable JSON gives false.
     */
    public static boolean isBuyColorBubble(String userName) {
        Boolean isBuyBoolean = false;
        try {
            User user = ChatApplication.sfsClient.getUserManager().getUserByName(userName);
            if (user != null) {
                UserVariable uv = user.getVariable("json");
                if (uv != null) {
                    String json = uv.getStringValue();
                    JSONObject j = new JSONObject(json);

                    Log.d(TAG, "json: name " + j.optString("username"));
                    Log.d(TAG, "json: colorname " + j.optString("colorname"));
                    Log.d(TAG, "json: color " + j.optInt("color", 0));
                    Log.d(TAG, "json: adfree " + j.optInt("adfree", 0));
                    Log.d(TAG, "json: subscription " + j.optInt("subscription", 0));
                    Log.d(TAG, "json: json " + j.optJSONObject("json"));

                    Boolean isAdFree = (j.optInt("adfree", 0) > 0) ? true : false;
                    Boolean isColorBubble = (j.optInt("color", 0) > 0) ? true : false;
                    Boolean isSubscription = (j.optInt("subscription", 0) > 0) ? true : false;
                    String uColorName = j.optString("colorname");

                    if ((isSubscription || isColorBubble)) {
                        isBuyBoolean = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get colorbubble name form json in uservariable  has an error\uff1a" + e.getMessage());
        }
        return isBuyBoolean;
    }

}
