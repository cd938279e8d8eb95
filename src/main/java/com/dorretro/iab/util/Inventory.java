/*
 * Collects a query's results in two insertion-ordered maps keyed by SKU. The package-private add
 * methods fill it during a query, and the public getters read it afterwards.
 */
package com.dorretro.iab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a query of the billing service found: owned items and product details, by SKU. */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	Inventory() {
	}

	/** The purchase of this SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// Returns a new list, so changing it leaves the map untouched; the order follows
		// insertion.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	/**
	 * Compares with the type given at construction of each Purchase, not with anything in its
	 * JSON.
	 */
	List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType)) {
				skus.add(p.getSku());
			}
		}
		return skus;
	}

	void addPurchase(Purchase p) {
		// A second purchase of the same SKU replaces the first, and LinkedHashMap keeps the first
		// one's place in the order.
		mPurchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
