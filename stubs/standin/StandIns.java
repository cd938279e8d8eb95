/*
 * Starts and stops the stand-in servers of this project (not the real servers): the SmartFoxServer
 * stand-in and the web site stand-in, in this JVM, sharing Store.
 */
package standin;

import com.dorretro.ConfigSetting;

public class StandIns {
	private static boolean started = false;

	/** Starts both stand-ins; a second call does nothing. */
	public static synchronized void start() {
		if (started)
			return;
		SfsServer.start(ConfigSetting.SFS_ZONE, ConfigSetting.SFS_PORT);
		WebSite.start();
		started = true;
	}

	/** Stops both stand-ins and forgets all stored data. */
	public static synchronized void stop() {
		SfsServer.stop();
		WebSite.stop();
		Store.clear();
		started = false;
	}
}
