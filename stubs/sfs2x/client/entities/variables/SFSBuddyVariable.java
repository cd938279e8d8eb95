/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.entities.variables;

/** A buddy variable; one whose name starts with "$" is kept by the server after its owner logs out. */
public class SFSBuddyVariable extends SFSUserVariable implements BuddyVariable {
	public SFSBuddyVariable(String name, Object value) {
		super(name, value);
	}
}
