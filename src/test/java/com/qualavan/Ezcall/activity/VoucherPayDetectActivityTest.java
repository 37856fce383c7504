/*
 * Drives VoucherPayDetectActivity with voucher deep links under Robolectric, with the same SIM
 * installed before every test. open builds the activity from a VIEW intent and runs it through its
 * start-up. assertPayPage checks the intent it then starts for the web pay page. The tests cover a
 * phone not yet activated, where the voucher is saved for later and the home screen opens. They
 * also cover an activated phone, which gets the pay page or a mismatch alert when the link names
 * another phone, a server held busy, and a link of another form.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceServer;

/** Voucher links: ezclient://voucher/?voucher=V&phone=P */
@RunWith(RobolectricTestRunner.class)
public class VoucherPayDetectActivityTest {
	/**
	 * The SIM's own number: the pay page URL carries it as the phone parameter, even for a link
	 * that names no phone.
	 */
	private static final String PHONE = "12125550123";

	@Before
	public void phone() throws Exception {
		// Each test starts from a freshly installed SIM; only tests that call TestPhone.activated
		// see an activated phone.
		TestPhone.install();
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
	}

	static VoucherPayDetectActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// setup() runs the activity through create, start and resume, so its handling of the link
		// has already happened when get returns.
		return Robolectric.buildActivity(VoucherPayDetectActivity.class, intent).setup().get();
	}

	static void assertPayPage(Intent page, String voucher) {
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The URL is the constant with voucher then phone appended; for V201 it ends in
		// &voucher=V201&phone=12125550123.
		assertEquals(C.URL_SERVER_PAGE_VOUCHER_PAY + "&voucher=" + voucher + "&phone=" + PHONE, page.getStringExtra("url"));
		// "1" makes WebViewActivity go to the home screen on Back, as WebViewActivityTest checks.
		assertEquals("1", page.getStringExtra("is_to_main_page"));
	}

	@Test
	public void beforeActivationTheVoucherWaitsForIt() {
		VoucherPayDetectActivity a = open("ezclient://voucher/?voucher=V200&phone=" + PHONE);
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Voucher and phone are kept in Settings so they are still at hand once the phone has been
		// activated.
		assertEquals("V200", Settings.getStartUpVoucher(a));
		assertEquals(PHONE, Settings.getStartUpPhone(a));
	}

	@Test
	public void activatedPhoneGoesToThePayPageUnlessTheLinkIsForAnother() throws Exception {
		TestPhone.activated(ServiceServer.shared(), PHONE);
		VoucherPayDetectActivity same = open("ezclient://voucher/?voucher=V201&phone=" + PHONE);
		assertPayPage(shadowOf(same).getNextStartedActivity(), "V201");
		// Once the pay page has opened, the stored start-up voucher is cleared to the empty
		// string.
		assertEquals("", Settings.getStartUpVoucher(same));
		// A link with no phone parameter is taken to be for this phone.
		assertPayPage(shadowOf(open("ezclient://voucher/?voucher=V202")).getNextStartedActivity(), "V202");

		VoucherPayDetectActivity other = open("ezclient://voucher/?voucher=V203&phone=447700900123");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(other.getString(R.string.msg_scan_phone_not_match), shadowOf(alert).getMessage().toString());
		// Confirming the mismatch alert closes the screen without opening anything else.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestPhone.waitFor(() -> true);
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void aBusyServerDoesNotHoldUpTheScreen() throws Exception {
		final ServiceServer server = ServiceServer.shared();
		TestPhone.activated(server, PHONE);
		final Map<String, String> earlier = server.lastRequest("payment/get_voucher");
		long start = System.currentTimeMillis();
		// While this test holds the server's monitor, the server cannot answer. The pay page must
		// therefore be started without waiting for the voucher request, and the 5 second bound
		// below checks that.
		synchronized (server) { // the server answers nothing until the screen has moved on
			assertPayPage(shadowOf(open("ezclient://voucher/?voucher=V204&phone=" + PHONE)).getNextStartedActivity(), "V204");
		}
		assertTrue(System.currentTimeMillis() - start < 5000);
		// Once the monitor is released, the request still reaches the server. A new request map,
		// compared by identity with the earlier one, shows that it arrived.
		TestPhone.waitFor(() -> server.lastRequest("payment/get_voucher") != earlier);
	}

	@Test
	public void linkOfAnotherFormOnlyClosesTheLoadingDialog() {
		VoucherPayDetectActivity a = open("http://127.0.0.1/voucher");
		// The loading dialog was shown and is closed again, while nothing is started and the
		// activity stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
