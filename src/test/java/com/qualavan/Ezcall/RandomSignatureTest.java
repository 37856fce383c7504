/*
 * Checks that a generated signature verifies only for its own body. "0" is rejected, and so is the
 * signature shifted left four bits: that is 16 times the value, outside the accepted multiples 1
 * to 15.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class RandomSignatureTest {
	@Test
	public void onlyTheSaltedHashTimesOneToFifteenIsValid() {
		String body = "phone_number=12125550123";
		String sig = RandomSignature.generate(body);
		assertTrue(RandomSignature.check(body, sig));
		assertFalse(RandomSignature.check("phone_number=12125550124", sig));
		assertFalse(RandomSignature.check(body, "0"));
		assertFalse(RandomSignature.check(body, new BigInteger(sig, 16).shiftLeft(4).toString(16)));
	}
}
