/*
 * Checks MiscUtils' phone-number and price helpers against worked values. Digit extraction keeps a
 * plus only at the start, and validity needs all digits within a length window. Normalization
 * depends on the SIM country code held in the static BillingActivity.mcc. Price lookups give an
 * index in a PriceTable's full list or in its second list, or -1 when the price is absent.
 */
package c.mpayments.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c.mpayments.android.BillingActivity;
import c.mpayments.android.model.pricing.PriceEntry;
import c.mpayments.android.model.pricing.PriceTable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {
	@Test
	public void digitsAndPhoneNumberChecks() {
		assertEquals("+15550100", MiscUtils.extractDigits("+1 (555) 01-00"));
		assertEquals("123", MiscUtils.extractDigits("12+3"));
		assertTrue(MiscUtils.isValidPhoneNumber("+442079460000"));
		assertFalse(MiscUtils.isValidPhoneNumber("1234"));
		assertFalse(MiscUtils.isValidPhoneNumber("12a45678"));
		// 26 digits is over the limit, 25 is within it, and an empty string is not within it.
		assertFalse(MiscUtils.isValidPhoneNumber("12345678901234567890123456"));
		assertTrue(MiscUtils.isWithinLengthLimit("1234567890123456789012345"));
		assertFalse(MiscUtils.isWithinLengthLimit(""));
	}

	@Test
	public void numbersAreNormalizedToTheSimCountry() {
		// BillingActivity.mcc is static and shared with other tests, so it is saved here and
		// restored in finally.
		String mcc = BillingActivity.mcc;
		try {
			BillingActivity.mcc = "234";
			// With mcc 234, the 00-prefixed, +44 with trunk 0, and national 0 forms all come out
			// as the same digits without a plus.
			assertEquals("442079460000", MiscUtils.normalizePhoneNumber("00442079460000"));
			assertEquals("442079460000", MiscUtils.normalizePhoneNumber("+4402079460000"));
			assertEquals("442079460000", MiscUtils.normalizePhoneNumber("02079460000"));
			BillingActivity.mcc = "466";
			assertEquals("886223456789", MiscUtils.normalizePhoneNumber("0223456789"));
			BillingActivity.mcc = "999";
			// For an mcc with no country mapping, normalization gives null.
			assertNull(MiscUtils.normalizePhoneNumber("02079460000"));
		} finally {
			BillingActivity.mcc = mcc;
		}
	}

	@Test
	public void pricesAreFoundByAmount() {
		PriceEntry one = new PriceEntry(1.0), five = new PriceEntry(5.0), ten = new PriceEntry(10.0);
		PriceTable table = new PriceTable(Arrays.asList(one, five, ten), Arrays.asList(five, ten));
		// 5.0 sits at index 1 of the full list but index 0 of the second list; 1.0 appears only in
		// the full list.
		assertEquals(1, MiscUtils.indexOfPrice(5.0, table));
		assertEquals(0, MiscUtils.indexOfPriceInList(5.0, table));
		assertEquals(-1, MiscUtils.indexOfPriceInList(1.0, table));
		assertEquals(-1, MiscUtils.indexOfPrice(2.5, table));
		assertEquals(-1, MiscUtils.indexOfPrice(5.0, null));
	}
}
