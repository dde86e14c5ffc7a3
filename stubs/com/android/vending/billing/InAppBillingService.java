package com.android.vending.billing;

import java.util.ArrayList;

/**
 * Stands in for Google Play's in-app billing service. It owns nothing and refuses every purchase;
 * only test code may call setPaid to make purchases go through.
 */
public class InAppBillingService {

	private static boolean paid = false;
	private static ArrayList<String> owned = new ArrayList<String>();

	/** Product ids that the user owns. */
	public static ArrayList<String> getPurchases() {
		return new ArrayList<String>(owned);
	}

	/** Buys the product; returns whether it was paid for. */
	public static boolean purchase(String sku) {
		if (paid && !owned.contains(sku)) {
			owned.add(sku);
		}
		return paid;
	}

	/** For tests only: true lets purchases go through, false restores the unpaid store. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		owned.clear();
	}
}
