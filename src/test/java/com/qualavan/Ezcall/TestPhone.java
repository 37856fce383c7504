package com.qualavan.Ezcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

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
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_NUMBERS);
	}

	/** Puts a SIM in the phone: its country, line number, subscriber id and operator (mcc+mnc). */
	public static ShadowTelephonyManager sim(String country, String line1, String subscriberId, String operator) {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimCountryIso(country);
		tm.setLine1Number(line1);
		tm.setSubscriberId(subscriberId);
		tm.setSimOperator(operator);
		return tm;
	}

	/** Runs the main looper, giving the app's worker threads time, until cond holds (10 s at most). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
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
