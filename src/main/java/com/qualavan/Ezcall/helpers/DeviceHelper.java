/*
 * Static utilities that describe the handset and the installed build: the radio type, a one-line
 * hardware summary, the package version name and a client signature built from it. trimRevision
 * and compareVersion work on dot-separated version strings and drive the upgrade and reactivation
 * decisions.
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.qualavan.Ezcall.Log;

public class DeviceHelper {
	/**
	 * Maps the telephony phone type to "none", "GSM" or "CDMA"; any other code, such as 3, becomes
	 * "unknown_3".
	 */
	public static String getDeviceType(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int ret = tm.getPhoneType();
		String s;
		switch(ret) {
		case TelephonyManager.PHONE_TYPE_NONE:
			s = "none";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			s = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			s = "CDMA";
			break;
		default:
			s = "unknown_"+ret;
		}
		return s;
	}

	public static String getDeviceInfo(Context mContext) {
		String info = "";
		info = "maker:" + android.os.Build.MANUFACTURER + ", " +
			"brand:" + android.os.Build.BRAND + ", " +
			"model:" + android.os.Build.MODEL + ", " +
			"device:" + android.os.Build.DEVICE + ", " +
			"board:" + android.os.Build.BOARD + ", " +
			"build ID:" + android.os.Build.ID + ", " +
			"product:" + android.os.Build.PRODUCT;
		// The version is followed by a literal 'p', so version 2.3.1 appears as "client
		// version:2.3.1p".
		info += ", client version:"+getCurrentVersion(mContext)+'p';
		Log.i("ezcall", "Activation::getDeviceInfo() gets info - "+info);
		return info;
	}
	/**
	 * Returns true only when every character is '0'; an empty id also returns true because the
	 * loop never runs.
	 */
	public static boolean isEmulator(String device_id) {
		for (int i=0;i<device_id.length();++i)
			if (device_id.charAt(i)!='0') {
				Log.v("ezcall", "it is not an emulator");
				return false;
			}
		Log.v("ezcall", "it is an emulator");
		return true;
	}

	/**
	 * On lookup failure it returns the four-letter text "null" rather than a null reference, so
	 * callers can still split and compare it.
	 */
	public static String getCurrentVersion(Context c) {
		PackageManager pm = c.getPackageManager();
		String versionName;
		try {
			versionName = pm.getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ezcall", "getCurrentVersion() cannot find versionName in the package!");
			versionName = "null";
		}
		return versionName;
	}

	/**
	 * For version "2.3.14" this yields "ezcall_android_2.3_rel".
	 */
	public static String getClientSignature(Context c) {
		String signature = "ezcall_android"
							+"_"+
							trimRevision(getCurrentVersion(c))
							+"_"+
							"rel";
		return signature;
	}

	/**
	 * Keeps the first two dot-separated parts: "2.3.14" gives "2.3", while "5" has only one part
	 * and is returned unchanged.
	 */
	public static String trimRevision(String ver) {
		String[] a=ver.split("\\.");
		if (a.length >= 2)
			return a[0] + "." + a[1];
		else
			return ver;
	}

	/**
	 * Compares versions part by part, numbers by value, so "1.10" comes after "1.9".
	 */
	public static int compareVersion(String ver1, String ver2) {
		// Parts that are not both all digits compare as text. When one list is a prefix of the
		// other, the longer one is greater, so "1.2" comes before "1.2.0".
		String[] a=ver1.split("\\."), b=ver2.split("\\.");
		for (int i=0;i<Math.min(a.length, b.length);i++) {
			int c=a[i].matches("[0-9]+") && b[i].matches("[0-9]+")
					? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i])) : a[i].compareTo(b[i]);
			if (c != 0)
				return c;
		}
		return a.length - b.length;
	}
	
}
