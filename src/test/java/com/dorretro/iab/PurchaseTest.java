package com.dorretro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.widget.ListView;

import com.dorretro.AppTest;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.iab.util.Inventory;
import com.dorretro.iab.util.Purchase;
import com.dorretro.iab.util.SkuDetails;
import com.dorretro.util.JsonUtil;
import com.zalrabex.chat.model.UserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.BillingServiceStandIn;
import standin.Store;

/** The in-app purchase screen; the purchase rules and the user info JSON. */
public class PurchaseTest extends AppTest {

	@Test
	public void productsShownAndNothingIsBoughtUnpaid() {
		login("ann");
		billing();
		MainActivity iab = start(MainActivity.class, null);
		await("inventory", () -> IABConfig.mInventory != null);
		ListView lv = iab.findViewById(R.id.iab_listview);
		assertEquals("Get All Features!|Instantly get all the features now!||Remove Ads|Support the Chat Rooms by removing ads!||"
				+ "Customize Chat Bubble Color|You are unique! Change the color of your text bubble!||", texts(lv));
		await("buy history on the server", () -> Store.userInfos.containsKey(Store.key("ann")));
		// With nothing owned, the history the screen sent for ann has an empty buy array.
		assertTrue(Store.userInfos.get(Store.key("ann")).getJson().contains("\"buy\":[]"));

		// Buying Remove Ads (row 1) fails here; the test expects an error dialog and no flag or ad
		// setting changed, so nothing is granted unpaid.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(dialogText(), dialogText().contains("Error purchasing"));
		assertFalse(IABConfig.isAdFree || IABConfig.isColorBubble || IABConfig.isSubscription);
		assertTrue(ConfigSetting.isShowAd);

		IABConfig.isColorBubble = true;
		// With the colour bubble already owned, its row (2) gives the already-have dialog instead
		// of starting a purchase.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertTrue(dialogText(), dialogText().contains("You already have this feature !"));
	}

	@Test
	public void billingErrors() throws Exception {
		login("ann");
		start(MainActivity.class, null);
		assertTrue(dialogText(), dialogText().contains("Problem setting up in-app billing"));

		billing().addOwned("inapp", "{\"productId\":\"1_no_ads\"}", "c2lnbmF0dXJl");
		start(MainActivity.class, null);
		await("query failure", () -> dialogText().contains("Failed to query inventory"));
		assertFalse(IABConfig.isAdFree);
	}

	@Test
	public void needToBuyAndAdSwitch() {
		List<SkuDetails> skus = IABConfig.getSkuList(); // subscription, ad-free, colour bubble
		assertTrue(IABConfig.isNeedToBuy(skus.get(0)) && IABConfig.isNeedToBuy(skus.get(1)) && IABConfig.isNeedToBuy(skus.get(2)));
		// setAdFree covers only the ad-free item and switches ConfigSetting.isShowAd along with
		// it.
		IABConfig.setAdFree(true);
		assertFalse(IABConfig.isNeedToBuy(skus.get(1)));
		assertTrue(IABConfig.isNeedToBuy(skus.get(2)));
		assertFalse(ConfigSetting.isShowAd);
		IABConfig.setAdFree(false);
		assertTrue(ConfigSetting.isShowAd);
		// A subscription covers all three items and hides ads as well.
		IABConfig.setSubscription(true);
		assertFalse(IABConfig.isNeedToBuy(skus.get(0)) || IABConfig.isNeedToBuy(skus.get(1)) || IABConfig.isNeedToBuy(skus.get(2)));
		assertFalse(ConfigSetting.isShowAd);
	}

	@Test
	public void userInfoJsonWithAndWithoutPurchases() throws Exception {
		UserInfo ui = new UserInfo();
		ui.setUserName("ann");
		ui.setColorName("in_message_selector_blue");
		ui.setColor(1);
		JSONObject j = new JSONObject(JsonUtil.getUserInfoJson(ui, null));
		assertEquals("in_message_selector_blue", j.getString("colorname"));
		assertEquals(1, j.getInt("color"));
		assertFalse(j.has("buy"));

		// setAccessible lets the test reach Inventory's no-argument constructor and addPurchase
		// from outside their package.
		Constructor<Inventory> c = Inventory.class.getDeclaredConstructor();
		c.setAccessible(true);
		Inventory inv = c.newInstance();
		Method add = Inventory.class.getDeclaredMethod("addPurchase", Purchase.class);
		add.setAccessible(true);
		add.invoke(inv, new Purchase("subs", "{\"productId\":\"3_subscription_all\"}", "sig"));
		// Each purchase becomes an entry of buy, with its item type as skutype and its purchase
		// JSON, parsed, under originjson.
		JSONObject buy = new JSONObject(JsonUtil.getUserInfoJson(ui, inv)).getJSONArray("buy").getJSONObject(0);
		assertEquals("subs", buy.getString("skutype"));
		assertEquals("3_subscription_all", buy.getJSONObject("originjson").getString("productId"));
	}

	/** Registers the billing service stand-in for the billing BIND intent. */
	static BillingServiceStandIn billing() {
		Application app = RuntimeEnvironment.getApplication();
		// This action and package must equal those of the app's bind intent, or the registrations
		// below do not match it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName cn = new ComponentName("com.android.vending", "standin.BillingServiceStandIn");
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = cn.getPackageName();
		ri.serviceInfo.name = cn.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
		BillingServiceStandIn service = new BillingServiceStandIn();
		// Robolectric hands this binder to the app's connection on bindService; it is returned so
		// that tests can add owned purchases.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, service);
		return service;
	}
}
