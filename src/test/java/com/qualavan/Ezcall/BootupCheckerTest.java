/*
 * Checks the service-status notification (id 1) that the app posts after ACTION_BOOT_COMPLETED and
 * on service-state changes. Each test starts from a US SIM with all permissions granted. boot()
 * cancels notifications and clears the remembered ServiceStatus.status before broadcasting, so
 * every boot notifies afresh. TestPhone.assertNotified then checks the icon, ticker and reason
 * text.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.ServiceServer;

/** The service status notification, from boot and on each service-state change. */
@RunWith(RobolectricTestRunner.class)
public class BootupCheckerTest {
	private final Context app = TestPhone.app();
	private ShadowTelephonyManager tm;

	@Before
	public void phone() throws Exception {
		// ServiceStatus.status is static and outlives a test, so it is reset both before and after
		// each one.
		TestPhone.resetServiceStatus();
		TestPhone.install();
		tm = TestPhone.sim("us", "12125550123", "310150123456789", "310150");
	}

	@After
	public void restore() {
		TestPhone.resetServiceStatus();
	}

	/** Restarts the phone: no notification, the app's process new. */
	private void boot() throws Exception {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		TestPhone.resetServiceStatus();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestPhone.waitFor(() -> true);
	}

	@Test
	public void notActivatedPhoneIsOff() throws Exception {
		boot();
		TestPhone.assertNotified(false, R.string.notify_account_is_not_activated);
	}

	@Test
	public void activatedPhoneIsOnUntilTheUserDisablesIt() throws Exception {
		TestPhone.activated(ServiceServer.shared(), "12125550123");
		boot();
		TestPhone.assertNotified(true, R.string.notify_enjoy_your_calls);

		Settings.putEnabled(app, false);
		// The listener registered with the shadow TelephonyManager is called directly with a fresh
		// ServiceState; after the setting change the notification is expected to turn off with the
		// disabled-by-user reason.
		tm.getListener().onServiceStateChanged(new ServiceState());
		TestPhone.assertNotified(false, R.string.notify_service_disabled_by_user);
	}

	@Test
	public void roamingAbroadTurnsCallbackOn() throws Exception {
		TestPhone.activated(ServiceServer.shared(), "12125550123");
		// Roaming on a network whose country differs from the SIM's us is expected to post the
		// roaming tip and switch callback on.
		tm.setIsNetworkRoaming(true);
		tm.setNetworkCountryIso("fr");
		boot();
		TestPhone.assertNotified(true, R.string.notify_roamng_tips);
		assertTrue(Settings.getCallbackEnabled(app));
	}
}
