/*
 * Runs the version bookkeeping done when the app starts. initFirstStart compares the stored
 * version with the installed one and sends any difference through doUpgrade or doDowngrade. Those
 * keep settings when major.minor is unchanged and otherwise call requireReactivation. It also
 * fills in an empty stored email from the first device account whose name passes EmailHelper's
 * check.
 */
package com.qualavan.Ezcall.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.Settings;

public class SystemRunHelper {
	
	private static SystemRunHelper instance = null;
	
	private SystemRunHelper() {}
	
	public static SystemRunHelper Instance() {
		if (instance == null) {
			instance = new SystemRunHelper();
		}
		return instance;
	}
	
	public void initFirstStart(Activity activity) {
		String version = Settings.getVersion(activity);
		// An empty stored version marks a first run. The current version is stored and used, so
		// the comparison below finds the two equal and neither upgrade nor downgrade runs.
		if( version.equals("")) {
			Log.i("ezcall", "Ezcall::onCreate() - First-time running. Initialize settings.");
			Settings.putVersion(activity, DeviceHelper.getCurrentVersion(activity));
			Settings.putActivated(activity, false);
			version = DeviceHelper.getCurrentVersion(activity);
		}
		
		// Versions are compared part by part, so "1.10" comes after "1.9".
		if(DeviceHelper.compareVersion(version, DeviceHelper.getCurrentVersion(activity)) < 0) {
			Settings.putStartUpFlag(activity, true);
			doUpgrade(version,activity);
		}
		else if (DeviceHelper.compareVersion(version, DeviceHelper.getCurrentVersion(activity)) > 0) {
			doDowngrade(version,activity);
		}
		
		// try to get account
		if(Settings.getEmail(activity) == null || Settings.getEmail(activity).equalsIgnoreCase("")){
			Account[] accounts = AccountManager.get(activity).getAccounts();
			for(Account account : accounts) {
				String pmail = account.name;
				if (EmailHelper.Instance().emailIsValid(pmail)) {
					Settings.putEmail(activity, pmail);
					break;
				}
			}
		}		
	}
	
	public void doUpgrade(String version,Activity activity) {
		Log.i("ezcall","Ezcall::doUpgrade() called, upgrading from "+
							version +
							" to " + DeviceHelper.getCurrentVersion(activity));
		// Upgrading from "2.3.1" to "2.3.5" only updates the stored version, while "2.3.5" to
		// "2.4.0" clears settings and requires activation again.
		if (
				DeviceHelper.trimRevision(version).equals(
				DeviceHelper.trimRevision(DeviceHelper.getCurrentVersion(activity)))
			)
		{
			Log.i("ezcall", "Same major.minor numbers. No re-activation needed.");
			Settings.putVersion(activity, DeviceHelper.getCurrentVersion(activity));
		} else {
			requireReactivation(activity);
		}
	}
	
	public void doDowngrade(String version,Activity activity) {
		Log.i("ezcall","Ezcall::doDowngrade() called, downgrading from "+
								version +
								" to " + DeviceHelper.getCurrentVersion(activity));
		if (
				DeviceHelper.trimRevision(version).equals(
				DeviceHelper.trimRevision(DeviceHelper.getCurrentVersion(activity)))
				)
		{
			Log.i("ezcall", "Same major.minor numbers. No re-activation needed.");
			Settings.putVersion(activity, DeviceHelper.getCurrentVersion(activity));
		} else {
			requireReactivation(activity);	
		}
	}
	
	/**
	 * Wipes every key in the "global_settings" preferences, then stores the installed version and
	 * an unactivated state.
	 */
	public void requireReactivation(Activity activity) {
		// clear all the shared preferences
		SharedPreferences settings = 
				activity.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =
				settings.edit();
		editor.clear();
		editor.commit();
		// mark that we have upgraded
		Settings.putVersion(activity, DeviceHelper.getCurrentVersion(activity));
		// set to unactivated
		Settings.putActivated(activity, false);
	}
	
	public String GetAccountPrefix() {
		return "a";
	}
	
	/**
	 * Returns the characters before the first digit: "+4420" gives "+", a number starting with a
	 * digit gives "", and a string with no digits gives "".
	 */
	public String GetAliasPhonePrefix(String phone) {
		if (phone==null||phone.length()==0)
			return "";
		for (int i=0;i<phone.length();i++) {
			if(phone.charAt(i)>='0'&&phone.charAt(i)<='9')
				return phone.substring(0, i);
		}
		return "";
	}
}
