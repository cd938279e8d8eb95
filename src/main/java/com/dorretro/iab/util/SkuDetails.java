/*
 * Parses one product record from JSON into its fields when constructed. The icon is not in the
 * JSON: it is null until setIcon is called, and only getIcon reads it.
 */
package com.dorretro.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as described by its JSON (productId, type, price, title, description), plus an icon name. */
public class SkuDetails {
	String mItemType;
	String mJson;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;
	String mIcon;

	public SkuDetails(String itemType, String json) throws JSONException {
		mItemType = itemType;
		mJson = json;
		// Malformed JSON throws JSONException out of the constructor; keys that are missing become
		// empty strings rather than null.
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		// mType is the JSON's own type field, kept apart from mItemType given by the caller, which
		// only toString uses.
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	/** Name of the drawable shown beside the product. */
	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	@Override
	public String toString() {
		return "SkuDetails(" + mItemType + "): " + mJson;
	}
}
