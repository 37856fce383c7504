/*
 * Receives the final transaction outcome and reports it to the purchase listener. Each callback
 * builds a PurchaseResponse from the controller and delivers it only if the listener reference
 * yields an object. Success and failure also remove the stored transaction by id and destroy
 * operations held by the controller. Cancel replaces the screen with a canceled message, and
 * pending reports without any teardown.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.flow.TransactionCallback;
import c.mpayments.android.flow.processing.ProcessingOperation;
import c.mpayments.android.flow.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class PurchaseResultHandler
  implements TransactionCallback
{
  final PurchaseController controller;
  
  PurchaseResultHandler(PurchaseController paramPurchaseController)
  {
    this.controller = paramPurchaseController;
  }
  
  @Override
  public void onCancel()
  {
    // getDialog() is dereferenced directly, so the session must hold a dialog when onCancel runs.
    this.controller.session.getDialog().dismiss();
    // A ProcessingOperation is destroyed but stays current, so the check below sees it as a
    // non-message operation and replaces it.
    if ((this.controller.getCurrentOperation() != null) && ((this.controller.getCurrentOperation() instanceof ProcessingOperation))) {
      this.controller.getCurrentOperation().destroy();
    }
    // When a MessageOperation is already current nothing new is shown; otherwise the canceled
    // message is built with cancelMessageListener, so its buttons route there rather than to
    // messageListener.
    if ((this.controller.getCurrentOperation() == null) || (!(this.controller.getCurrentOperation() instanceof MessageOperation)))
    {
      MessageOperation localMessageOperation = new MessageOperation(this.controller.cancelMessageListener, this.controller.session);
      localMessageOperation.setTitle(StringResources.getString((Context)this.controller.contextRef.get(), "purchase_canceled"));
      localMessageOperation.setMessage(StringResources.getString((Context)this.controller.contextRef.get(), "purchase_has_been_canceled") + '\n' + StringResources.getString((Context)this.controller.contextRef.get(), "phone_bill_maybe_charged"));
      PurchaseController.setCurrentOperation(this.controller, localMessageOperation);
      localMessageOperation.run();
    }
  }
  
  @Override
  public void onFailure()
  {
    // The session is reset only when there is an operation to tear down, and before either one is
    // destroyed.
    if ((this.controller.getCurrentOperation() != null) || (PurchaseController.getAdditionalOperation(this.controller, true) != null))
    {
      this.controller.session.reset();
      if (this.controller.getCurrentOperation() != null)
      {
        Logger.log("Destroying current operation...");
        this.controller.getCurrentOperation().destroy();
        PurchaseController.setCurrentOperation(this.controller, null);
      }
      if (PurchaseController.getAdditionalOperation(this.controller, true) != null)
      {
        Logger.log("Destroying additional operation...");
        PurchaseController.getAdditionalOperation(this.controller, true).destroy();
        this.controller.setAdditionalOperation(null, true);
      }
    }
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    if (this.controller.listenerRef.get() != null)
    {
      // Same removal rule as FailureHandler.onConfirm: only with a listener and a transaction, and
      // a null id is only logged.
      if (this.controller.session.getTransaction() != null)
      {
        String str = this.controller.session.getTransactionId();
        if (str != null) {
          PurchaseController.removeTransaction(this.controller, str);
        } else {
          Logger.log("Transaction id is null and cannot be removed.");
        }
      }
      ((PurchaseListener)this.controller.listenerRef.get()).onPurchaseFailed(localPurchaseResponse);
    }
  }
  
  @Override
  public void onPending()
  {
    // Pending leaves the operations and the stored transaction in place.
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    if (this.controller.listenerRef.get() != null) {
      ((PurchaseListener)this.controller.listenerRef.get()).onPurchasePending(localPurchaseResponse);
    }
  }
  
  @Override
  public void onSuccess()
  {
    // In test mode the stored transaction is not removed; otherwise a null id is only logged.
    if (!this.controller.session.getRequest().isTestModeEnabled())
    {
      String str = this.controller.session.getTransactionId();
      if (str != null) {
        PurchaseController.removeTransaction(this.controller, str);
      } else {
        Logger.log("Transaction id is null and cannot be removed.");
      }
    }
    // Only the current operation is torn down here; the additional operation is not touched.
    if (this.controller.getCurrentOperation() != null)
    {
      this.controller.getCurrentOperation().destroy();
      PurchaseController.setCurrentOperation(this.controller, null);
    }
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    if (this.controller.listenerRef.get() != null) {
      ((PurchaseListener)this.controller.listenerRef.get()).onPurchaseSuccess(localPurchaseResponse);
    }
  }
}
