/*
 * On confirm it destroys and clears the controller's current and additional operations, then
 * reports the purchase as canceled to the listener; decline and dismiss only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.util.Logger;

class CanceledHandler
  implements FlowStateListener
{
  final PurchaseController controller;
  
  CanceledHandler(PurchaseController paramPurchaseController)
  {
    this.controller = paramPurchaseController;
  }
  
  @Override
  public void onConfirm()
  {
    // Each operation is destroyed and then cleared, so nothing left on the controller points at a
    // destroyed operation when the listener is called.
    if (this.controller.getCurrentOperation() != null)
    {
      this.controller.getCurrentOperation().destroy();
      PurchaseController.setCurrentOperation(this.controller, null);
    }
    if (PurchaseController.getAdditionalOperation(this.controller, true) != null)
    {
      PurchaseController.getAdditionalOperation(this.controller, true).destroy();
      this.controller.setAdditionalOperation(null, true);
    }
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    // If the listener reference yields null, the response is still built but not delivered.
    if (this.controller.listenerRef.get() != null) {
      ((PurchaseListener)this.controller.listenerRef.get()).onPurchaseCanceled(localPurchaseResponse);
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
