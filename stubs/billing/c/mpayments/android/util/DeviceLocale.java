/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.util;

import c.mpayments.android.BillingActivity;

public class DeviceLocale {
	/** The mobile country code of the SIM the purchase is billed to, e.g. "234". */
	public static String getNumericCountryCode() {
		return BillingActivity.mcc;
	}
}
