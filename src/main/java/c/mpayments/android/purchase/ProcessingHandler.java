/*
 * Handles the three outcomes of a processing step. Dismiss reports the purchase as canceled,
 * decline shows a retry message with the nothing-charged note, and confirm switches the session to
 * a progress display and lets the additional operation be canceled while the controller waits.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.flow.FlowStateListener;
import c.mpayments.android.flow.processing.ProcessingOperation;
import c.mpayments.android.flow.ui.CancelableOperation;
import c.mpayments.android.flow.ui.MessageOperation;
import c.mpayments.android.util.StringResources;

class ProcessingHandler
  implements FlowStateListener
{
  final PurchaseController controller;
  
  ProcessingHandler(PurchaseController paramPurchaseController)
  {
    this.controller = paramPurchaseController;
  }
  
  @Override
  public void onDismiss()
  {
    PurchaseResponse localPurchaseResponse = this.controller.createResponse();
    if (this.controller.listenerRef.get() != null) {
      ((PurchaseListener)this.controller.listenerRef.get()).onPurchaseCanceled(localPurchaseResponse);
    }
  }
  
  @Override
  public void onDecline()
  {
    MessageOperation localMessageOperation = new MessageOperation(this.controller.messageListener, this.controller.session);
    localMessageOperation.setTitle(StringResources.getString((Context)this.controller.contextRef.get(), "purchase_unsuccessfull"));
    localMessageOperation.setMessage(StringResources.getString((Context)this.controller.contextRef.get(), "please_try_again") + '\n' + StringResources.getString((Context)this.controller.contextRef.get(), "nothing_charged_note"));
    // The message must be current before run, as on the cancel path in CancelFlowHandler.
    PurchaseController.setCurrentOperation(this.controller, localMessageOperation);
    localMessageOperation.run();
  }
  
  @Override
  public void onConfirm()
  {
    // The progress text is two resource strings on separate lines.
    String str = StringResources.getString((Context)this.controller.contextRef.get(), "processing_please_wait") + '\n' + StringResources.getString((Context)this.controller.contextRef.get(), "processing3");
    this.controller.session.showProgress(str);
    // Only a CancelableOperation gets setCancelable(true); any other additional operation is left
    // as it is.
    if ((PurchaseController.getAdditionalOperation(this.controller, true) instanceof CancelableOperation)) {
      ((CancelableOperation)this.controller.additionalOperation).setCancelable(true);
    }
    // A ProcessingOperation is dropped from current by direct field assignment, without destroy,
    // so the destroy calls in PurchaseResultHandler no longer reach it.
    if ((this.controller.getCurrentOperation() instanceof ProcessingOperation)) {
      this.controller.currentOperation = null;
    }
  }
}
