package com.qualavan.Ezcall;

/*
 * NspProtocolException is a wrap of exception thrown while networking.
 */

public class NspProtocolException extends Exception {
	/**
	 * Carries a message describing the protocol failure.
	 */
	public NspProtocolException(String message) {
		super(message);
	}
	public NspProtocolException() {
		super();
	}

}
