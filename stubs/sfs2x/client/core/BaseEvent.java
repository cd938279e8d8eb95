/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.core;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {
	private final String type;
	private final Map<String, Object> arguments;

	public BaseEvent(String type, Map<String, Object> arguments) {
		this.type = type;
		this.arguments = arguments == null ? new HashMap<String, Object>() : arguments;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public String toString() {
		return type + " " + arguments;
	}
}
