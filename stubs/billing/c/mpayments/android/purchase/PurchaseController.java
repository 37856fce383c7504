/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import java.lang.ref.WeakReference;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.flow.TransactionCallback;
import c.mpayments.android.flow.processing.ProcessingOperation;
import c.mpayments.android.flow.ui.CancelableOperation;
import c.mpayments.android.flow.ui.MessageOperation;
import c.mpayments.android.util.Logger;

/**
 * Runs one purchase: the processing step, with a cancel prompt beside it, then the billing answer,
 * which here is always unpaid.
 */
public class PurchaseController {
	final WeakReference<PurchaseListener> listenerRef;
	final WeakReference<Context> contextRef;
	final PurchaseSession session;
	final FlowStateListener messageListener = new FailureHandler(this);
	final FlowStateListener cancelMessageListener = new CanceledHandler(this);
	final FlowStateListener processingListener = new ProcessingHandler(this);
	final FlowStateListener cancelFlowListener = new CancelFlowHandler(this);
	final TransactionCallback transactionCallback = new PurchaseResultHandler(this);
	CancelableOperation currentOperation;
	CancelableOperation additionalOperation;

	public PurchaseController(PurchaseRequest request, Context context, PurchaseListener listener) {
		listenerRef = new WeakReference<PurchaseListener>(listener);
		contextRef = new WeakReference<Context>(context);
		session = new PurchaseSession(request, context);
	}

	public void start() {
		setAdditionalOperation(new MessageOperation(cancelFlowListener, session), true);
		setCurrentOperation(this, new ProcessingOperation(processingListener, session));
		currentOperation.run();
		continuePurchase();
	}

	/** The billing answer: no billing service can be had here, so the purchase is not paid. */
	void continuePurchase() {
		transactionCallback.onFailure();
	}

	void restartPurchase() {
		start();
	}

	CancelableOperation getCurrentOperation() {
		return currentOperation;
	}

	static void setCurrentOperation(PurchaseController controller, CancelableOperation operation) {
		controller.currentOperation = operation;
	}

	static CancelableOperation getAdditionalOperation(PurchaseController controller, boolean cancelable) {
		return controller.additionalOperation;
	}

	void setAdditionalOperation(CancelableOperation operation, boolean cancelable) {
		additionalOperation = operation;
	}

	PurchaseResponse createResponse() {
		return new PurchaseResponse();
	}

	/** No billing transaction is ever stored here, so there is none to remove. */
	static void removeTransaction(PurchaseController controller, String transactionId) {
		Logger.log("Transaction " + transactionId + " removed.");
	}
}
