/*
 * Stand-in for Google Play's in-app billing service (not the real service; written for this project from
 * the calls of com.dorretro.iab.util.IabHelper). It answers as for a user who has paid nothing: billing is
 * supported for "inapp" and "subs", nothing is owned, it has no product catalogue (empty DETAILS_LIST),
 * and every purchase answers response 1 (user cancelled), so no purchase completes.
 * Only a test's own call to addOwned gives it an owned item. The app never starts it: a test registers it
 * with Robolectric's shadows (ShadowPackageManager / ShadowApplication) for the BIND intent.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	private final ArrayList<String[]> owned = new ArrayList<String[]>(); // {itemType, sku, json, signature}

	/** For tests only: records an owned item of itemType ("inapp" or "subs"); json holds its "productId". */
	public synchronized void addOwned(String itemType, String json, String signature) throws JSONException {
		String sku = new JSONObject(json).getString("productId");
		owned.add(new String[] { itemType, sku, json, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only API version 3 counts as supported here, while Google Play also answers OK for its
		// later billing API versions.
		if (apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type))) {
			return RESULT_OK;
		}
		return RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned, so every
		// matching item comes at once; Google Play may split the list into pages.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] item : owned) {
			if (item[0].equals(type)) {
				skus.add(item[1]);
				data.add(item[2]);
				signatures.add(item[3]);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
}
