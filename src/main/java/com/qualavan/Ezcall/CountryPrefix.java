/*
 * Looks up country data for phone numbers and country codes in the list from
 * CountryCodeHelper.Instance(context), fetched on every call. Number lookups go through the list
 * in order and take the first entry whose Prefix the number starts with. Numbers starting with 1
 * that match nothing fall back to a small area-code table, and prefixSanityCheck only logs
 * conflicts in the list.
 */
package com.qualavan.Ezcall;

import android.content.Context;

import com.qualavan.Ezcall.helpers.CountryCodeHelper;
import com.qualavan.Ezcall.helpers.CountryCodeHelper.CountryCode;

import java.util.List;

public class CountryPrefix {

	public static int CODE = 0;
	public static int PREFIX = 1;
	public static int IDD = 2;
	public static int SHARED = 3;
	public static int GMT_OFFSET = 4;
	public static int CAPITAL = 5;
	public static int COUNTRY = 6;
	
	// "+1" area codes that belong to countries other than the US
	static final String atable[][] = {
		{ "ca",  "Canada", "600, 403, 587, 780, 825, 236, 250, 604, 778, 204, 431, 506, 709, 437, 226, 249, 289, 343, 365, 416, 519, 613, 647, 705, 807, 905, 902, 418, 438, 450, 514, 579, 581, 819, 873, 306, 867" },
		{ "do", "Dominican Republic", "809, 829, 849" },
		// Puerto Rico: 787 939
		{ "pr", "Puerto Rico", "787, 939" },
		{ "tf", "Toll-free numbers", "800, 888, 877, 866, 855, 844, 833, 822, 880, 881, 882, 883, 884, 885, 886, 887, 889"},
	};

	/**
	 * Case-insensitive match on Code; returns the first matching index or -1, and a null country
	 * throws.
	 */
	static int findCountryIndex(String country, Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		for (int i = 0; i < ctable.size(); i++) if (country.equalsIgnoreCase(ctable.get(i).Code)) return i;
		return -1;
	}
	
	/**
	 * Same match as findCountryIndex, but returns that entry's Prefix, or an empty string with a
	 * warning when none matches.
	 */
	static String findCountryPrefix(String country, Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		for (int i = 0; i < ctable.size(); i++) if (country.equalsIgnoreCase(ctable.get(i).Code)) return ctable.get(i).Prefix;
		Log.w(C.TAG, "findCountryPrefix() did not find any match for country: " + country);
		return "";
	}
	
	/**
	 * return the first Prefix in the table that <code>number</code> starts with,
	 * skipping entries whose code-sharing flag is set to anything but "1"
	 */
	public static String getCountryPrefixByNumber(String number, Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		for (int i = 0; i < ctable.size(); i++) {
			String pre = ctable.get(i).Prefix;
			// List order decides: if a shorter matching prefix comes before a longer one, the
			// shorter one is returned.
			if (number.startsWith(pre) && (ctable.get(i).Shared == null || ctable.get(i).Shared.equals("1"))) {
				return pre;
			}
		}
		if (number.startsWith("1")) return "1"; // assume missing prefix is "+1"
		return "";
	}
	
	/**
	 * Same first-match rule as getCountryPrefixByNumber but returns Code; unmatched numbers
	 * starting with 1 go to getPlus1CountryCode, anything else gives "??" with a warning.
	 */
	public static String getCountryCode(String number, Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		for (int i = 0; i < ctable.size(); i++) {
			if (number.startsWith(ctable.get(i).Prefix) && (ctable.get(i).Shared == null || ctable.get(i).Shared.equals("1"))) return ctable.get(i).Code;
		}
		if (number.startsWith("1")) return getPlus1CountryCode(number);
		Log.w(C.TAG, "getCountryCode() cannot find the country code for number "+number);
		return "??";
	}

	private static String getPlus1CountryCode(String number) {
		// The number starts with 1, and the next three digits are the area code. When the list has
		// no match, "18095550100" gives 809 and "do", and "12125550100" matches no row and gives
		// "us".
		if (number.length() < 4) return "us"; // assume an unknown "+1", default to US
		if (number.charAt(1) == '1') return ""; // "+11xx" does not map to a country
		String ac = number.substring(1, 4);
		// Rows are tried in order with contains() on the comma-separated list; since codes are
		// separated by ", ", a three-digit run can only match a whole code.
		for (int i = 0; i < atable.length; i++) if (atable[i][2].contains(ac)) return atable[i][0];
		return "us"; // assume an unknown "+1", default to US
	}
	
	public static void prefixSanityCheck(Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		Log.d(C.TAG, "CountryPrefix:: prefixSanityCheck() called");
		// Each pair i<j is checked once: a prefix that starts with another is logged when the
		// shorter side has no Shared flag, and equal prefixes are logged again unless both are
		// flagged.
		for (int i = 0; i < ctable.size()-1; i++) for (int j = i+1; j < ctable.size(); j++) {
			if (ctable.get(i).Prefix.startsWith(ctable.get(j).Prefix) && ctable.get(j).Shared == null)
				Log.e(C.TAG, "CountryPrefix:: prefixSanityCheck() failed, prefix collides, "+ctable.get(i).Code+"/"+ctable.get(i).Prefix+" and "+ctable.get(j).Code+"/"+ctable.get(j).Prefix);
			if (ctable.get(j).Prefix.startsWith(ctable.get(i).Prefix) && ctable.get(i).Shared == null)  {
				Log.e(C.TAG, "CountryPrefix:: prefixSanityCheck() failed, prefix collides, "+ctable.get(i).Code+"/"+ctable.get(i).Prefix+" and "+ctable.get(j).Code+"/"+ctable.get(j).Prefix);
			}
			if (ctable.get(i).Prefix.equals(ctable.get(j).Prefix) && (ctable.get(i).Shared == null || ctable.get(j).Shared == null))
				Log.e(C.TAG, "CountryPrefix:: prefixSanityCheck() failed, "+ctable.get(i).Code+"/"+ctable.get(i).Prefix+" and "+ctable.get(j).Code+"/"+ctable.get(j).Prefix+" are the same but not marked as code sharing");
		}
		// Gmt_offset must parse as a float in -12 to 13 inclusive, so "5.5" passes and "14" is
		// logged; a parse failure, including a null offset, is caught and logged.
		for (int i = 0; i < ctable.size(); i++) try {
			float gmt = Float.parseFloat(ctable.get(i).Gmt_offset);
			if (gmt < -12 || gmt > 13) Log.e(C.TAG, "CountryPrefix:: prefixSanityCheck() failed at ctable["+i+"], "+ctable.get(i).Gmt_offset+" is out of range");
		} catch (Exception e) {
			Log.e(C.TAG, "CountryPrefix:: prefixSanityCheck() failed at ctable["+i+"], "+ctable.get(i).Gmt_offset+" is not a valid float");
		}
	}
	
	public static String getInternationalPrefix(String number, Context context) {
		List<CountryCode> ctable = CountryCodeHelper.Instance(context).CountryCodeList;
		// A null number returns an empty string, but only after the list is fetched; Shared is
		// ignored here, so the first entry with a matching Prefix supplies Idd.
		if (number == null) return "";
		for (int i = 0; i < ctable.size(); i++) {
			if (number.startsWith(ctable.get(i).Prefix)) return ctable.get(i).Idd;
		}
		Log.w(C.TAG, "getInternationalPrefix() cannot find the international prefix for number "+number);
		return "";
	}
}
