package com.qualavan.Ezcall.helpers;

import android.util.Base64;

/**
 * Base64 for the stored alias list; the flags are those of android.util.Base64.
 */
public class Base64Helper {
	/**
	 * Passes through to android.util.Base64, which throws IllegalArgumentException on malformed
	 * input.
	 */
	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
