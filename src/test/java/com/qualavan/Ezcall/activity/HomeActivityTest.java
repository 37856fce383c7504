/*
 * Tests of the home screen against the shared ServiceServer: a fresh install, a first start with a
 * SIM, and activated accounts. For activated accounts, menu items, the options menu and start-up
 * checks are driven by clicks, then read back through started intents, toasts, dialogs and
 * Settings. homeMenu() activates a US phone and waits for the menu before anything is clicked.
 * restore() puts back the server's latest version and the account's access number, which some
 * tests change on the shared server.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final String PHONE = "12125550123";
	private ServiceServer server;
	/**
	 * Set only by tests that activate an account; restore() uses it to find which account's access
	 * number to put back.
	 */
	private String clientId;

	@Before
	public void install() throws Exception {
		server = ServiceServer.shared();
		TestPhone.install();
	}

	@After
	public void restore() {
		// An empty latest version undoes the 9.0.0 set in
		// activatedStartChecksVersionAndAccessNumber.
		server.latestVersion = "";
		if (clientId != null) {
			server.account(clientId).accessNumber = server.accessNumber;
		}
	}

	@Test
	public void freshInstallEndsOnTheFirstRunLanguageScreen() throws Exception {
		// A fresh install records version 2.5.0, writes activated as false and hands over to the
		// first-run language screen.
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LanguageStartupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2.5.0", Settings.getVersion(home));
		assertFalse(Settings.getActivated(home));
		// containsKey proves the false flag was really written, not just that getActivated falls
		// back to false.
		assertTrue(Settings.getAll(home).containsKey(Settings.ACTIVATED));
	}

	@Test
	public void firstStartStoresThePendingVoucher() throws Exception {
		// With a voucher registered on the server for the SIM number, the first start stores both
		// the voucher and that phone.
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		server.addVoucher("V100", PHONE);
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.isFinishing());
		assertEquals("V100", Settings.getStartUpVoucher(home));
		assertEquals(PHONE, Settings.getStartUpPhone(home));
	}

	private HomeActivity homeMenu() throws Exception {
		clientId = TestPhone.activatedUsPhone();
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// The menu is laid out asynchronously, so the wait ends once btnMakeCall exists.
		TestPhone.waitFor(() -> home.findViewById(R.id.btnMakeCall) != null);
		return home;
	}

	/**
	 * Menu items are compound views; the click is sent to their inner lyItembtn view.
	 */
	private static void click(HomeActivity home, int id) {
		home.findViewById(id).findViewById(R.id.lyItembtn).performClick();
	}

	/**
	 * The toast uses a custom view, so its text is read from the toast_text child.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void aNewIntentLaysOutTheMenuOnce() throws Exception {
		clientId = TestPhone.activatedUsPhone();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = screen.get();
		TestPhone.waitFor(() -> home.findViewById(R.id.btnMakeCall) != null);
		// A one-element array lets the anonymous listener change the count.
		final int[] layouts = {0};
		((ViewGroup) home.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				layouts[0]++;
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Exactly one child may be added to the content view across the pause, new intent and
		// resume, so the menu is laid out only once.
		screen.pause().newIntent(new Intent(home, HomeActivity.class)).resume(); // as Android delivers it
		assertEquals(1, layouts[0]);
	}

	@Test
	public void makeCallShowsTheTipForTheCallModeThenTheDialer() throws Exception {
		HomeActivity home = homeMenu();
		// The tip toast follows the call mode, direct by default and callback once the flag is
		// set; the first click also opens the dialer with ACTION_DIAL.
		click(home, R.id.btnMakeCall);
		assertEquals(home.getString(R.string.msg_tips_directly_make_call), toastText());
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		Settings.putCallbackEnabled(home, true);
		click(home, R.id.btnMakeCall);
		assertEquals(home.getString(R.string.msg_tips_callback_make_call), toastText());
	}

	private static Intent next(HomeActivity home, Class<?> screen) {
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String alert() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void topUpOpensThePaymentPageOrShowsTheError() throws Exception {
		final HomeActivity home = homeMenu();
		click(home, R.id.btnTopAccount);
		TestPhone.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The payment URL carries the client id. An unknown id gets the server's error 2001 in an
		// alert, and an account marked not activated is refused with its own message.
		assertTrue(next(home, WebViewActivity.class).getStringExtra("url").contains("/payment/page?client_id=" + clientId));

		Settings.putClientId(home, "unknown");
		click(home, R.id.btnTopAccount);
		TestPhone.waitFor(() -> "Payment failed. Error code: 2001".equals(alert()));
		Settings.putActivated(home, false);
		click(home, R.id.btnTopAccount);
		TestPhone.waitFor(() -> "Strange! Account is not activated. Cannot do payment.".equals(alert()));
	}

	@Test
	public void menuOpensRatesSharingAndSettings() throws Exception {
		HomeActivity home = homeMenu();
		click(home, R.id.btnCheckRates);
		assertEquals(C.URL_CHECK_RATE, next(home, WebViewActivity.class).getStringExtra("url"));
		click(home, R.id.btnTellFriends);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// Sharing wraps a text intent in a chooser, and that text must contain the user's phone
		// number.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PHONE));
		click(home, R.id.btnSettings);
		next(home, SettingsActivity.class);
	}

	@Test
	public void optionsMenu() throws Exception {
		final HomeActivity home = homeMenu();
		shadowOf(home).clickMenuItem(R.id.options_guide);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

		shadowOf(home).clickMenuItem(R.id.options_about);
		assertTrue(alert().contains("v2.5.0") && alert().contains("Copyright \u00a9 2011"));

		Settings.putEmail(home, "user@mail.example");
		shadowOf(home).clickMenuItem(R.id.options_bug_report);
		// The log cache is read before confirming so the feedback request's message can be
		// compared with it; the reply names the stored email.
		String logCache = Log.getLogCache();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK
		TestPhone.waitFor(() -> "Thank you. We will reply to user@mail.example.".equals(alert()));
		java.util.Map<String, String> report = server.lastRequest("account/feedback");
		assertEquals("user bug report", report.get("subject"));
		assertEquals(logCache, report.get("message"));
	}

	@Test
	public void activatedStartChecksVersionAndAccessNumber() throws Exception {
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		// Before the screen starts, the server is given a newer version 9.0.0 and this account a
		// new access number.
		clientId = TestPhone.activated(server, PHONE);
		server.latestVersion = "9.0.0";
		server.account(clientId).accessNumber = "12125550177";

		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		// The update prompt comes first; dismissing it lets the menu load, and Settings then takes
		// the server's access number 12125550177.
		assertEquals("Version 9.0.0 is available. Update now?", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel: no update
		TestPhone.waitFor(() -> home.findViewById(R.id.btnMakeCall) != null);
		assertNotNull(home.findViewById(R.id.lbFooter));
		TestPhone.waitFor(() -> "12125550177".equals(Settings.getAccessNumber(home)));
	}
}
