/*
 * Callback whose refresh receives a loaded UserProfile.
 */
package com.dorretro.util;

import com.zalrabex.chat.model.UserProfile;

public interface IGetProfileCallback {
	public void refresh( UserProfile up );
}
