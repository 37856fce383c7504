/*
 * Starts an in-app purchase through the c.mpayments.android library from a semicolon-separated
 * parameter string. Payment splits the string into api key, client id, language, info and test
 * flag. It attaches a listener that toasts each purchase outcome and sets operator codes on
 * BillingActivity from the SIM operator. Then it builds a PurchaseRequest and calls
 * PurchaseManager.startPurchase. The listener is attached before the purchase starts so every
 * outcome reaches it.
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import c.mpayments.android.BillingActivity;
import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.util.Logger;

import com.qualavan.Ezcall.Log;

public class CentiliPaymentHelper {
	public static void Payment(final Context context,String paramStr )
	{
		// format: api_key;client_id;language_code;info;test_mode
		String str[]=paramStr.split(";");
		
		
		// The split and these reads sit outside the try, so a string with fewer than five fields
		// throws to the caller; e.g. "key;client;en;credits;1" gives five fields with test mode
		// on.
		String api_key=str[0];
		
		String clietId=str[1];
		Log.i("ezcall","CentiliPaymentHelper Payment --> clietId="+clietId);	 
		
		String languageCode=str[2];
		Log.i("ezcall","CentiliPaymentHelper Payment --> languageCode="+languageCode);	 
		
		String info=str[3];
		Log.i("ezcall","CentiliPaymentHelper Payment --> info="+info);	 
		
		boolean testMode;
		
		// Only an exact "1" turns test mode on.
		if(str[4].equals("1"))
		{
			testMode=true;
		}
		else
		{
			testMode=false;
		}
		Log.i("ezcall","CentiliPaymentHelper Payment --> testMode="+testMode);	
		
		try {

			
			attachPurchaseListener(context);
	
			PurchaseManager.setPendingTransactionHandlingEnabled(false);
			
			Logger.setDebugModeEnabled(true);// Enable/disable platform logs
	
			TelephonyManager localTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmpOpr = localTelephonyManager.getSimOperator();
	
			Log.i("ezcall", "CentiliPaymentHelper Payment --> tmpOpr=" + tmpOpr);
	
			// Without a SIM operator the user gets a toast and no purchase starts, though the
			// listener is already attached.
			if (tmpOpr.trim().equalsIgnoreCase("")) {
	
				Toast
						.makeText(
								context,
								"Cannot get telephony operator information, please check your SIM card",
								Toast.LENGTH_LONG).show();
	
				return;
			}
	
	
	
			// getSimOperator returns MCC followed by MNC, so "31026" splits into "310" and "26".
			BillingActivity.mcc = tmpOpr.substring(0, 3);
			BillingActivity.mnc = tmpOpr.substring(3, tmpOpr.length());
	
			// Test mode replaces the SIM codes with fixed values and forces English.
			if (testMode) {
				BillingActivity.mcc = "466";
				BillingActivity.mnc = "01";
				languageCode="en";
			}
	
	
			PurchaseRequest pr = new PurchaseRequest(api_key);
	
			pr.setClientId(clietId);

			pr.setLanguageCode(languageCode);

			pr.setInfo(info);

			pr.setTestModeEnabled(testMode);

			PurchaseManager.startPurchase(pr, context);
	
		} catch (Exception ex) {
	
			// Any failure during setup is only logged; the user sees no message.
			Log.e("ezcall", "CentiliPaymentHelper -->" + ex.toString());
		}
		
	}
	
	/**
	 * The listener keeps the given context and uses it for each outcome's long toast.
	 */
	private static void attachPurchaseListener(final Context context) {
		PurchaseManager
				.attachPurchaseListener(new PurchaseListener() {
	
					public void onPurchaseCanceled(
							PurchaseResponse purchaseResponse) {
						Toast.makeText(context, "Purchase canceled",
								Toast.LENGTH_LONG).show();
	
	
					}
	
					public void onPurchaseFailed(
							PurchaseResponse purchaseResponse) {
						Toast.makeText(context, "Purchase failed",
								Toast.LENGTH_LONG).show();
					}
	
					public void onPurchasePending(
							PurchaseResponse purchaseResponse) {
						Toast.makeText(context, "Purchase verification started",
								Toast.LENGTH_LONG).show();
					}
	
					public void onPurchaseSuccess(
							PurchaseResponse purchaseResponse) {
						Toast.makeText(context,
								"Purchase successfully completed",
								Toast.LENGTH_LONG).show();
					}
				});
	}
}
