package com.qualavan.Ezcall.helpers;

import android.util.Patterns;

public class EmailHelper {
	private static EmailHelper instance = null;

	private EmailHelper() {}

	/**
	 * Lazily created and unsynchronized. The instance holds no state, so any instance behaves the
	 * same.
	 */
	public static EmailHelper Instance() {
		if (instance == null) {
			instance = new EmailHelper();
		}
		return instance;
	}

	/**
	 * True for an address of the form name@domain.tld; null is not valid.
	 */
	public boolean emailIsValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
