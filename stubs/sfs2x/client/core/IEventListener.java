/*
 * Replacement of the SmartFox client API (not the vendor's library): written for this project from the app's
 * calls, working against the in-JVM server stand-in standin.SfsServer.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
	void dispatch(BaseEvent event) throws SFSException;
}
