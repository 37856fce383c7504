/*
 * Decides what string is actually dialed. translate normalises a number, picking country codes by
 * comparing the user's own number with the target. jinggling_parse runs ordered checks: enabled,
 * length, already translated, callback, forced prefix, toll-free, international. On a prefix or
 * international hit it wraps the new number through full_phone as access number, separator, number
 * and "#".
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.Settings;

public class CallHelper {
	// strips known prefixes or adds the country prefix needed to dial the number
	public static String translate(Context c, String phone) {
		// Dashes are removed from the copy, but the length check uses the original, so "123-456"
		// (7 characters) is translated.
		String translate = phone.replace("-", "");
		String logf = "translated phone = %s";
		// numbers shorter than 7 digits are not translated
		if (phone.length() < 7) {
			Log.i("ezcall", String.format(logf, translate));
			return phone;
		}
		
		String intl = Settings.getIntlPrefix(c);
		// The first matching filter is stripped and the rest returned with no country handling,
		// e.g. "+4420..." gives "4420..."; "##" is tested before "+" and the stored international
		// prefix.
		String[] filters = new String[] {"##", "+", intl};
		for (int i=0; i<filters.length; i++) {
			if (translate.startsWith(filters[i])) {
				translate = translate.substring(filters[i].length());
				phone = translate;
				return phone;
			}
		}
		// A single leading zero is dropped before country codes are compared.
		if (translate.startsWith("0")) {
			translate = translate.substring(1);
		}
		// my country code
		String x_phone = Settings.getPhoneNumber(c);
		String x = CountryPrefix.getCountryCode(x_phone, c);
		//to phone country	
		String y = CountryPrefix.getCountryCode(translate, c);
		
		// If the user's number starts with 1, "5551234567" becomes "15551234567" unless the target
		// already starts with 1 or its code is "tf". Otherwise, when the two country codes differ,
		// the prefix for the user's number is put in front.
		if (x_phone.startsWith("1")) {
			if (!translate.startsWith("1") && !y.equals("tf"))
					translate = "1" + translate;
		}
		else if (!x.equalsIgnoreCase(y)) {
			String x_num_prefix = CountryPrefix.getCountryPrefixByNumber(x_phone, c);
			translate = x_num_prefix + translate;
		}
		phone = translate;
		
		return phone;
	}
	/**
	 * old_phone is the number as entered and new_phone the translated one; the first matching
	 * branch wins, so callback beats forced prefix and toll-free is tested before international.
	 */
	public static String jinggling_parse(Context c, String old_phone, String new_phone) {
		String logf = "final to call string, %s";
		
		String result = old_phone;
		
		if (!Settings.getEnabled(c)) {
			Log.i("ezcall", new StringBuilder().append(old_phone).append(
			"; service is not enabled").toString());
		}
		else if(old_phone.length() < 7) {
			Log.i("ezcall", String.format(logf, new StringBuilder().append(old_phone).append(
			"; too short").toString()));
		}
		else if(is_translated(c, old_phone)) {
			Log.i("ezcall", String.format(logf, new StringBuilder().append(old_phone).append(
			"; already translate").toString()));
		}
		else if(is_callback(c, old_phone)) {
			result = new_phone;
			Log.i("ezcall", String.format(logf, new StringBuilder().append(new_phone).append(
					"; call back").toString()));
		}
		else if (use_prefix(c, old_phone)){
			result = full_phone(c, new_phone);
			Log.i("ezcall", String.format(logf, new StringBuilder().append(result).append(
					"; hit prefix").toString()));
		}
		else  if(is_tollfree(c, new_phone)) {
			Log.i("ezcall", String.format(logf, new StringBuilder().append(old_phone).append(
					"; toll free").toString()));
		}
		else if(is_internationCall(c, old_phone)) {
			result = full_phone(c, new_phone);
			Log.i("ezcall", String.format(logf, new StringBuilder().append(result).append(
			"; hit internation call").toString())); 
		}
		else{
			Log.i("ezcall", String.format(logf, new StringBuilder().append(old_phone).append(
			"; not hit any condition").toString()));
		}
		
		return result;
	}
	public static boolean use_prefix(Context c, String oldPhone) {
		boolean isHit = false;
		if (ForcePrefixHelper.isForceToCall(c, oldPhone)) {
			Log.d("ezcall","this is force prefix hit");
			isHit = true;
		}
		return isHit;
	}
	
	public static String full_phone(Context c, String newPhoneNum) {
		String access_number = Settings.getAccessNumber(c);
		// With access number A and separator S, "4420..." becomes "A" + "S" + "4420..." + "#".
		String res = new StringBuilder().append(access_number).append(Settings.getSeparator(c)).append(newPhoneNum).append("#").toString();
		return res;
	}

	// checks whether the call should go through callback;
	// phone number must have at least 7 digits
	public static boolean is_callback(Context c, String phone) {
		
		// Enabled callback alone is enough. Otherwise callback is chosen only when the access
		// number still equals the fixed default and the call is international or forced by prefix.
		boolean result = false;
		
		if (phone.length() < 7) {
			Log.i("ezcall", "callback too shot number.");
		} 
		else {
			boolean status = Settings.getCallbackEnabled(c);
			if (status == true) {
				// if it's enable callback option
				result = true;
			} 
			else {
				// if it's internation Call, use call back status
				String default_number = "00000000";
				if (Settings.getAccessNumber(c).equals(default_number)) {
					if(is_internationCall(c, phone)) {
						result = true;
					}
					else if(use_prefix(c, phone)) {
						result = true;
					}
					else {
						result = false;
					}
				} 
				else {
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean is_internationCall(Context c, String phone) {
		String my_phone = Settings.getPhoneNumber(c);
		// The target is translated first so its country code comes from the normalised digits.
		String translate=translate(c, phone);
		String x = CountryPrefix.getCountryCode(my_phone, c);
		String y = CountryPrefix.getCountryCode(translate, c);

		// use x to to check code
		if (!x.equalsIgnoreCase(y)) {
			// judge internation call
			Log.d("ezcall" , "is international call");
			 return true;
		} else {
			// judge national call
			// do nothing for national call
			Log.d("ezcall" , "is not international call");
			
			return false;
		}
	}
	
	private static boolean is_tollfree(Context c, String translated_phone) {
		String local = Settings.getPhoneNumber(c);
		String y = CountryPrefix.getCountryCode(translated_phone, c);
		if ( local.startsWith("1") && y.equalsIgnoreCase("tf")) {
			return true;
		}
		else {
			Log.d("ezcall" , "not toll free");
			return false;
		}
	}

	public static boolean is_translated(Context c, String phone){
		String acc_num=Settings.getAccessNumber(c)+Settings.getSeparator(c);
		// Detects strings that full_phone already built, so jinggling_parse does not wrap them
		// twice.
		return phone.startsWith(acc_num);
	}
	
	
}
