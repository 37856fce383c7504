/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.flow.processing;

import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.flow.ui.CancelableOperation;
import c.mpayments.android.purchase.PurchaseSession;

/** The processing step: the purchase is sent for billing. */
public class ProcessingOperation extends CancelableOperation {
	public ProcessingOperation(FlowStateListener listener, PurchaseSession session) {
		super(listener, session);
	}

	public void run() {
		listener.onConfirm();
	}
}
