/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities.variables;

public class SFSUserVariable implements UserVariable {
	private final String name;
	private final Object value;

	/**
	 * Any value is accepted here, where the SmartFox client rejects unsupported value types.
	 */
	public SFSUserVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}

	public String toString() {
		return name + "=" + value;
	}
}
