package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final String PHONE = "12125550123";
	private ServiceServer server;
	private String clientId;

	@Before
	public void install() throws Exception {
		server = ServiceServer.shared();
		TestPhone.install();
	}

	@After
	public void restore() {
		server.latestVersion = "";
		if (clientId != null) {
			server.account(clientId).accessNumber = server.accessNumber;
		}
	}

	@Test
	public void freshInstallEndsOnTheFirstRunLanguageScreen() throws Exception {
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LanguageStartupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2.5.0", Settings.getVersion(home));
		assertFalse(Settings.getActivated(home));
		assertTrue(Settings.getAll(home).containsKey(Settings.ACTIVATED));
	}

	@Test
	public void firstStartStoresThePendingVoucher() throws Exception {
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		server.addVoucher("V100", PHONE);
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.isFinishing());
		assertEquals("V100", Settings.getStartUpVoucher(home));
		assertEquals(PHONE, Settings.getStartUpPhone(home));
	}

	private HomeActivity homeMenu() throws Exception {
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		clientId = TestPhone.activated(server, PHONE);
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.findViewById(R.id.btnMakeCall) != null);
		return home;
	}

	private static void click(HomeActivity home, int id) {
		home.findViewById(id).findViewById(R.id.lyItembtn).performClick();
	}

	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void makeCallShowsTheTipForTheCallModeThenTheDialer() throws Exception {
		HomeActivity home = homeMenu();
		click(home, R.id.btnMakeCall);
		assertEquals(home.getString(R.string.msg_tips_directly_make_call), toastText());
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		Settings.putCallbackEnabled(home, true);
		click(home, R.id.btnMakeCall);
		assertEquals(home.getString(R.string.msg_tips_callback_make_call), toastText());
	}

	@Test
	public void activatedStartChecksVersionAndAccessNumber() throws Exception {
		TestPhone.sim("us", PHONE, "310150123456789", "310150");
		clientId = TestPhone.activated(server, PHONE);
		server.latestVersion = "9.0.0";
		server.account(clientId).accessNumber = "12125550177";

		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 9.0.0 is available. Update now?", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel: no update
		TestPhone.waitFor(() -> home.findViewById(R.id.btnMakeCall) != null);
		assertNotNull(home.findViewById(R.id.lbFooter));
		TestPhone.waitFor(() -> "12125550177".equals(Settings.getAccessNumber(home)));
	}
}
