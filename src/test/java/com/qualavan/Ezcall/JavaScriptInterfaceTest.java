/*
 * Calls JavaScriptInterface directly, the way the rate page's script would, on a WebViewActivity
 * opened at C.URL_CHECK_RATE on an activated US phone. It checks the account values the bridge
 * reports, the callback status, and log lines forwarded to Log's cache along with the polled
 * result of sending them. It also checks navigation back to HomeActivity and payFromCentili, which
 * is expected to end in a failed-purchase toast. The purchase sets BillingActivity's static mcc
 * and mnc from the SIM operator, or from a test network in test mode.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualavan.Ezcall.activity.HomeActivity;
import com.qualavan.Ezcall.activity.WebViewActivity;
import com.qualavan.Ezcall.net.ServerTalk;

import c.mpayments.android.BillingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The ezcall bridge, called as the rate page's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
	private Activity page;
	private JavaScriptInterface bridge;

	@Before
	public void openPage() throws Exception {
		TestPhone.activatedUsPhone();
		// WebViewActivity reads the page address from the "url" extra.
		Intent intent = new Intent(TestPhone.app(), WebViewActivity.class).putExtra("url", C.URL_CHECK_RATE);
		page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		bridge = new JavaScriptInterface(page);
	}

	@Test
	public void accountValues() {
		assertEquals("gb", bridge.getCountryCode("442079460000"));
		assertEquals("12125550123", bridge.getPhoneNumber());
		assertEquals("USD", bridge.getCurrency());
		// The rate table path is expected to end with the SIM's country, us.
		assertEquals(C.EZCALL_RATE_URL_BASE + "ezcall_android_2.5_rel_us/", bridge.getRateTableUrl());
		assertEquals(C.URL_HOST + "/easycall/service/client/1.0/rate/get_telinta_rate_new", bridge.getRateTableCallbackUrl());
		// The signature is checked with RandomSignature.check rather than against a fixed string.
		assertTrue(RandomSignature.check("1765500000", bridge.getRandomSignature("1765500000")));
	}

	@Test
	public void callbackStatusIsAlwaysOnForTheCallbackOnlyNumber() {
		// Callback status is on when the callback setting is on, or when the access number is
		// C.CALLBACK_FLAG even with the setting off.
		assertFalse(bridge.getCallbackStatus());
		Settings.putCallbackEnabled(page, true);
		assertTrue(bridge.getCallbackStatus());
		Settings.putCallbackEnabled(page, false);
		Settings.putAccessNumber(page, C.CALLBACK_FLAG);
		assertTrue(bridge.getCallbackStatus());
	}

	@Test
	public void logCacheIsSentAndItsResultPolled() throws Exception {
		bridge.logError("no rates");
		bridge.logWarn("slow page");
		bridge.logInfo("page shown");
		assertTrue(Log.getLogCache().contains("[error] webview: no rates<br>"));
		assertTrue(Log.getLogCache().contains("[warn] webview: slow page<br>"));
		// Info lines carry no level tag, so only the text after it is matched.
		assertTrue(Log.getLogCache().contains(" webview: page shown<br>"));

		// sendLogCache returns an id, which is polled through getServerStatus until it leaves
		// SERVER_BUSY.
		final int id = bridge.sendLogCache();
		TestPhone.waitFor(() -> bridge.getServerStatus(id) != ServerTalk.SERVER_BUSY);
		assertEquals(ServerTalk.SERVER_OK, bridge.getServerStatus(id));
		assertEquals(page.getString(R.string.msg_feedback_success_2), bridge.getServerMessage(id));
	}

	@Test
	public void redirectAndGoBackLeadHome() {
		// Both redirecting to an asset and going back are expected to start HomeActivity.
		bridge.RedirectToAsset("html/check_rate.html");
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		bridge.webviewGoBack();
		assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void purchaseEndsUnpaid() throws Exception {
		// The argument is a semicolon-separated string; its last field is 0 here and 1 in the
		// test-mode case below.
		bridge.payFromCentili("key;42;en;top up;0");
		TestPhone.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
		// The SIM operator 310150 is split into mcc 310 and mnc 150.
		assertEquals("310", BillingActivity.mcc);
		assertEquals("150", BillingActivity.mnc);
	}

	@Test
	public void testModePurchaseUsesTheTestNetworkAndStillEndsUnpaid() throws Exception {
		bridge.payFromCentili("key;42;de;top up;1");
		TestPhone.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
		// In test mode, mcc and mnc come from a fixed test network instead of the SIM.
		assertEquals("466", BillingActivity.mcc);
		assertEquals("01", BillingActivity.mnc);
	}

	@Test
	public void noSimOperatorStartsNoPurchase() throws Exception {
		// An empty SIM operator is expected to yield exactly one toast about the SIM and no
		// purchase.
		TestPhone.sim("us", "12125550123", "310150123456789", "");
		bridge.payFromCentili("key;42;en;top up;0");
		TestPhone.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Cannot get telephony operator information, please check your SIM card",
				ShadowToast.getTextOfLatestToast());
	}
}
