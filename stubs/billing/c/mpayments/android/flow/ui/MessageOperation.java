/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.flow.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.purchase.PurchaseSession;

/** A message to the user: OK confirms, Cancel (when cancelable) declines, Back dismisses. */
public class MessageOperation extends CancelableOperation {
	private String title;
	private String message;
	private AlertDialog dialog;

	public MessageOperation(FlowStateListener listener, PurchaseSession session) {
		super(listener, session);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(session.getContext()).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onConfirm();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						listener.onDismiss();
					}
				});
		if (cancelable) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					listener.onDecline();
				}
			});
		}
		dialog = builder.show();
	}

	public void destroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
