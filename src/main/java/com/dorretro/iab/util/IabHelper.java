/*
 * Wraps the Google Play in-app billing service (API 3). startSetup binds the service and checks
 * support, and purchases and inventory queries work only after it reports success.
 * launchPurchaseFlow starts a purchase and handleActivityResult finishes it; the activity must
 * call handleActivityResult from its onActivityResult. The request code, listener and item type
 * saved between those two calls tie them together. queryInventoryAsync runs queryPurchases and
 * querySkuDetails on a worker thread and posts the result to the main looper. Every purchase,
 * bought or owned, passes verifyPurchase before it is reported, and dispose unbinds and silences
 * pending callbacks.
 */
package com.dorretro.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.zalrabex.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's billing service (API version 3) through its bound interface. Setup binds the
 * service; inventory queries run on a background thread and their results are delivered on the main thread.
 * Every purchase's signature is checked with the public key given to the constructor.
 */
public class IabHelper {
	protected static final String TAG = "IabHelper";

	/**
	 * Codes returned by the service; the helper's own codes below are negative, so the two sets
	 * never clash.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Helper codes run from -1001 downward; getResponseDesc finds their text from their distance
	 * below -1000.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Item type strings sent to the service to pick one-time products or subscriptions.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Keys the service uses in its request and answer bundles and in the purchase result intent.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * Passed in every service call; setup fails when the service does not support this version for
	 * in-app items.
	 */
	static final int API_VERSION = 3;
	/**
	 * The bind intent is restricted to this package, so only a service from that package can
	 * answer it.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BIND_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	/**
	 * Handler on the main looper, so inventory results reach the listener on the main thread
	 * whatever thread ran the query.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	boolean mSetupDone = false;
	/**
	 * Volatile because the connection callbacks and the runnable posted by the worker check it
	 * after dispose may have run.
	 */
	volatile boolean mDisposed = false;
	boolean mSubscriptionsSupported = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	// the purchase flow that waits for its activity result
	int mRequestCode;
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold on to the activity that made
		// it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; the listener hears whether billing (API 3, in-app items) is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device.");
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(BIND_PACKAGE);
		// Asks the package manager whether any service answers the bind intent; with none, setup
		// fails at once without binding.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(unavailable);
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection arriving after dispose is ignored, so a disposed helper never
				// reports setup.
				if (mDisposed) {
					return;
				}
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(binder);
				if (mService == null) {
					listener.onIabSetupFinished(unavailable);
					return;
				}
				String packageName = mContext.getPackageName();
				try {
					// In-app support is required or setup fails; subscription support is only
					// recorded and never fails setup.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
					mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
					logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "supported.");
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				// mSetupDone is set only here, after both checks, and every purchase and query
				// checks it first.
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		// false means the service could not be bound: the connection is dropped and setup reports
		// unavailable. When true, the outcome arrives later through onServiceConnected.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(unavailable);
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only when a connection was made; setting mDisposed makes later connection
		// callbacks and posted inventory results do nothing.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mSetupDone = false;
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	public boolean subscriptionsSupported() {
		return mSetupDone && mSubscriptionsSupported;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Asks the service for the buy intent and starts it; the result comes through handleActivityResult. */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Read once into a local because onServiceDisconnected may null the field on another
		// thread.
		IInAppBillingService service = mService;
		if (!mSetupDone || service == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service is not set up."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logError("Unable to buy item, Error response: " + getResponseDesc(response));
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			// Code, listener and type are stored just before the intent starts, so
			// handleActivityResult can match the result to this flow.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clears the listener stored above, so a later result with the same code is not taken
			// for this failed launch.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Ends a purchase flow started with this request code; false for any other request code. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false, leaving the result to the caller, when the code differs or no flow is
		// pending; the listener is cleared before any callback, so each flow finishes once.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A null intent counts as a bad response before the result code is examined.
		int responseCode = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		logDebug("Purchase result: " + resultCode + ", response: " + getResponseDesc(responseCode));
		// Checks run in this order: canceled, any result other than OK, missing data, a non-OK
		// service code, missing fields, unparsable JSON, failed signature; the first that applies
		// ends the flow. Example: RESULT_OK with RESPONSE_CODE 7 reports code 7 and no purchase.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
			return true;
		} else if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (purchaseData == null || dataSignature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
					"IAB returned null purchaseData or dataSignature"), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		// A failed signature still hands over the parsed purchase with the verification-failed
		// code, so the caller can see which SKU failed.
		if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/**
	 * Queries owned items (and, when asked, details of the owned and the given SKUs) of both item types on
	 * a background thread; the listener is called on the main thread, with a null inventory on failure.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final IInAppBillingService service = mService;
		if (!mSetupDone || service == null) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service is not set up."), null);
			return;
		}
		// Subscription support is read before the thread starts, and the service was captured
		// above, so the worker never reads fields that dispose clears.
		final boolean withSubs = mSubscriptionsSupported;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					int r = queryPurchases(service, inv, ITEM_TYPE_INAPP);
					// Each step runs only if every earlier one returned OK, and the first failing
					// code becomes the result; subscriptions are queried only where supported.
					if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						r = querySkuDetails(service, inv, ITEM_TYPE_INAPP, moreSkus);
					}
					if (r == BILLING_RESPONSE_RESULT_OK && withSubs) {
						r = queryPurchases(service, inv, ITEM_TYPE_SUBS);
						if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
							r = querySkuDetails(service, inv, ITEM_TYPE_SUBS, moreSkus);
						}
					}
					result = r == BILLING_RESPONSE_RESULT_OK
							? new IabResult(r, "Inventory refresh successful.")
							: new IabResult(r, "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// On any failure the listener gets a null inventory, even if some items were added
				// before the failing step.
				final Inventory finalInv = result.isSuccess() ? inv : null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A helper disposed while the query ran never calls the listener.
						if (!mDisposed) {
							listener.onQueryInventoryFinished(finalResult, finalInv);
						}
					}
				});
			}
		}, "IabHelper-queryInventory").start();
	}

	/** Adds the verified purchases of itemType; a purchase that fails verification is left out and fails the query. */
	int queryPurchases(IInAppBillingService service, Inventory inv, String itemType)
			throws RemoteException, JSONException {
		logDebug("Querying owned items, item type: " + itemType);
		boolean verificationFailed = false;
		// getPurchases answers in pages: a null token asks for the first page, and each answer's
		// token fetches the next until the token is empty.
		String continueToken = null;
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logDebug("getPurchases() failed: " + getResponseDesc(response));
				return response;
			}
			ArrayList<String> items = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
			ArrayList<String> data = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The three lists are parallel by index; data and signatures must match in length,
			// while items only feeds the log and is guarded by its own size check.
			if (items == null || data == null || signatures == null || data.size() != signatures.size()) {
				logError("Bundle returned from getPurchases() doesn't contain required fields.");
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); ++i) {
				// An unverified purchase is left out but the loop goes on, so every verified
				// purchase is still added and the failure is reported at the end.
				if (verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
					inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
				} else {
					logError("Purchase signature verification FAILED for sku " + (i < items.size() ? items.get(i) : "?"));
					verificationFailed = true;
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		// Example: two owned items, one with a bad signature, give an inventory with one purchase
		// and IABHELPER_VERIFICATION_FAILED, which queryInventoryAsync turns into a failed result
		// with a null inventory.
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(IInAppBillingService service, Inventory inv, String itemType, List<String> moreSkus)
			throws RemoteException, JSONException {
		// Asks for the owned SKUs of this type, from the purchases just queried, plus moreSkus
		// without duplicates. Example: owned [a] and moreSkus [a, b] ask for [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(itemType));
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask for, the service is not called and the step counts as OK.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logDebug("getSkuDetails() failed: " + getResponseDesc(response));
			return response;
		}
		ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (details == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		for (String json : details) {
			// Every returned detail entry is added under this item type.
			inv.addSkuDetails(new SkuDetails(itemType, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** RSA SHA1 signature check of signedData with the X.509 public key in base64; any failure is false. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A missing key, data or signature fails at once, before any verification is tried.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the purchase JSON exactly as received, so
			// the string must reach here unchanged.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "Signature verification failed.");
				return false;
			}
			return true;
		} catch (Exception e) {
			// a key or signature that does not decode, or a key that is not an RSA X.509 key
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	/** RESPONSE_CODE of a bundle; a bundle without it means OK. */
	static int getResponseCode(Bundle b) {
		// A missing bundle or a missing key counts as OK; Integer and Long values are accepted,
		// and any other type is a bad response.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			// Long values are narrowed to int with a plain cast.
			return (int) ((Long) o).longValue();
		}
		Log.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Indexed by service code: RESPONSE_DESC[3] is "Billing Unavailable", matching
	 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
	 */
	static final String[] RESPONSE_DESC = ("OK/User Canceled/Service Unavailable/Billing Unavailable/Item unavailable/"
			+ "Developer Error/Error/Item Already Owned/Item not owned").split("/");
	/**
	 * Indexed by -1000 minus the helper code: -1001 reads index 1 and -1008 reads index 8, so
	 * index 0 is never reached.
	 */
	static final String[] HELPER_DESC = ("/Remote exception/Bad response received/Purchase signature verification failed/"
			+ "Send intent failed/User cancelled/Unknown purchase response/Unknown/Unknown error").split("/");

	public static String getResponseDesc(int code) {
		String desc = "Unknown";
		// Example: -1003 gives -1000 - (-1003) = 3, so the text is "-1003:Purchase signature
		// verification failed"; codes outside both ranges, such as 9 or -1009, keep "Unknown".
		if (code >= 0 && code < RESPONSE_DESC.length) {
			desc = RESPONSE_DESC[code];
		} else if (code <= -1001 && code > -1000 - HELPER_DESC.length) {
			desc = HELPER_DESC[-1000 - code];
		}
		return code + ":" + desc;
	}

	/**
	 * Debug lines appear only after enableDebugLogging(true); logError writes whatever the
	 * setting.
	 */
	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	void logError(String msg) {
		Log.e(TAG, "In-app billing error: " + msg);
	}
}
