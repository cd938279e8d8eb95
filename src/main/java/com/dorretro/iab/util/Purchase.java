/*
 * Wraps one purchase record. The constructor keeps the raw JSON and its signature exactly as
 * given, so the signature can still be checked against that text. It reads SKU, payload and token
 * out of the JSON once, and the getters only return those fields.
 */
package com.dorretro.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item as the billing service reports it: its purchase JSON and the signature over it. */
public class Purchase {
	String mItemType;
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Text that is not a JSON object throws JSONException out of the constructor; optString
		// gives an empty string for a missing key, never null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Prefers "token" and falls back to "purchaseToken"; with neither key present the token is
		// an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson;
	}
}
