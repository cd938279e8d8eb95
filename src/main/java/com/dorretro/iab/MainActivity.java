/*
 * Drives the purchase screen: it lists the products from IABConfig, sets up the billing helper,
 * reconciles owned purchases into IABConfig, and starts a purchase flow when a row is tapped.
 * onCreate loads the stored flags first, then starts the asynchronous helper setup. When setup
 * succeeds, the inventory query runs, and its listener updates and saves IABConfig. A purchase
 * result comes back through onActivityResult to the helper and then to mPurchaseFinishedListener,
 * which sets the matching flag and saves it.
 */
package com.dorretro.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.iab.util.IabHelper;
import com.dorretro.iab.util.IabResult;
import com.dorretro.iab.util.Inventory;
import com.dorretro.iab.util.Purchase;
import com.dorretro.iab.util.SkuDetails;
import com.dorretro.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// Debug tag, for logging
	static final String TAG = "In_app_purchase";

	// Request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// SKUs for our products: ad removal and color bubble
	static final String SKU_PREMIUM = "1_no_ads";
	/**
	 * Like SKU_PREMIUM and SKU_SUBSCRIPTION, this must equal IABConfig's string for the same
	 * product. Inventory lookups and purchase branches here use these copies, while clicks and
	 * isNeedToBuy use IABConfig's.
	 */
	static final String SKU_COLOR_BUBBLE = "2_color_bubble_normal";
	
	// SKU for our subscription (all features)
	static final String SKU_SUBSCRIPTION = "3_subscription_all";

	// Does the user have the ad-free upgrade?
	boolean mIsAdFree = false;

	// Does the user have an active subscription to all features?
	boolean mSubscribedToAll = false;


	// The helper object
	IabHelper mHelper;

	/**
	 * The same list instance that IABConfig.getSkuList caches and that the adapter displays.
	 */
	List<SkuDetails> mSkus;
	ListView lv;
	SkuListAdapter skuAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics library sees each visible
		// period.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_iab_main);
		// Stored flags are loaded before the list and the billing setup. This lets isNeedToBuy
		// work from saved state even if setup or the query fails.
		loadData();// load previous purchase state

		// set up the UI
		initUI();
		initListView();
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		try {
			Log.d(TAG, "Creating IAB helper.");
			// If the constructor throws, mHelper stays null and the error is only logged.
			mHelper = new IabHelper(this, IABConfig.base64EncodedPublicKey);

			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup...");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					// On failure the inventory is never queried, so IABConfig keeps the flags
					// loaded from preferences.
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: "
								+ result);
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					// Queries details for every catalogue id taken from IABConfig, so the query
					// covers exactly the rows shown.
					List<String> moreSkus=new ArrayList<String>();
					for (SkuDetails sku : IABConfig.getSkuList()) {
						moreSkus.add(sku.getSku());
					}
					mHelper.queryInventoryAsync(true, moreSkus,
							mGotInventoryListener);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "IABHelper get error:" + e.getMessage());
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Stored before the failure check, so IABConfig.mInventory holds whatever the helper
			// passed, even for a failed query.
			IABConfig.mInventory=inventory;
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload. See verifyDeveloperPayload().
			 */

			// Do we have the ad-free upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// The ad-free flag is overwritten with the query result. A true value restored from
			// preferences is therefore cleared when no such purchase is reported.
			mIsAdFree = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User  " + (mIsAdFree ? "has AD Free" : "has NOT AD Free :")
					+ SKU_PREMIUM);
			IABConfig.isAdFree = mIsAdFree ;

			// Do we have the all-features subscription?
			Purchase infiniteGasPurchase = inventory.getPurchase(SKU_SUBSCRIPTION);
			mSubscribedToAll = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));
			Log.d(TAG, "User " + (mSubscribedToAll ? "has" : "has NOT  ")
					+ " All subscription:" + SKU_SUBSCRIPTION);
			// Subscription and bubble flags are only ever raised here, never cleared. A true value
			// loaded from preferences survives a query that finds no purchase.
			if (mSubscribedToAll) {
				IABConfig.isSubscription = true;
			}

			Purchase colorBubblePurchase = inventory.getPurchase(SKU_COLOR_BUBBLE);
			if (colorBubblePurchase != null && verifyDeveloperPayload(colorBubblePurchase)) {
				 Log.d(TAG, "User DOES   HAVE    color bubble: " + SKU_COLOR_BUBBLE);
				 IABConfig.isColorBubble = true;
			}  else {
				 Log.d(TAG, "User DOES NOT HAVE  color bubble: " + SKU_COLOR_BUBBLE);
			}

			
			// Persists the reconciled flags and refreshes ConfigSetting before the screen is
			// re-enabled.
			IABConfig.saveBuyHistory();
			updateUi();
			setWaitScreen(false);
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};



	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// Both failure paths return before any flag changes or anything is saved.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Ids are compared exactly here, unlike the case-insensitive checks in isNeedToBuy. A
			// purchase with any other id changes no flag but is still saved below.
			if (purchase.getSku().equals(SKU_COLOR_BUBBLE)) {
				// bought the color bubble! Indicate that the user has the
				// color bubble.
				Log.d(TAG, "Purchase SKU_COLOR_BUBBLE" );
				IABConfig.isColorBubble = true;
				alert(getString(R.string.thank_for_color_bubble));
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought ad removal
				Log.d(TAG, "Purchase is SKU_PREMIUM ");
				alert(getString(R.string.thank_for_ads));
				mIsAdFree = true ;
				IABConfig.isAdFree = true;
				updateUi();
				setWaitScreen(false);

			} else if (purchase.getSku().equals(SKU_SUBSCRIPTION)) {
				// bought the all-features subscription
				Log.d(TAG, "SKU_SUBSCRIPTION   purchased.");
				alert(getString(R.string.thank_for_all));
				mSubscribedToAll = true;
				IABConfig.isSubscription=true ;
				updateUi();
				setWaitScreen(false);
			}
			// Runs for every purchase that passed both checks: it stores the flags to preferences
			// and refreshes ConfigSetting.
			IABConfig.saveBuyHistory();
		}
	};


	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				// saveData only rewrites the current IABConfig flags; nothing here changes a flag
				// for the consumed item.
				saveData();
			} else {
				complain("Error while consuming: " + result);
			}
			updateUi();
			setWaitScreen(false);
			Log.d(TAG, "End consumption flow.");
		}
	};

	public void updateUi() {
	}

	void setWaitScreen(boolean set) {
	}

	void complain(String message) {
		// Logs the message as an error and also shows it to the user as a dialog through alert.
		Log.e(TAG, "**** cupidschat Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// With a null listener, the OK button only dismisses the dialog.
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void saveData() {
		IABConfig.saveBuyHistory();
	}

	void loadData() {
		IABConfig.initBuyHistory();
	}

	private void initUI() {
		Button btnBack = (Button) findViewById(R.id.iab_button_back);
		btnBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.iab_button_back:
			finish();
			break;
		default:
		}
	}

	private void initListView() {
		lv = (ListView) findViewById(R.id.iab_listview);
		mSkus = IABConfig.getSkuList();

		// The adapter holds the same list reference, so positions from the list view index
		// straight into mSkus.
		skuAdapter = new SkuListAdapter(this, mSkus);
		lv.setAdapter(skuAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int position = mi.position;
				SkuDetails sku = mSkus.get(position)
						;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Checks run in order: first subscription support on the device, then ownership
			// through isNeedToBuy, then the choice of flow. Any exception, including one from a
			// null mHelper, is caught and logged, and no flow starts.
			SkuDetails sku = (SkuDetails) skuAdapter.getItem(position);
			if (sku != null) {
				if (sku.getSku().equalsIgnoreCase(IABConfig.SKU_SUBSCRIPTION)
						&& !mHelper.subscriptionsSupported()) {
					complain("Subscriptions not supported on your device yet. Sorry!");
				} else if (IABConfig.isNeedToBuy(sku) == false) {
					DialogHelper.showInfo(this, "Oops... ", "You already have this feature !");
				} else if (sku.getSku()
						.equalsIgnoreCase(IABConfig.SKU_SUBSCRIPTION)) {
					mHelper.launchSubscriptionPurchaseFlow(this, sku.getSku(),
							RC_REQUEST, mPurchaseFinishedListener,
							ChatApplication.getLoginName());
				} else {
					mHelper.launchPurchaseFlow(this, sku.getSku(),
							RC_REQUEST, mPurchaseFinishedListener,
							ChatApplication.getLoginName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "buy item have error:" + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first chance at every result; only results it reports as unhandled
		// reach the superclass.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 * The payload is read but not checked; every purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.d(TAG, "Destroying helper.");
			// The null check covers a helper that was never created. Nulling mHelper in finally
			// drops the reference even when dispose throws.
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mHelper = null;
		}
	}
}
