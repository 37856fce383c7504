package com.qualavan.Ezcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/*
 * MyNumber is a class get information about SIM card and phone number
 * The information includes SIM country, country prefix and short phone
 * number(without prefix).
 */

public class MyNumber {
	
	Context context;
	String simCountry, myNumberShort, myCountryPrefix;
	
	// Get mobile's information
	public MyNumber(Context context) {
		this.context = context;
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// get SIM country ISO
		simCountry = tMgr.getSimCountryIso();
		Log.i("ezcall", "MyNumber(): simCountry=" + simCountry);

		if( simCountry == null ){
			simCountry = "";
		}
		if (simCountry.equals("")) {      
			myCountryPrefix = "";
			myNumberShort = "";
		} else {
			// get country prefix based on country code
			myCountryPrefix = CountryPrefix.findCountryPrefix(simCountry, context);
			if (myCountryPrefix.equals("")) {
				myNumberShort="";				
			} else {
				// if there is a country prefix
				String myNumber = tMgr.getLine1Number();
				Log.i("ezcall", "MyNumber(): myNumber=" + myNumber);
				// if there also is a phone number
				if (myNumber==null || myNumber.equals("")) {
					myNumberShort="";
				} else {
					// strip all characters that are not 0-9
					myNumber = myNumber.replaceAll("[^0-9]+", "");
					// a 10 digit number with NA prefix gets the prefix prepended
					if(myCountryPrefix.equals("1") && myNumber.length() == 10){
						myNumber = "1" + myNumber;
					}
					
					// Numbers starting with "10" or "11" are rejected here, whatever the prefix
					// is.
					if (myNumber.startsWith("10") || myNumber.startsWith("11")) {
						// short NA numbers are not valid user numbers, return empty string
						Log.w("ezcall", "MyNumber(): phone number is not a valid NA number, " + myNumber);
						myNumberShort = "";
					} else if (!myNumber.startsWith(myCountryPrefix)) {
						// number does not match the country prefix, return empty string after logging error
						Log.w("ezcall", "MyNumber(): phone number does not match country prefix: " +
								"country=" + simCountry + ", prefix=" + myCountryPrefix + ", number=" + myNumber);
						myNumberShort = "";
					} else {
						// With prefix 1 only 11 digits are accepted, so the short number is then
						// exactly 10 digits.
						if(myCountryPrefix.equals("1") && myNumber.length() != 11){
							// NA number with wrong length
							myNumberShort = "";
						}else{
							// strip the country prefix
							myNumberShort = myNumber.substring(myCountryPrefix.length());
						}
					}
				}
			}
		}
	}
	
	/**
	 * A number saved in settings overrides the SIM number when its prefix can be resolved. The
	 * prefix length is cut off the front of the saved number.
	 */
	public String getMyNumberShort() {
		String myNumberShort = this.myNumberShort;
		String phone_number_from_Settings = getSettingsPhoneNumber();
		Log.d("ezcall", "MyNumber --> getMyNumberShort:"+phone_number_from_Settings);
		if(phone_number_from_Settings.length() > 0){
			String country_prefix = getSettingsCountryPrefix();
			if(country_prefix.length() > 0){
				myNumberShort = phone_number_from_Settings.substring(country_prefix.length());
			}
		}
		return myNumberShort;
	}
	
	/**
	 * The prefix derived from the saved number takes precedence over the SIM prefix.
	 */
	public String getMyCountryPrefix() {
		String myCountryPrefix = this.myCountryPrefix;
		String countryPrefix = getSettingsCountryPrefix();
		if(countryPrefix.length() > 0) myCountryPrefix = countryPrefix;
		return myCountryPrefix;
	}

	public String getSimCountry() {
		return this.simCountry;
	}
	
	private String getSettingsPhoneNumber() {
		SharedPreferences preferences = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
		String phone_number = preferences.getString("my_number", "");
		return phone_number;
	}
	
	private String getSettingsCountryPrefix() {
		String country_prefix="";
		String phone_number = getSettingsPhoneNumber();
		if(phone_number.length() > 0) {
			country_prefix = CountryPrefix.getCountryPrefixByNumber(phone_number,context);
		}
		return country_prefix;
	}
}
