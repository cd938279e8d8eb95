package com.zalrabex.chat.model;

/**
 * Marker for a user's profile record (see UserProfile).
 */
public interface IUserProfile {

}
