/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.util;

import android.content.Context;

import java.util.HashMap;

/** The SDK's own texts, in English, by key. */
public class StringResources {
	private static final HashMap<String, String> texts = new HashMap<String, String>();
	static {
		texts.put("purchase_unsuccessfull", "Purchase unsuccessful");
		texts.put("please_try_again", "Please try again.");
		texts.put("nothing_charged_note", "Nothing has been charged.");
		texts.put("processing_please_wait", "Processing, please wait...");
		texts.put("processing3", "This may take a minute.");
		texts.put("purchase_canceled", "Purchase canceled");
		texts.put("purchase_has_been_canceled", "The purchase has been canceled.");
		texts.put("phone_bill_maybe_charged", "Your phone bill may still be charged.");
	}

	public static String getString(Context context, String key) {
		String text = texts.get(key);
		return text == null ? key : text;
	}
}
