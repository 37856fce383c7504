package com.qualavan.Ezcall;

/*
 * NspNetworkException is a wrap of exception thrown while networking.
 */

public class NspNetworkException extends Exception {
	/**
	 * Carries a message describing the network failure.
	 */
	public NspNetworkException(String message) {
		super(message);
	}
	public NspNetworkException() {
		super();
	}
}
