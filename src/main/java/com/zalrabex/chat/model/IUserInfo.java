package com.zalrabex.chat.model;

/**
 * Marker for a user's purchase record (see UserInfo).
 */
public interface IUserInfo {

}
