/*
 * Turns the three outcomes of a flow step into purchase actions on the shared PurchaseController:
 * a decline shows a canceled message with the nothing-charged note, a dismiss resumes the purchase
 * and a confirm restarts it.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.flow.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class CancelFlowHandler
  implements FlowStateListener
{
  final PurchaseController controller;
  
  CancelFlowHandler(PurchaseController paramPurchaseController)
  {
    this.controller = paramPurchaseController;
  }
  
  @Override
  public void onDecline()
  {
    // The message reports to the controller's messageListener and is made the current operation
    // before run, so later teardown through the controller can find and destroy it.
    MessageOperation localMessageOperation = new MessageOperation(this.controller.messageListener, this.controller.session);
    localMessageOperation.setTitle(StringResources.getString((Context)this.controller.contextRef.get(), "purchase_canceled"));
    localMessageOperation.setMessage(StringResources.getString((Context)this.controller.contextRef.get(), "nothing_charged_note"));
    PurchaseController.setCurrentOperation(this.controller, localMessageOperation);
    localMessageOperation.run();
  }
  
  @Override
  public void onDismiss()
  {
    Logger.log("Continuing with normal purchase flow.");
    this.controller.continuePurchase();
  }
  
  @Override
  public void onConfirm()
  {
    this.controller.restartPurchase();
  }
}
