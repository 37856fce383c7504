/*
 * Checks that a declined purchase makes PurchaseController show an alert titled with the
 * purchase_unsuccessfull string. Robolectric supplies a bare Activity as the page, and the
 * controller's processingListener.onDecline is called directly. The test then reads the latest
 * dialog's title.
 */
package c.mpayments.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.util.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProcessingHandlerTest {
	@Test
	public void declinedProcessingSaysThePurchaseFailed() {
		Activity page = Robolectric.setupActivity(Activity.class);
		PurchaseController controller = new PurchaseController(new PurchaseRequest("key"), page, null);
		controller.processingListener.onDecline();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(StringResources.getString(page, "purchase_unsuccessfull"), shadowOf(shown).getTitle());
	}
}
