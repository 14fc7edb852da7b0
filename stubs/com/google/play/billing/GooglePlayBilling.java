package com.google.play.billing;

import android.util.Log;

/**
 * Stand-in for Google Play billing, a store service that is not had here. It takes a purchase
 * request and answers unpaid, always: no store is reached and nothing is charged. Only code among
 * the tests sets paid, to stand for a store that took the payment.
 */
public final class GooglePlayBilling {
	public interface PurchaseListener {
		void onPurchaseResult(boolean paid, String message);
	}

	private static boolean paid = false;

	public static void purchase(String productId, PurchaseListener listener) {
		Log.i("GooglePlayBilling", "purchase " + productId);
		listener.onPurchaseResult(paid, paid ? "paid" : "Google Play billing is not available");
	}
}
