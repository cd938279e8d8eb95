/*
 * Holds one chat user's display data as a bean that SmartFoxServer can serialize through
 * SerializableSFSType. The data covers the id, name, a JSON string, color name and value, ad-free
 * and subscription flags, and an update type id. Getters and setters carry each field, clear and
 * clone reset or copy the fields as a group, and toString renders them for logging.
 */
package com.zalrabex.chat.model;

import com.smartfoxserver.v2.protocol.serialization.SerializableSFSType;

public class UserInfo  implements IUserInfo, SerializableSFSType
{
	private int id;
	private String userName;
	private String json;
	private String colorName;
	private int color;
	private int adfree;
	private int subscription;
	private int updateTypeID;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getAdfree() {
		return adfree;
	}

	public void setAdfree(int isAddfree) {
		this.adfree = isAddfree;
	}

	public int getSubscription() {
		return subscription;
	}

	public void setSubscription(int isSubscription) {
		this.subscription = isSubscription;
	}

	/**
	 * Resets every field except updateTypeID, and strings become empty rather than null.
	 */
	public void clear() {
		id=0; userName=""; json=""; colorName=""; color=0; adfree=0; subscription=0;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	/**
	 * Copies each field from src except updateTypeID, which keeps this object's own value; src
	 * must not be null.
	 */
	public void clone(UserInfo src)
	{
		id=src.getId();
		userName=src.getUserName();
		json=src.getJson();
		colorName=src.getColorName();
		color=src.getColor();
		adfree=src.getAdfree();
		subscription=src.getSubscription();
	}
	/**
	 * If formatting throws, the exception is swallowed and an empty string is returned; id and
	 * updateTypeID are never printed.
	 */
	public String toString()
	{
		String res="";
		try
		{
		res=String.format("userinfo: username=%1$s , colorname= %2$s, adfree=%3$d,  color=%4$d,  subscription=%5$d,json:%6$s   ", userName, colorName,adfree,color, subscription, json);
		}catch (Exception ex)
		{};
		return res;
	}

	public int getUpdateTypeID() {
		return updateTypeID;
	}

	public void setUpdateTypeID(int updateTypeID) {
		this.updateTypeID = updateTypeID;
	}

}
