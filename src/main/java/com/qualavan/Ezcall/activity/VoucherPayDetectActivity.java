package com.qualavan.Ezcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.GetVoucherStartHelper;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.GetVoucher;
import com.qualavan.Ezcall.net.ServerTalk;

public class VoucherPayDetectActivity extends BaseActivity {
	
	public static String PassVoucher="voucher";
	/**
	 * Besides naming the query parameter, PassPhone is also the intent extra key VerifyActivity
	 * reads the phone number from.
	 */
	public static String PassPhone="phone";
	public static String PassProtocol="ezclient://voucher/";
	
	String voucherNum;
	String phoneNum;
	
	ServerTalk st;
	String serverMsg;
	int serverStatus;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	
		LangHelper.Instance().checkLanguage(this);

		// Opened on every resume and closed in each branch of setData and toChoosePage.
		progressDialog = UIHelper.Instance().ShowLoading(this, this.getString(R.string.alert_activate_loading));
		setData();
	}

	private void setData() {
		Intent intent = this.getIntent();
		String schemePrams = intent.getDataString();

		Log.d("ezcall", "detect  schemePrams=" + schemePrams);
		
		if(schemePrams!=null&&schemePrams.indexOf("ezclient://")>=0){
			// ezclient://voucher/?voucher=V&phone=P, or the same without its '?', becomes a query
			String tmpSchemePrams = schemePrams.replace(PassProtocol + "?", PassProtocol).replace(PassProtocol, PassProtocol + "?");
			Uri tmpuri = Uri.parse(tmpSchemePrams);
			

			// getQueryParameter yields null for a parameter the link does not carry, so both
			// values can be null below.
			voucherNum=tmpuri.getQueryParameter(PassVoucher);
			phoneNum=tmpuri.getQueryParameter(PassPhone);
			

			Log.d("ezcall", "voucherNum=" + voucherNum);
			Log.d("ezcall", "phoneNum=" + phoneNum);
			
			
			toChoosePage();
		}else{
			UIHelper.Instance().CloseLoading(progressDialog);
		}
	}

	private void toChoosePage() {
		ServerTalk st_voucher = new GetVoucher(this);
		// Runs the GetVoucher request on its own thread; nothing below waits for its answer.
		new Thread(st_voucher).start();

		String currentPhone = Settings.getPhoneNumber(this);
		if (currentPhone == null || currentPhone.length() == 0)
		{
			redirectToActivatePage();
		}
		else
		{
			// The mismatch check applies only when the link carries a phone number. With stored
			// "A" and link "B" the user is alerted, while a link with no phone, or with "A", goes
			// to the pay page.
			if (!currentPhone.equals(phoneNum) && phoneNum != null && phoneNum.length() > 0)
			{
				Log.d("ezcall", "voucher detect  currentPhone=" + currentPhone+";phoneNum="+phoneNum);
				UIHelper.Instance().CloseLoading(progressDialog);
				
				UIHelper.Instance().showAlert(VoucherPayDetectActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						VoucherPayDetectActivity.this.finish();
					}
				}, VoucherPayDetectActivity.this.getString(R.string.msg_scan_phone_not_match));
			}

			else
				{
					redirectToVoucherPayPage();
				}
		}

	}
	
	private void redirectToActivatePage(){
		Log.d("ezcall", "VoucherPayDetectActivity -- voucher detect  redirectToActivatePage");
		UIHelper.Instance().CloseLoading(progressDialog);
		GetVoucherStartHelper.redirectToVoucherActivatePage(this, voucherNum, phoneNum);
	}
	
	private void redirectToVoucherPayPage(){
		Log.d("ezcall", "VoucherPayDetectActivity -- voucher detect  redirectToVoucherPayPage");
		UIHelper.Instance().CloseLoading(progressDialog);
		
		// Saving these as start-up values lets VerifyActivity.shouldToVoucherPayPage find the
		// voucher later and send the user back to payment after activation.
		Settings.putStartUpPhone(this, phoneNum);
		Settings.putStartUpVoucher(this, voucherNum);
		
		GetVoucherStartHelper.redirectToVoucherPayPage(this);//redirect to voucher pay
	}
}
