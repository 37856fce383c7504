/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.purchase;

import android.app.ProgressDialog;
import android.content.Context;

import c.mpayments.android.PurchaseRequest;

/** One purchase: its request, its progress dialog and its billing transaction, if any. */
public class PurchaseSession {
	private final PurchaseRequest request;
	private final ProgressDialog dialog;
	private String transactionId;

	PurchaseSession(PurchaseRequest request, Context context) {
		this.request = request;
		this.dialog = new ProgressDialog(context);
	}

	public Context getContext() {
		return dialog.getContext();
	}

	public PurchaseRequest getRequest() {
		return request;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public String getTransaction() {
		return transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void showProgress(String message) {
		dialog.setMessage(message);
		dialog.show();
	}

	public void reset() {
		dialog.dismiss();
		transactionId = null;
	}
}
