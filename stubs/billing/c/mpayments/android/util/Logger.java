/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "mpayments";
	private static boolean debugModeEnabled;

	public static void setDebugModeEnabled(boolean enabled) {
		debugModeEnabled = enabled;
	}

	public static void log(String message) {
		logWithTag(message, TAG);
	}

	public static void logWithTag(String message, String tag) {
		if (debugModeEnabled) {
			Log.d(tag, message);
		}
	}
}
