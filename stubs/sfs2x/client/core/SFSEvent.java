/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.core;

import java.util.Map;

/**
 * Only some event types are defined; the SmartFox client also has others, such as handshake,
 * roomVariablesUpdate and adminMessage.
 */
public class SFSEvent extends BaseEvent {
	public static final String CONNECTION = "connection";
	public static final String CONNECTION_LOST = "connectionLost";
	public static final String LOGIN = "login";
	public static final String LOGIN_ERROR = "loginError";
	public static final String LOGOUT = "logout";
	public static final String ROOM_JOIN = "roomJoin";
	public static final String ROOM_JOIN_ERROR = "roomJoinError";
	public static final String USER_ENTER_ROOM = "userEnterRoom";
	public static final String USER_EXIT_ROOM = "userExitRoom";
	public static final String ROOM_ADD = "roomAdd";
	public static final String ROOM_REMOVE = "roomRemove";
	public static final String ROOM_CREATION_ERROR = "roomCreationError";
	public static final String ROOM_NAME_CHANGE = "roomNameChange";
	public static final String PRIVATE_MESSAGE = "privateMessage";
	public static final String PUBLIC_MESSAGE = "publicMessage";
	public static final String MODERATOR_MESSAGE = "moderatorMessage";
	public static final String EXTENSION_RESPONSE = "extensionResponse";
	public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";

	public SFSEvent(String type, Map<String, Object> arguments) {
		super(type, arguments);
	}
}
