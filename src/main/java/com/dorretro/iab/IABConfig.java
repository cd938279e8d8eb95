/*
 * Holds the app-wide purchase state for three in-app products as static flags, the fixed product
 * catalogue shown to buyers, and the last queried inventory. initBuyHistory loads the flags from
 * preferences, the billing screen or the setters change them, and saveBuyHistory writes them back.
 * Every one of these paths ends in updateConfigSetting, which copies the flags into
 * ConfigSetting's ad and bubble switches. A subscription counts as owning both of the other
 * products.
 */
package com.dorretro.iab;

import com.dorretro.ConfigSetting;
import com.dorretro.iab.util.Inventory;
import com.dorretro.iab.util.SkuDetails;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.sfsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IABConfig {
	// Does the user have the ad-free upgrade?
	public static boolean isAdFree=false ;

	// Does the user have the color bubble upgrade?
	public static boolean isColorBubble=false ;

	// purchased of  subscriptionFeatureSKU.
	public static boolean isSubscription=false ;
	
	public static Inventory mInventory=null;
	//----------------------------------------------
	public static void updateConfigSetting() {
		// Ads are shown only when neither the ad-free flag nor the subscription flag is set. The
		// bubble switch copies the raw isColorBubble field, not isColorBubble(), so a subscription
		// alone does not set it.
		if (isAdFree || isSubscription) {
			ConfigSetting.isShowAd = false;
		}else {
			ConfigSetting.isShowAd = true;
		}
		ConfigSetting.isShowColorBubble = isColorBubble;
	}
	public static final String  SKU_ADFREE = "1_no_ads" ;
	public static final String  SKU_COLOR_BUBBLE="2_color_bubble_normal";
	public static final String  SKU_SUBSCRIPTION="3_subscription_all";
	
	public static final String  base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * getSkuList builds this once and then reuses it, and the same list instance is handed to the
	 * adapter.
	 */
	private static List<SkuDetails> mSkuList ; 
	
	/**
	 * Lazily builds the catalogue from hand-made JSON objects wrapped in SkuDetails, and returns
	 * the cached list on later calls.
	 */
	public static List<SkuDetails> getSkuList() {
		if (mSkuList != null) {
			return mSkuList;
		}else {
			mSkuList = new ArrayList<SkuDetails>();
			// If a JSONException is thrown, the entries added before it stay in the list, and that
			// partial list is cached and returned from then on.
			try {
				JSONObject obj=null;
				//subscription
				obj=new JSONObject();
				obj.put("productId", SKU_SUBSCRIPTION);
				obj.put("type", "subs");
				obj.put("price", "$6.99");
				obj.put("title", "Get All Features!");
				obj.put("description", "Instantly get all the features now!");
				// Entries are added in display order: subscription, ad-free, color bubble. Each
				// productId must match its SKU constant, because ownership checks compare item ids
				// against those constants.
				SkuDetails item = new SkuDetails("subs", obj.toString());
				item.setIcon("a_pro_logo2");
				mSkuList.add(item);
				
				obj=new JSONObject();
				obj.put("productId", SKU_ADFREE);
				obj.put("type", "inapp");
				obj.put("price", "$1.99");
				obj.put("title", "Remove Ads");
				obj.put("description", "Support the Chat Rooms by removing ads!");
				item = new SkuDetails("inapp", obj.toString());
				item.setIcon("a_pro_logo3");
				mSkuList.add(item);

				obj=new JSONObject();
				obj.put("productId", SKU_COLOR_BUBBLE);
				obj.put("type", "inapp");
				obj.put("price", "$2.99");
				obj.put("title", "Customize Chat Bubble Color");
				obj.put("description", "You are unique! Change the color of your text bubble!");
				item = new SkuDetails("inapp", obj.toString());
				item.setIcon("a_pro_logo3");
				mSkuList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mSkuList;
		}
		
	}
	//----------------------------------
	public static void initBuyHistory() {
		// Reads each flag from preferences under its SKU string as the key, with false when
		// nothing was saved. It then calls sfsUtil.getBuyHistory before refreshing ConfigSetting.
		isAdFree=PreferenceUtil.getBoolean(SKU_ADFREE, false);
		isColorBubble=PreferenceUtil.getBoolean(SKU_COLOR_BUBBLE, false);
		isSubscription=PreferenceUtil.getBoolean(SKU_SUBSCRIPTION, false);
		sfsUtil.getBuyHistory();
		updateConfigSetting();
	}
	
	/**
	 * Writes the flags under the same keys initBuyHistory reads, refreshes ConfigSetting, and then
	 * calls sfsUtil.saveBuyHistoryToServer. It stores the raw fields, not the subscription-aware
	 * getters.
	 */
	public static void saveBuyHistory() {
		PreferenceUtil.setBoolean(SKU_ADFREE,isAdFree);
		PreferenceUtil.setBoolean(SKU_COLOR_BUBBLE,isColorBubble);
		PreferenceUtil.setBoolean(SKU_SUBSCRIPTION,isSubscription);
		updateConfigSetting();
		sfsUtil.saveBuyHistoryToServer();
	}
	//-------------------------------------------
	public static boolean isColorBubble() {
		// True when the bubble is owned directly or through the subscription, so this can be true
		// while the raw field is false.
		return isColorBubble||isSubscription;
	}
	
	public static boolean isAdFree() {
		return isAdFree||isSubscription;
	}
	
	public static boolean isSubscription() {
		return isSubscription;
	}
	
	public static boolean isProFeature() {
		// True as soon as any single product flag is set.
		return  isAdFree || isColorBubble || isSubscription;
	}

	public static void setAdFree(boolean isAdFree) {
		// Each setter refreshes ConfigSetting at once but does not persist anything;
		// saveBuyHistory must run for the value to survive.
		IABConfig.isAdFree = isAdFree;
		updateConfigSetting();
	}

	public static void setColorBubble(boolean isColorBubble) {
		IABConfig.isColorBubble = isColorBubble;
		updateConfigSetting();
	}

	public static void setSubscription(boolean isSubscription) {
		IABConfig.isSubscription = isSubscription;
		updateConfigSetting();
	}
	
	/**
	 * Matches the item id case-insensitively against the three SKUs. Example: with isSubscription
	 * true and the ad-free SKU, isAdFree() is true, so the result is false. Any other id returns
	 * true.
	 */
	public static boolean isNeedToBuy(SkuDetails sku) {
		boolean ret=true;
		if (sku.getSku().equalsIgnoreCase(IABConfig.SKU_ADFREE)) {
			if (isAdFree()) {
				ret=false;
			}else {
				ret=true;
			}
		}else if (sku.getSku().equalsIgnoreCase(IABConfig.SKU_COLOR_BUBBLE)) {
			if (isColorBubble()) {
				ret=false;
			}else {
				ret=true;
			}
		}else  if (sku.getSku().equalsIgnoreCase(IABConfig.SKU_SUBSCRIPTION)) {
			if (isSubscription()) {
				ret=false;
			}else {
				ret=true;
			}
		}
		return ret;
	}
}
