/*
 * On confirm it builds the response, removes the session's stored transaction by id and reports
 * failure to the listener; decline and dismiss only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.util.Logger;

class FailureHandler
  implements FlowStateListener
{
  final PurchaseController controller;
  
  FailureHandler(PurchaseController paramPurchaseController)
  {
    this.controller = paramPurchaseController;
  }
  
  @Override
  public void onConfirm()
  {
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    if (this.controller.listenerRef.get() != null)
    {
      // Removal sits inside the listener check, so with no listener the transaction is kept; a
      // transaction with a null id is only logged.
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
  public void onDecline()
  {
    Logger.log("Reached impossible state.");
  }
  
  @Override
  public void onDismiss()
  {
    Logger.log("Reached impossible state.");
  }
}
