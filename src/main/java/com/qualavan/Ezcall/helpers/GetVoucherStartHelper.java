/*
 * Handles a start-up voucher offer. run fetches a voucher once the start-up flag is set and stores
 * it with its phone in Settings. The redirect methods later read or write those stored values to
 * open the pay page or to return to the home screen.
 */
package com.qualavan.Ezcall.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.activity.HomeActivity;
import com.qualavan.Ezcall.activity.WebViewActivity;
import com.qualavan.Ezcall.net.GetVoucher;
import com.qualavan.Ezcall.net.ServerTalk;

public class GetVoucherStartHelper {
	public static void run(Context c) {
		Boolean isFirstStart = Settings.getStartUpFlag(c);
		if(isFirstStart) {
			// The flag is cleared before the request, so a failed fetch is not retried on the next
			// start.
			Settings.putStartUpFlag(c,false);
			ServerTalk st = new GetVoucher(c);
			st.run();
			// GetVoucher.run executes on this thread, and its reply is read back from the shared
			// ServerTalk arrays at this request's thread id.
			String vnum_phone = ServerTalk.savedServerMessage[st.myThreadId];
			if(ServerTalk.savedServerStatus[st.myThreadId] != ServerTalk.SERVER_ERROR
					&& vnum_phone!=null 
					&& vnum_phone.length()!=0) {
				
				String vum = "";
				String phone = "";
				
				// The reply has the form "voucher;phone": "V123;555" splits into both parts, while
				// "V123" or a reply with more than two parts leaves phone empty.
				String[] vnum_phone_arr = vnum_phone.split(";");
				vum = vnum_phone_arr[0];
				if(vnum_phone_arr.length == 2) {
					phone = vnum_phone_arr[1];
				}
				
				Log.d("ezcall","GetVoucherStartHelper --vum=" + vum);
				Log.d("ezcall","GetVoucherStartHelper --phone=" + phone);
				
				Settings.putStartUpVoucher(c, vum);
				Settings.putStartUpPhone(c, phone);
			}
		}
	}
	
	public static void redirectToVoucherPayPage(Context c) {
		String voucherNum = Settings.getStartUpVoucher(c);
		String phoneNum = Settings.getPhoneNumber(c);
		
		// The stored voucher and phone are cleared before the page opens. The URL uses the account
		// phone number, not the stored start-up phone.
		Settings.putStartUpPhone(c, "");
		Settings.putStartUpVoucher(c, "");
		
		Log.d("ezcall", "GetVoucherStartHelper -- voucher detect  redirectToVoucherPayPage");

		String url = C.URL_SERVER_PAGE_VOUCHER_PAY
				+ "&voucher=" + voucherNum;
		
		if(phoneNum != null && phoneNum.length() > 0) {
			url += "&phone=" + phoneNum;
		}
		

		Intent intent = new Intent(c, WebViewActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("is_to_main_page", "1");
		c.startActivity(intent);
	}
	
	public static void redirectToVoucherActivatePage(Activity c, String voucherNum, String phoneNum) {
		Log.d("ezcall", "GetVoucherStartHelper -- voucher detect  redirectToVoucherActivatePage");

		// Saves both values for the home screen, then finishes this activity after starting it.
		Settings.putStartUpVoucher(c, voucherNum);
		Settings.putStartUpPhone(c, phoneNum);

		Intent intent = new Intent(c, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		c.startActivity(intent);
		c.finish();
	}
}
