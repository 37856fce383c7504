/*
 * Takes the verification code for the phone number passed in by intent and submits it on a
 * background thread as an Activation request. The request also carries the promo code, the
 * referrer number and the stored start-up voucher. The worker reads status and message from
 * ServerTalk's static arrays by thread id and posts to handler, which calls finishVerify on the
 * main thread. On success a chain of dialogs follows. After the server message it either goes to
 * the voucher payment page, when a start-up voucher is stored, or offers a free test call
 * (preceded by a roaming notice when roaming) that leads to HomeActivity. ActivityStackHelper
 * registration lets finishAll close the whole activation flow once Home is reached.
 */
package com.qualavan.Ezcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.ActivityStackHelper;
import com.qualavan.Ezcall.helpers.GetVoucherStartHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.Activation;
import com.qualavan.Ezcall.net.ServerTalk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VerifyActivity extends BaseActivity {
	private String phoneNumber;
	private String voucherNum;
	private String proCode;
	private String refferNumber;
	
	ServerTalk st;
	String serverMsg;
	int serverStatus;
	private Button btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_verify);

		Intent intent = this.getIntent();
		// The phone arrives under a key defined by VoucherPayDetectActivity and the promo and
		// referrer values under keys from ActivateActivity. The voucher is read from Settings, not
		// from the intent.
		this.phoneNumber = intent.getStringExtra(VoucherPayDetectActivity.PassPhone);
		this.voucherNum = Settings.getStartUpVoucher(this);
		this.proCode=intent.getStringExtra(ActivateActivity.PassProcode);
		this.refferNumber=intent.getStringExtra(ActivateActivity.PassReff);

		String tips = String.format(this.getString(R.string.title_verify_title), phoneNumber);
		TextView tvTips = (TextView) this.findViewById(R.id.txtTips);
		tvTips.setText(tips);

		final EditText txtCode = (EditText) this.findViewById(R.id.txtCode);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyActivity.this.finish();
			}
		});
		
		Button btnVerify = (Button) this.findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = txtCode.getText().toString();
				// A blank or whitespace-only code, such as "  ", only shows a warning and sends
				// nothing.
				if (code == null || code.trim().length() == 0)
					alert(R.string.alert_verify_warn_no_code);
				else
					sendVerify(code);
			}
		});
		
		ActivityStackHelper.add(this);
	}

	private void sendVerify(String code) {
		progressDialog = UIHelper.Instance().ShowLoading(this, this.getString(R.string.alert_verify_loading));
		// The request captures the current field values now, and st is later read by runableUI on
		// the pool thread.
		st = new Activation(this, this.phoneNumber, this.proCode, this.refferNumber, this.voucherNum, code);

		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.submit(runableUI);
	}
	
	private void alert(int resid) {
		UIHelper.Instance().showAlert(this, null, this.getString(resid));
	}

	private void alert(String msg) {
		UIHelper.Instance().showAlert(this, null, msg);
	}
	
	private void finishVerify() {
		UIHelper.Instance().CloseLoading(progressDialog);

		if (serverStatus == ServerTalk.SERVER_OK) {

			// The service status is read once when the reply is handled, so the roaming branch
			// later uses that value, not the status at the moment the user taps.
			final int status=ServiceStatus.currentStatus(this);
			
			final DialogInterface.OnClickListener onConfirmNeg=new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(VerifyActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Home is started with CLEAR_TOP first, and then finishAll closes the
					// activities registered with ActivityStackHelper.
					VerifyActivity.this.startActivity(intent);
					
					ActivityStackHelper.finishAll();
				}
			};
			
			final DialogInterface.OnClickListener onConfirmPos=new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String country = CountryPrefix.getCountryCode(Settings.getPhoneNumber(VerifyActivity.this), VerifyActivity.this);
					// The number is chosen from the country of the stored phone number and handed
					// to HomeActivity in the "test_call" extra.
					String testCalledStr = "+15555550100";

					if (country.equalsIgnoreCase("gb"))
						testCalledStr = "+15555550100";

					Intent intent = new Intent(VerifyActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("test_call", testCalledStr);
					VerifyActivity.this.startActivity(intent);
					
					ActivityStackHelper.finishAll();
				}
			};
			
			final DialogInterface.OnClickListener onAlert_romaing = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (serverStatus == ServerTalk.SERVER_OK) {
						// This confirm appears only after the roaming notice is dismissed, and
						// only while serverStatus still reads SERVER_OK.
						UIHelper.Instance().showConfirm(VerifyActivity.this, onConfirmPos, onConfirmNeg, VerifyActivity.this.getString(R.string.alert_make_free_call));
					}
				}
			};

			DialogInterface.OnClickListener onAlert = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					//if serivice activation-return from voucher payment detect page ,should go back to that page to invoke payment
					if(shouldToVoucherPayPage()){
						GetVoucherStartHelper.redirectToVoucherPayPage(VerifyActivity.this);
					}else{
						// if it's roaming...
						if (status == ServiceStatus.ERROR_ROAMING) {
							Settings.putCallbackEnabled(VerifyActivity.this, true);
							UIHelper.Instance().showAlert(VerifyActivity.this, onAlert_romaing, VerifyActivity.this.getString(R.string.notify_roamng_tips));
						} else {
							UIHelper.Instance().showConfirm(VerifyActivity.this, onConfirmPos, onConfirmNeg, VerifyActivity.this.getString(R.string.alert_make_free_call));
						}
					}
				}
			};

			// The server's own message is always shown first, and every later step hangs off its
			// dismissal.
			UIHelper.Instance().showAlert(this, onAlert, serverMsg);

		} else {
			// On failure only the message is shown; the page stays open so another code can be
			// entered.
			alert(serverMsg);
		}
	}

	private boolean shouldToVoucherPayPage(){
		// True only for a non-null, non-empty voucher, such as the one VoucherPayDetectActivity
		// stores with putStartUpVoucher before redirecting.
		String voucher=Settings.getStartUpVoucher(this);
		return (voucher!=null&&voucher.length()>0);
	}
	
	// /////////////////////////////////////////////////////////////
	//
	// thread to update
	//
	// /////////////////////////////////////////////////////////////
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishVerify();
		}
	};

	/**
	 * Runs on a pool thread; a thrown exception is reported through handler as an error.
	 */
	Runnable runableUI = new Runnable() {
		@Override
		public void run() {
			try {
				st.run();

				int threadId = st.getThreadId();
				// Status and message come from ServerTalk's static arrays at the slot for this
				// request's thread id, the same lookup SupportActivity uses.
				serverStatus = ServerTalk.savedServerStatus[threadId];
				serverMsg = ServerTalk.savedServerMessage[threadId];

				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server msg=" + serverMsg);

				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
				serverStatus = ServerTalk.SERVER_ERROR;
				serverMsg = e.toString();
				handler.sendEmptyMessage(0);
			}
		}
	};
}
