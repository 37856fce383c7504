/*
 * Decides whether a dialled domestic number must be forced through the app's call route, based on
 * the user's prefix lists. isForceToCall reads the force settings, and isContains splits the
 * comma-separated list into single prefixes. smartIndexOf expands each prefix into equivalent
 * spellings through getPrefixExtArray and tests the number against them. The variants cover
 * international forms, written with "+" or with the configured international access code plus the
 * country prefix, and national forms with or without a leading 0.
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;
import android.util.Log;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Settings;

import java.util.ArrayList;
import java.util.List;

public class ForcePrefixHelper {
	/**
	 * International numbers are never forced. In include mode the result is true when some listed
	 * prefix matches; in exclude mode it is true when none matches.
	 */
	public static boolean isForceToCall(Context context, String phone) {
		Log.i("ezcall", "isForceToCall phone=" + phone);
		Boolean isSetLocalPrefix = Settings.getIsUseForcePrefix(context);
		
		if(isSetLocalPrefix && !CallHelper.is_internationCall(context, phone)) {
			
			Boolean isPrefixIn = Settings.getIsUsePrefixInclude(context);
			String forceStr = Settings.getForcePrefixIn(context);
			if(isPrefixIn) {
				Boolean res = isContains(context, phone, forceStr);
				Log.d("ezcall", "prefix in hit = " + res);
				return res;
			} else {
				forceStr = Settings.getForcePrefixOut(context);
				Boolean res = isContains(context, phone, forceStr);
				Log.d("ezcall", "prefix out hit = " + res);
				return !res;
			}
			
		}
		return false;
	}
	
	/**
	 * Splits on commas and trims, so "010, 020" tests "010" and then "020". Empty pieces, such as
	 * those from ",,", are skipped, and the first hit ends the scan.
	 */
	private static Boolean isContains(Context context, String phone, String forceStr) {
		int pos = 0;
		for(int i = 0 ; i < forceStr.length() ; i++) {
			String subStr = "";
			if (forceStr.charAt(i) == ',') {
				subStr = forceStr.substring(pos,i).trim();
				Log.d("ezcall", subStr);
				pos = i + 1;
			}
			
			else if(i == forceStr.length()-1) {
				// The last piece has no trailing comma, so it is cut off when the loop reaches the
				// final character.
				subStr = forceStr.substring(pos,i+1).trim();
				Log.d("ezcall", subStr);
			}
			
			if(subStr.length() > 0) {
				if (smartIndexOf(context,subStr,phone)) {
					Log.d("ezcall", "The force sub string =" + subStr);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The country prefix is derived from the translated number, but the variants are matched with
	 * startsWith against the number as dialled.
	 */
	private static boolean smartIndexOf(Context c, String prefix, String phone) {
		// For smart rules, We use start with compare first	
		String translate = CallHelper.translate(c, phone);
		String intl = Settings.getIntlPrefix(c);
		String country_prefix = CountryPrefix.getCountryPrefixByNumber(translate,c);
		
		List<String> list = getPrefixExtArray(c,prefix,intl,country_prefix,translate);
		
		for (int i=0;i<list.size();++i) {
			if(phone.startsWith(list.get(i))) {
				Log.d("ezcall","prefix hit = "+ list.get(i));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the list of strings a number may begin with for this prefix, and the prefix itself is
	 * always first. A translated number starting with "1" selects the North American style rules.
	 */
	private static List<String> getPrefixExtArray(
			Context c, String prefix, String intl, String country_prefix, String translate) {
		List<String> ext = new ArrayList<String>();
		
		String intl_country_code = "+" + country_prefix;
		String intl_country_code_other = intl + country_prefix;

		if(translate.startsWith("1")) {
			ext.add(prefix);
			
			// For example, prefix "1212" with intl "011" gives "1212", "+1212", "0111212" and
			// "212".
			if(prefix.startsWith("1")) {
				ext.add("+"+prefix);
				ext.add(intl+prefix);
				
				// start with '1'+someone and the length > 1
				if(prefix.startsWith("1") && prefix.length() > 1) {
					ext.add(prefix.substring(1));
				}
				
			} else {
				if (prefix.startsWith("+") || prefix.startsWith(intl)) {
					ext.add(intl_country_code);
					ext.add(intl_country_code_other);
					if(prefix.equals("+")||prefix.equals(intl)) {
						ext.add(country_prefix);
					} else if(prefix.equals("+1") || prefix.equals(intl+"1")) {
						ext.add(country_prefix);
					}
					else if(prefix.startsWith("+1") && prefix.length() > 2) {
						ext.add(prefix.substring(1));
						ext.add(prefix.substring(2));
					}
					else if(prefix.startsWith(intl+"1") && prefix.length() > intl.length()+1) {
						ext.add(prefix.substring(intl.length()));
						ext.add(prefix.substring(intl.length()+1));
					}
					
				} else if (prefix.startsWith("0") && prefix.length() > 1) {
					ext.add(prefix.substring(1));
					ext.add(intl_country_code+prefix.substring(1));
					ext.add(intl_country_code_other+prefix.substring(1));
				} else if (prefix.equals("0")) {
					ext.add(intl_country_code);
					ext.add(intl_country_code_other);
					ext.add(country_prefix);
				} else {
					ext.add(country_prefix+prefix);
					ext.add(intl_country_code+prefix);
					ext.add(intl_country_code_other+prefix);
					ext.add("0"+prefix);
				}
			}

			
		} else {
			// Other countries: with intl "00", country prefix "44" and prefix "020", the
			// leading-zero branch yields "020", "20", "+4420" and "004420".
			ext.add(prefix);
			
			if (prefix.startsWith("+") || prefix.startsWith(intl)) {
				ext.add(intl_country_code);
				ext.add(intl_country_code_other);
				
				// A prefix that is part of the country's international code, such as "+44" or
				// "+4", also matches numbers dialled with the national 0.
				if(intl_country_code.contains(prefix) || intl_country_code_other.contains(prefix)) {
					ext.add("0");
				} else if(prefix.contains(intl_country_code) && prefix.length() > intl_country_code.length()) {
					ext.add(prefix.substring(intl_country_code.length()));
					ext.add("0"+prefix.substring(intl_country_code.length()));
				} else if(prefix.contains(intl_country_code_other)  && prefix.length() > intl_country_code_other.length()) {
					ext.add(prefix.substring(intl_country_code_other.length()));
					ext.add("0"+prefix.substring(intl_country_code_other.length()));
				}
				
			} else if (prefix.startsWith("0") && prefix.length() > 1) {
				ext.add(prefix.substring(1));
				ext.add(intl_country_code+prefix.substring(1));
				ext.add(intl_country_code_other+prefix.substring(1));
			} else if (prefix.equals("0")) {
				ext.add(intl_country_code);
				ext.add(intl_country_code_other);
				ext.add(country_prefix);
			} else {
				// A prefix with neither 0 nor "+", such as "20", is treated as a national number
				// without its trunk 0, adding "4420", "+4420", "004420" and "020".
				ext.add(country_prefix+prefix);
				ext.add(intl_country_code+prefix);
				ext.add(intl_country_code_other+prefix);
				ext.add("0"+prefix);
			}	
		}
		return ext;
	}
}
