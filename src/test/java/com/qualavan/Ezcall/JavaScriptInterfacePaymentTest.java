package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.qualavan.Ezcall.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfacePaymentTest {
	private JavaScriptInterface bridge;

	@Before
	public void openPage() throws Exception {
		TestPhone.install();
		Intent intent = new Intent(TestPhone.app(), WebViewActivity.class).putExtra("url", C.URL_CHECK_RATE);
		bridge = new JavaScriptInterface(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
	}

	@Test
	public void purchaseEndsUnpaid() throws Exception {
		TestPhone.sim("gb", "447700900123", "234150000000001", "23415");
		bridge.payFromCentili("key;42;en;top up;0");
		TestPhone.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSimOperatorStartsNoPurchase() throws Exception {
		TestPhone.sim("gb", "447700900123", "234150000000001", "");
		bridge.payFromCentili("key;42;en;top up;0");
		TestPhone.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Cannot get telephony operator information, please check your SIM card",
				ShadowToast.getTextOfLatestToast());
	}
}
