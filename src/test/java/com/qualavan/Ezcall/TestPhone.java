package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualavan.Ezcall.helpers.DeviceHelper;
import com.qualavan.Ezcall.net.Activation;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.ServiceServer;

/** The emulated phone the app is installed on. */
public final class TestPhone {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs the app as its target SDK does: every permission of its manifest granted. */
	public static void install() throws Exception {
		Application app = app();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(perms);
		// Reading the line number needs READ_PHONE_NUMBERS, which is granted even when the
		// manifest does not request it.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_NUMBERS);
	}

	/**
	 * Puts a SIM in the phone (a GSM phone with an IMEI): its country, line number, subscriber id and
	 * operator (mcc+mnc).
	 */
	public static ShadowTelephonyManager sim(String country, String line1, String subscriberId, String operator) {
		// The shadow is returned so tests can set roaming and network country later, and reach its
		// listener.
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("356938035643809");
		tm.setSimCountryIso(country);
		tm.setLine1Number(line1);
		tm.setSubscriberId(subscriberId);
		// The operator is mcc followed by mnc: "310150" gives 310 and 150. An empty string gives
		// no operator.
		tm.setSimOperator(operator);
		return tm;
	}

	public static final String US_PHONE = "12125550123";

	/** The app on a phone with a US SIM, activated with the service stand-in; returns the client id. */
	public static String activatedUsPhone() throws Exception {
		install();
		sim("us", US_PHONE, "310150123456789", "310150");
		return activated(ServiceServer.shared(), US_PHONE);
	}

	/**
	 * The app after its first start, activated with the service stand-in for the SIM's number
	 * through the app's own requests; returns the client id.
	 */
	public static String activated(ServiceServer server, String phone) {
		// A stored version equal to the current one and a cleared startup flag mark the app as
		// past its first start.
		Settings.putVersion(app(), DeviceHelper.getCurrentVersion(app()));
		Settings.putStartUpFlag(app(), false);
		// The first run makes the server issue a code for the phone. The second sends that code
		// back.
		new Activation(app(), phone, "", "", "", "verify").run();
		Activation verify = new Activation(app(), phone, "", "", "", server.issuedCode(phone));
		verify.run();
		// Both 1001 and 1002 start with '1', and either one counts as activated.
		assertEquals("1001 or 1002", '1', verify.serverCode.charAt(0));
		return Settings.getClientId(app());
	}

	/** Forgets the status the app last notified: it lives on from test to test. */
	public static void resetServiceStatus() {
		// -1 stands for no status notified yet.
		ServiceStatus.status = -1;
	}

	/** Asserts the notification's icon and its reason; returns the notification. */
	public static Notification assertNotified(boolean on, int reason) {
		Context app = TestPhone.app();
		// The status notification always has id 1.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(on ? R.drawable.jinggling_on : R.drawable.jinggling_off, n.icon);
		// The ticker uses the app name "Ezcall" as its format argument.
		assertEquals(app.getString(on ? R.string.notify_service_is_on : R.string.notify_service_is_off, "Ezcall"),
				n.tickerText.toString());
		assertEquals(app.getString(reason), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	/** Runs the main looper, giving the app's worker threads time, until cond holds (10 s at most). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Each round runs the main looper, then tests cond, then sleeps 20 ms for worker threads.
		// A cond that is true at once still runs the looper once. After 10 s the test fails with
		// "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
