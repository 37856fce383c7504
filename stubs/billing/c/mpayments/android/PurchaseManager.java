/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android;

import android.content.Context;

import c.mpayments.android.purchase.PurchaseController;
import c.mpayments.android.util.Logger;

public class PurchaseManager {
	private static PurchaseListener listener;
	private static boolean pendingTransactionHandling = true;

	public static void attachPurchaseListener(PurchaseListener purchaseListener) {
		listener = purchaseListener;
	}

	public static void setPendingTransactionHandlingEnabled(boolean enabled) {
		pendingTransactionHandling = enabled;
	}

	public static void startPurchase(PurchaseRequest request, Context context) {
		Logger.log("Starting purchase " + request + " for " + BillingActivity.mcc + "/" + BillingActivity.mnc
				+ ", pending transaction handling " + pendingTransactionHandling);
		new PurchaseController(request, context, listener).start();
	}
}
