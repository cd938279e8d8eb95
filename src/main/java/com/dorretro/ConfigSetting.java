/*
 * Holds app-wide settings: the bubble colour preference key and its default, whether ads and
 * coloured bubbles are shown, and the SmartFox host, port and zone that LoginActivity uses to
 * connect and log in.
 */
package com.dorretro;

/**
 * Settings shared by the whole app: the chat bubble colour preference, the ad and colour bubble
 * switches (changed by the in-app purchases), the SmartFox server and the web site.
 */
public class ConfigSetting {
	public static final String PRE_COLOR_BUBBLE_KEY = "chat.bubble.color";
	public static final String DEFAULT_COLOR_BUBBLE = "in_message_selector_default";

	/**
	 * Mutable statics: they take these values whenever the class is loaded, and code elsewhere may
	 * change them later.
	 */
	public static boolean isShowAd = true;
	public static boolean isShowColorBubble = false;

	public static final String SFS_HOST = "sfs.chatapp.example";
	public static final int SFS_PORT = 9933;
	public static final String SFS_ZONE = "ChatZone";

	// web site: /version, /subscription/, /reportusers/
	public static final String WEB_URL = "http://app.chatapp.example:8000";

	// placeholders; the Parse server is WEB_URL + "/parse/"
	public static final String PARSE_APP_ID = "chatapp-parse-app-id";
	public static final String PARSE_CLIENT_KEY = "chatapp-parse-client-key";
}
