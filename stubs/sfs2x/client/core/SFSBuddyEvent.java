/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.core;

import java.util.Map;

public class SFSBuddyEvent extends BaseEvent {
	public static final String BUDDY_LIST_INIT = "buddyListInit";
	public static final String BUDDY_ADD = "buddyAdd";
	public static final String BUDDY_REMOVE = "buddyRemove";
	public static final String BUDDY_BLOCK = "buddyBlock";
	public static final String BUDDY_ERROR = "buddyError";
	public static final String BUDDY_ONLINE_STATE_UPDATE = "buddyOnlineStateChange";
	public static final String BUDDY_VARIABLES_UPDATE = "buddyVariablesUpdate";
	public static final String BUDDY_MESSAGE = "buddyMessage";

	public SFSBuddyEvent(String type, Map<String, Object> arguments) {
		super(type, arguments);
	}
}
