/*
 * Checks CountryPrefix's lookups from a number's leading digits to a country code, a calling
 * prefix and an international dialling prefix, and the sanity check of the shipped table. The
 * worked cases show that +1 numbers split by area code, with unknown codes going to us. A prefix
 * shared by several countries resolves to a single country, and prefixes of one to three digits
 * all resolve. Unknown numbers give "??" or an empty string.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryPrefixTest {
	private final Context c = TestPhone.app();

	@Test
	public void shippedTablePassesTheSanityCheck() {
		CountryPrefix.prefixSanityCheck(c);
		// Passing the log cache as the assertion message makes a failure show what was logged.
		assertFalse(Log.getLogCache(), Log.getLogCache().contains("prefixSanityCheck() failed"));
	}

	@Test
	public void plusOneNumbersResolveByAreaCode() {
		assertEquals("ca", CountryPrefix.getCountryCode("14165550100", c));
		assertEquals("do", CountryPrefix.getCountryCode("18095550100", c));
		assertEquals("us", CountryPrefix.getCountryCode("12125550100", c));
		// Area code 800 is expected to give tf rather than us.
		assertEquals("tf", CountryPrefix.getCountryCode("18005550100", c));
		// a +1 country of its own (Jamaica) still goes by area code: unknown ones are US
		assertEquals("us", CountryPrefix.getCountryCode("18765550100", c));
		assertEquals("1", CountryPrefix.getCountryPrefixByNumber("18765550100", c));
	}

	@Test
	public void sharedCodesGoToTheCountryMarkedOne() {
		assertEquals("gb", CountryPrefix.getCountryCode("447700900123", c));
		assertEquals("ru", CountryPrefix.getCountryCode("74951234567", c));
		assertEquals("it", CountryPrefix.getCountryCode("390612345678", c));
		// The reverse lookup still gives je the shared prefix 44.
		assertEquals("44", CountryPrefix.findCountryPrefix("je", c));
	}

	@Test
	public void prefixesOfEveryLengthResolve() {
		assertEquals("7", CountryPrefix.getCountryPrefixByNumber("74951234567", c));
		assertEquals("20", CountryPrefix.getCountryPrefixByNumber("201001234567", c));
		assertEquals("ma", CountryPrefix.getCountryCode("212612345678", c));
		assertEquals("hk", CountryPrefix.getCountryCode("85221234567", c));
		assertEquals("ng", CountryPrefix.getCountryCode("2348031234567", c));
	}

	@Test
	public void internationalPrefixAndUnknownNumbers() {
		// The expected prefix follows the number's country: 011 for a +1 number, 00 for 49, 010
		// for 81; a null number gives "".
		assertEquals("011", CountryPrefix.getInternationalPrefix("12125550100", c));
		assertEquals("00", CountryPrefix.getInternationalPrefix("4930123456", c));
		assertEquals("010", CountryPrefix.getInternationalPrefix("81312345678", c));
		assertEquals("??", CountryPrefix.getCountryCode("999123456", c));
		assertEquals("", CountryPrefix.getCountryPrefixByNumber("999123456", c));
		assertEquals("", CountryPrefix.getInternationalPrefix(null, c));
	}
}
