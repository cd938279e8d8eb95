/*
 * Serializes a UserInfo, and when an Inventory is given every purchase in it, into one JSON
 * string.
 */
package com.dorretro.util;

import com.dorretro.iab.util.Inventory;
import com.dorretro.iab.util.Purchase;
import com.zalrabex.chat.model.UserInfo;
import com.zalrabex.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static final String TAG = "JsonUtil";

	public static String getUserInfoJson(UserInfo ui, Inventory mInventory) {
		String json = "";
		try {
			JSONObject j = new JSONObject();
			// putOpt skips null values, so a null user name or color name leaves that key out.
			j.putOpt("username", ui.getUserName());
			j.putOpt("colorname", ui.getColorName());
			j.putOpt("color", ui.getColor());
			j.putOpt("adfree", ui.getAdfree());
			j.putOpt("subscription", ui.getSubscription());
			
			// Without an inventory the "buy" key is absent; with one, each purchase becomes an
			// object with "skutype" and "originjson", where the stored purchase JSON is re-parsed
			// into an object rather than kept as a string.
			if(mInventory != null ){
				JSONArray jsonArray = new JSONArray();
				for ( Purchase purchase : mInventory.getAllPurchases() ) {
					JSONObject buyitem = new JSONObject();
					buyitem.putOpt("skutype",purchase.getItemType());
					JSONObject originjson  = new JSONObject( purchase.getOriginalJson() ); 
					buyitem.putOpt("originjson", originjson );
					jsonArray.put(buyitem);
				}
				j.putOpt("buy", jsonArray );
			}
			
			json = j.toString();
			Log.d(TAG, j.toString(4) );
			
		} catch (JSONException e) {
			
			// Any JSONException, such as unparseable purchase JSON, is logged and the empty string
			// is returned.
			Log.e(TAG, e.getMessage());
		}
		
		return json;
	}
}
