/*
 * Stand-in data store shared by the SmartFoxServer stand-in and the web site stand-in (not the real servers' storage;
 * written for this project from the app's calls). Everything lives in memory and is lost on clear().
 */
package standin;

import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.chat.model.UserProfile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {
	/** Saved profiles (profile.update), by user name in lower case. */
	public static final Map<String, UserProfile> profiles = new ConcurrentHashMap<String, UserProfile>();
	/** Saved purchase info (userinfo.update), by user name in lower case. */
	public static final Map<String, UserInfo> userInfos = new ConcurrentHashMap<String, UserInfo>();
	/** Uploaded pictures, by file name. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Reports sent to /reportusers/: {username1, username2, reason}. */
	public static final List<String[]> reports = new CopyOnWriteArrayList<String[]>();
	/** Purchase tokens that the subscription check answers as active. */
	public static final Set<String> activeSubscriptions = ConcurrentHashMap.newKeySet();
	/** The newest app version that /version names. */
	public static volatile String version = "1.0";

	public static String key(String userName) {
		return userName == null ? "" : userName.toLowerCase();
	}

	public static void clear() {
		profiles.clear();
		userInfos.clear();
		files.clear();
		reports.clear();
		activeSubscriptions.clear();
		version = "1.0";
	}
}
