/*
 * End-to-end tests of activation against the shared ServiceServer. Each test starts from a US SIM
 * whose first HomeActivity start has already finished. It then drives ActivateActivity,
 * VerifyActivity and the dialogs they raise, and checks the screens, the requests the server
 * recorded and the values Settings holds afterwards. Asynchronous steps are awaited with
 * TestPhone.waitFor, and dialogs are read as the latest one Robolectric saw. restore() resets the
 * server's down flag, ActivateActivity's static time_sms_end and the service status, since all
 * three outlive a single test.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;
import com.qualavan.Ezcall.helpers.CacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationFlowTest {
	/**
	 * The number set on the SIM and expected back from the server and Settings; it is also the key
	 * under which the server's issued code is looked up.
	 */
	private static final String PHONE = "12125550123";
	private ServiceServer server;

	@Before
	public void phone() throws Exception {
		server = ServiceServer.shared();
		TestPhone.resetServiceStatus();
		TestPhone.install();
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		// the first start, which leads to activation
		final HomeActivity first = Robolectric.setupActivity(HomeActivity.class);
		// The first start finishes HomeActivity by itself.
		TestPhone.waitFor(() -> first.isFinishing());
		// The activity it launched is popped from the queue, so later getNextStartedActivity calls
		// see only what each test starts.
		shadowOf(first).getNextStartedActivity();
	}

	@After
	public void restore() {
		// A test that took the server down must not leave it down for the next one.
		server.down = false;
		// time_sms_end is static on ActivateActivity, so without clearing it one test's value
		// would reach the next test's screen.
		ReflectionHelpers.setStaticField(ActivateActivity.class, "time_sms_end", null);
		TestPhone.resetServiceStatus();
	}

	/**
	 * Returns the most recently shown dialog, or null if none has been shown yet; the cast assumes
	 * an AlertDialog.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * Starts the screen with the SIM number prefilled and presses Activate, which makes the server
	 * issue a code for that number.
	 */
	private ActivateActivity activate() {
		ActivateActivity a = Robolectric.setupActivity(ActivateActivity.class);
		a.findViewById(R.id.btnActivate).performClick();
		return a;
	}

	/**
	 * Waits until the activation screen starts VerifyActivity and builds that screen from the very
	 * intent so its extras carry over. It then types a code and presses Verify. A null code means
	 * the one the server issued for PHONE; any other string, even empty, is typed as given.
	 */
	private VerifyActivity verify(ActivateActivity a, String code) throws Exception {
		TestPhone.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
		VerifyActivity v = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		((EditText) v.findViewById(R.id.txtCode)).setText(code == null ? server.issuedCode(PHONE) : code);
		v.findViewById(R.id.btnVerify).performClick();
		return v;
	}

	@Test
	public void activationStoresTheAccountAndLeadsHome() throws Exception {
		final ActivateActivity a = activate();
		// Once the code is requested the Activate button becomes a countdown label such as "Wait
		// 59 s".
		TestPhone.waitFor(() -> ((TextView) a.findViewById(R.id.btnActivate)).getText().toString().matches("Wait [0-9]+ s"));
		VerifyActivity v = verify(a, null);
		TestPhone.waitFor(() -> dialog() != null && message(dialog()).contains("activated"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With a condition that is already true, waitFor serves only to let the click's follow-up
		// run before the next dialog is read.
		TestPhone.waitFor(() -> true);
		assertEquals(v.getString(R.string.alert_make_free_call), message(dialog()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel: no test call
		TestPhone.waitFor(() -> true);

		Context c = TestPhone.app();
		String clientId = Settings.getClientId(c);
		assertEquals(PHONE, server.account(clientId).phone);
		assertEquals(PHONE, Settings.getPhoneNumber(c));
		assertEquals("12125550199", Settings.getAccessNumber(c));
		assertEquals("011", Settings.getIntlPrefix(c));
		assertEquals("USD", Settings.getCurrency(c));
		assertTrue(Settings.getEnabled(c) && Settings.getActivated(c));
		// Activation must also post the enabled notification.
		TestPhone.assertNotified(true, R.string.notify_enjoy_your_calls);

		Intent home = shadowOf(v).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// No test_call extra, because the free-call offer was declined.
		assertNull(home.getStringExtra("test_call"));
		server.account(clientId).balance = "12.3456";
		// Nulling the static instance makes the home screen fetch the 12.3456 just set rather than
		// reuse an old value.
		ReflectionHelpers.setStaticField(CacheHelper.class, "instance", null); // an earlier test's cached balance
		final HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// The balance 12.3456 must appear as "USD 12.34": two decimals, cut rather than rounded to
		// 12.35.
		TestPhone.waitFor(() -> h.findViewById(R.id.lbValue) != null
				&& "USD 12.34".equals(((TextView) h.findViewById(R.id.lbValue)).getText().toString()));
		View balance = (View) h.findViewById(R.id.lbValue).getParent();
		assertEquals("Balance: USD 12.34", ((TextView) h.findViewById(R.id.lbSign)).getText() + "" + ((TextView) h.findViewById(R.id.lbValue)).getText());
		// The balance row's bottom edge, its window top plus its height, must not exceed the decor
		// view height, so the row lies fully on screen.
		int[] at = new int[2];
		balance.getLocationInWindow(at);
		assertTrue("balance on screen", at[1] + balance.getHeight() <= h.getWindow().getDecorView().getHeight());
		assertEquals(PHONE, ((TextView) h.findViewById(R.id.lbPhoneNumberTxt)).getText().toString());
		assertEquals(h.getString(R.string.lb_call_route_select), ((TextView) h.findViewById(R.id.lbCallModeText)).getText());
		assertEquals("1", ((TextView) h.findViewById(R.id.lbAccountUsersValue)).getText());
	}

	@Test
	public void voucherLinkBeforeActivationLeadsToThePayPageAfterIt() throws Exception {
		// Opening the voucher link before activation stores the voucher; the activity it starts is
		// popped so later checks see only the flow's own starts.
		VoucherPayDetectActivityTest.open("ezclient://voucher/?voucher=V300&phone=" + PHONE);
		shadowOf(TestPhone.app()).getNextStartedActivity();
		ActivateActivity a = activate();
		// While a voucher is pending, the promotion-code button is hidden.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.btnChkProCode).getVisibility());
		VerifyActivity v = verify(a, null);
		TestPhone.waitFor(() -> dialog() != null && message(dialog()).contains("activated"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestPhone.waitFor(() -> true);
		VoucherPayDetectActivityTest.assertPayPage(shadowOf(v).getNextStartedActivity(), "V300");
		// The voucher number goes with the verify request, and afterwards the stored start-up
		// voucher is an empty string.
		assertEquals("V300", server.lastRequest("account/verify_and_activate").get("voucher_number"));
		assertEquals("", Settings.getStartUpVoucher(v));
	}

	@Test
	public void numberChecks() throws Exception {
		ActivateActivity a = Robolectric.setupActivity(ActivateActivity.class);
		EditText number = (EditText) a.findViewById(R.id.compPhoneInput).findViewById(R.id.txtNumber);
		// An empty number gets one alert; a seven-digit number such as 5550123 gets the too-short
		// alert instead, and no code is issued for 15550123.
		number.setText("");
		a.findViewById(R.id.btnActivate).performClick();
		assertEquals(a.getString(R.string.alert_activate_phone_empty), message(dialog()));
		number.setText("5550123");
		a.findViewById(R.id.btnActivate).performClick();
		assertEquals(a.getString(R.string.alert_activate_phone_too_short), message(dialog()));
		assertTrue(server.issuedCode("15550123") == null);
	}

	@Test
	public void verificationCodeChecks() throws Exception {
		// An empty code is refused at once. The wrong code "0" reaches the server, whose error
		// text is shown, and dismissing it leaves the user on the verify screen with nothing
		// started.
		VerifyActivity v = verify(activate(), "");
		assertEquals(v.getString(R.string.alert_verify_warn_no_code), message(dialog()));
		((EditText) v.findViewById(R.id.txtCode)).setText("0");
		v.findViewById(R.id.btnVerify).performClick();
		TestPhone.waitFor(() -> message(dialog()).equals("The verification code is not right."));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!v.isFinishing() && shadowOf(v).getNextStartedActivity() == null);
	}

	@Test
	public void serverThatDoesNotAnswer() throws Exception {
		// With the server not answering, the user gets the no-internet alert and the button
		// returns to its Activate-via-SMS label instead of a countdown.
		server.down = true;
		ActivateActivity a = activate();
		TestPhone.waitFor(() -> dialog() != null && message(dialog()).equals(a.getString(R.string.msg_no_internet)));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.btn_activate_via_sms), ((TextView) a.findViewById(R.id.btnActivate)).getText());
	}
}
