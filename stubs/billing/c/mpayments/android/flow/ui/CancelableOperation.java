/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.flow.ui;

import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.purchase.PurchaseSession;

/** A step of the purchase flow that reports to its listener. */
public abstract class CancelableOperation implements Runnable {
	protected final FlowStateListener listener;
	protected final PurchaseSession session;
	protected boolean cancelable;

	protected CancelableOperation(FlowStateListener listener, PurchaseSession session) {
		this.listener = listener;
		this.session = session;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void destroy() {
	}
}
