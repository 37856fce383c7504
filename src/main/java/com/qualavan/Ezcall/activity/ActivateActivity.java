/*
 * A screen where the user enters a phone number, optionally adds a promotion code or a referrer's
 * number, and asks the server to send an activation SMS. A click checks the input, shows a loading
 * dialog, starts a one-minute cooldown and runs the Activation request on a pool thread. That
 * thread copies the result into serverStatus, serverMsg and serverCode, then posts to handler,
 * which calls finishActivate on the UI thread. Code "1003" moves on to VerifyActivity; any other
 * result shows the server message and, on success, leads to the voucher page or a free-call offer.
 * The cooldown end time is static, and a per-second timer redraws the button from it.
 */
package com.qualavan.Ezcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.ActivityStackHelper;
import com.qualavan.Ezcall.helpers.GetVoucherStartHelper;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.Activation;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.widgets.CompPhoneInput;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivateActivity extends BaseActivity {

	/**
	 * Intent extra keys under which finishActivate hands the referrer number and the promotion
	 * code to VerifyActivity.
	 */
	public static String PassReff = "reff_code";
	public static String PassProcode = "promotion_code";

	CompPhoneInput comPhoneInput;
	CompPhoneInput comPhoneReffInput;

	TextView btnChkProCode;
	TextView btnReffCode;
	Button btnActivateViaSMS;
	EditText txtProCode;

	/**
	 * Each Expand method closes the other section, so at most one of these two flags is true at a
	 * time.
	 */
	boolean isProCodeExpand = false;
	boolean isRefferExpand = false;
	/**
	 * Set in onResume when a start-up voucher is stored; it hides both optional sections.
	 */
	boolean isVoucherPay = false;

	/**
	 * Static, so a countdown started before the activity was recreated still blocks the button;
	 * null means no countdown is running.
	 */
	private static Date time_sms_end = null;
	@SuppressWarnings("unused")
	private static Date time_voice_end = null;
	/**
	 * Length of the SMS cooldown that getExpireDate adds to the current time.
	 */
	private int time_default_integer = 60;// 60 seconds
	private Timer timer_sms;
	private Timer timer_voice;
	private String msg_wait_format = "";
	/**
	 * Remembers whether the last request took the SMS path, so a failed request can restore the
	 * SMS button.
	 */
	private boolean sms_way = true;

	Activation st;

	/**
	 * Written by the pool thread in runableUI and read on the UI thread by finishActivate after
	 * the handler message arrives.
	 */
	int serverStatus;
	String serverMsg;
	String serverCode;

	/**
	 * Receives the once-per-second tick from timer_sms on the UI thread. When getSeconds reaches 0
	 * it restores the button and cancels the timer, so ticks stop until startTimeSchedule runs
	 * again. Otherwise it fills the wait format with the remaining seconds, e.g. 42 seconds left
	 * shows the format with "42".
	 */
	Handler handler_sms = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				long seconds = getSeconds(time_sms_end);
				if (seconds <= 0) {
					btnActivateViaSMS.setBackgroundResource(R.drawable.bg_btn);
					btnActivateViaSMS.setText(R.string.btn_activate_via_sms);
					timer_sms.cancel(); // stop it
				} else {
					String msg_wait = String.format(msg_wait_format, seconds
							+ "");
					btnActivateViaSMS.setText(msg_wait);
				}
			}
		}
	};

	/**
	 * Any message triggers finishActivate, on the thread that created this handler, so the views
	 * may be touched there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				finishActivate();
			} catch (Exception e) {
				Log.e("ezcall", e.toString());
			}
		}
	};

	/**
	 * Runs the request synchronously on the pool thread and looks up its result in ServerTalk's
	 * shared arrays by the request's thread id. On an exception the status becomes SERVER_ERROR
	 * and the message becomes the exception text, while serverCode keeps its previous value. The
	 * handler is notified in both cases, so the loading dialog is always closed.
	 */
	Runnable runableUI = new Runnable() {
		public void run() {
			try {
				st.run();

				serverStatus = ServerTalk.savedServerStatus[st.getThreadId()];
				serverMsg = ServerTalk.savedServerMessage[st.getThreadId()];
				serverCode = st.serverCode;

				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server code=" + serverCode);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ActivityStackHelper.finishAll can close this screen later.
		ActivityStackHelper.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ezcall", "ActivateActivity onResume() called");

		LangHelper.Instance().checkLanguage(this);
		// The layout is rebuilt on every resume, after the language check, so view references and
		// listeners are fetched again here rather than once in onCreate.
		setContentView(R.layout.page_activate);

		String pramPhone = Settings.getStartUpPhone(this);
		String pramVoucher = Settings.getStartUpVoucher(this);
		Log.d("ezcall", "pramPhone=" + pramPhone);
		Log.d("ezcall", "pramVoucher=" + pramVoucher);
		if (pramVoucher != null && pramVoucher.length() > 0) {
			isVoucherPay = true;
		}

		comPhoneInput = (CompPhoneInput) findViewById(R.id.compPhoneInput);
		comPhoneReffInput = (CompPhoneInput) findViewById(R.id.compPhoneReffInput);

		btnChkProCode = (TextView) findViewById(R.id.btnChkProCode);
		txtProCode = (EditText) findViewById(R.id.txtProCode);
		btnReffCode = (TextView) findViewById(R.id.btnReffCode);

		btnActivateViaSMS = (Button) findViewById(R.id.btnActivate);

		msg_wait_format = getString(R.string.msg_wait_for_seconds);

		// Grays the button if a cooldown from an earlier visit is still running; handler_sms
		// restores it when the time runs out.
		if (getSeconds(time_sms_end) > 0) { // countdowning
			btnActivateViaSMS.setBackgroundResource(R.drawable.bg_btn_gray);
		}

		// Both optional sections start collapsed on each resume.
		CloseReffer();
		CloseProCode();

		if (isVoucherPay) {
			btnChkProCode.setVisibility(View.GONE);
			btnReffCode.setVisibility(View.GONE);
		} else {
			btnChkProCode.setVisibility(View.VISIBLE);
			btnReffCode.setVisibility(View.VISIBLE);
		}

		// Fills in the device's own number first; a stored start-up phone then replaces it and
		// locks the field.
		comPhoneInput.setMyNumber();

		if (pramPhone != null && pramPhone.length() > 0) {
			comPhoneInput.setPhoneNumber(pramPhone);
			comPhoneInput.setEnable(false);
		}

		// bindEvent also starts the per-second timer.
		bindEvent();
	}

	@Override
	public void onDestroy() {
		try {
			cancelTimeSchedule();
			UIHelper.Instance().CloseLoading(progressDialog);
			super.onDestroy();
		} catch (Exception e) {
			Log.e("ezcall", e.toString());
		}
	}

	private void bindEvent() {
		btnChkProCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isProCodeExpand)
					CloseProCode();
				else
					ExpandProCode();
			}
		});

		btnReffCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRefferExpand)
					CloseReffer();
				else
					ExpandReffer();
			}
		});

		// Clicks made while the cooldown is still running are ignored.
		btnActivateViaSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getSeconds(time_sms_end) <= 0) {
					sendActivate(true);
				}
			}
		});

		startTimeSchedule();
	}

	/**
	 * Each call replaces the timers, cancelling the earlier ones. The SMS timer ticks once per
	 * second from now on.
	 */
	private void startTimeSchedule() {
		cancelTimeSchedule();
		timer_sms = new Timer();
		timer_voice = new Timer();

		TimerTask task_sms = new TimerTask() {

			@Override
			public void run() {
				handler_sms.sendEmptyMessage(1);
			}
		};

		// start now, repeat every second
		timer_sms.schedule(task_sms, 0, 1000);
	}

	/**
	 * The null checks let this run before the first startTimeSchedule, e.g. from onDestroy.
	 */
	private void cancelTimeSchedule() {
		if (timer_sms != null)
			timer_sms.cancel();
		if (timer_voice != null)
			timer_voice.cancel();
	}

	/**
	 * Opening the referrer section collapses the promotion code section.
	 */
	private void ExpandReffer() {
		isRefferExpand = true;
		btnReffCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arr_b, 0,
				0, 0);
		comPhoneReffInput.setVisibility(View.VISIBLE);
		CloseProCode();
	}

	private void CloseReffer() {
		isRefferExpand = false;
		btnReffCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arr_r,
				0, 0, 0);
		comPhoneReffInput.setVisibility(View.GONE);
	}

	/**
	 * Opening the promotion code section collapses the referrer section.
	 */
	private void ExpandProCode() {
		isProCodeExpand = true;
		btnChkProCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arr_b,
				0, 0, 0);
		txtProCode.setVisibility(View.VISIBLE);
		CloseReffer();
	}

	private void CloseProCode() {
		isProCodeExpand = false;
		btnChkProCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arr_r,
				0, 0, 0);
		txtProCode.setVisibility(View.GONE);
	}

	private void alert(int resid) {
		UIHelper.Instance().showAlert(this, null, getString(resid));
	}

	/**
	 * Validates in order: an empty number or prefix, then a typed number of 7 characters or fewer
	 * is rejected. For example, 7 digits fails and 8 passes. Only after both checks pass is the
	 * loading dialog shown and the request started.
	 */
	private void sendActivate(boolean isSms) {
		sms_way = isSms;

		if (comPhoneInput.isNumberEmpty() || comPhoneInput.isPrefixEmpty()) {
			alert(R.string.alert_activate_phone_empty);
		} else {
			String phoneNumber = comPhoneInput.getPhone();

			if (comPhoneInput.getTextNumber().length() <= 7) {
				alert(R.string.alert_activate_phone_too_short);
			} else {
				String refferNumber = "";
				String proCode = "";

				// The start-up voucher is sent with every request and may be null.
				String voucherNum = Settings.getStartUpVoucher(this);
				
				// Only the open section's value is sent; the other stays an empty string.
				if (isProCodeExpand) { // promotion code
					proCode = txtProCode.getText().toString();
				} else if (isRefferExpand) { // check phone invite whether he or
												// she is us user
					refferNumber = comPhoneReffInput.getPhone();
				}

				progressDialog = UIHelper.Instance().ShowLoading(this,
						getString(R.string.alert_activate_loading));

				// The cooldown starts when the request is sent, not when it succeeds.
				// finishActivate clears it if the request fails without a server code.
				if (isSms) {
					st = new Activation(this, phoneNumber, proCode, refferNumber, voucherNum, "verify");
					btnActivateViaSMS
							.setBackgroundResource(R.drawable.bg_btn_gray);
					// End time is now plus 60 seconds; getSeconds then counts down from 60 to 0.
					time_sms_end = getExpireDate();
				}

				ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
				cachedThreadPool.submit(runableUI);
			}
		}
	}

	/**
	 * Closes the loading dialog, then branches on serverCode. For "1003" the phone, promotion code
	 * and referrer are read again from the views and passed to VerifyActivity.
	 */
	private void finishActivate() {
		UIHelper.Instance().CloseLoading(progressDialog);

		if ("1003".equals(serverCode)) {

			String phoneNumber = comPhoneInput.getPhone();
			String refferNumber = "";
			String proCode = "";

			if (isProCodeExpand) { // promotion code
				proCode = txtProCode.getText().toString();
			} else if (isRefferExpand) { // check phone invite whether he or
											// she is us user
				refferNumber = comPhoneReffInput.getPhone();
			}
			
			// Restarts the ticking timer so the countdown display keeps updating.
			startTimeSchedule();

			Intent intent = new Intent(this, VerifyActivity.class);
			intent.putExtra(VoucherPayDetectActivity.PassPhone, phoneNumber);
			intent.putExtra(PassProcode, proCode);
			intent.putExtra(PassReff, refferNumber);
			startActivity(intent);
		} else {
			// Read when the result arrives and checked later, inside onAlert, for roaming.
			int status = ServiceStatus.currentStatus(ActivateActivity.this);

			// If the user declines the free-call offer, HomeActivity is brought to the top and
			// every registered activity is finished.
			DialogInterface.OnClickListener onConfirmNeg = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(ActivateActivity.this,
							HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ActivityStackHelper.finishAll();
				}
			};

			// If the user accepts, the same return to HomeActivity happens, with a "test_call"
			// extra chosen by the country of the stored phone number.
			DialogInterface.OnClickListener onConfirmPos = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					String country = CountryPrefix.getCountryCode(Settings.getPhoneNumber(ActivateActivity.this), ActivateActivity.this);

					String testCalledStr = "+12025550123";
					if (country.equalsIgnoreCase("gb")) { // UK
						testCalledStr = "+12025550123";
					}

					Intent intent = new Intent(ActivateActivity.this,
							HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("test_call", testCalledStr);
					startActivity(intent);
					ActivityStackHelper.finishAll();
				}
			};

			// Follows the roaming tip and shows the free-call offer only when the request
			// succeeded.
			DialogInterface.OnClickListener onAlert_romaing = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					if (serverStatus == ServerTalk.SERVER_OK) {
						UIHelper.Instance().showConfirm(
								ActivateActivity.this,
								onConfirmPos,
								onConfirmNeg,
								ActivateActivity.this
										.getString(R.string.alert_make_free_call));
					}
				}
			};

			// Runs when the user dismisses the alert showing the server message.
			DialogInterface.OnClickListener onAlert = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					startTimeSchedule();
					if (serverStatus == ServerTalk.SERVER_OK) {
						// A stored start-up voucher takes precedence over the free-call offer.
						if(shouldToVoucherPayPage()) {
							Boolean act = Settings.getActivated(ActivateActivity.this);
							Log.d("ezcall", "act phone = " + act);

							GetVoucherStartHelper.redirectToVoucherPayPage(ActivateActivity.this);
						} else {
							// Roaming: callback is enabled and a roaming tip is shown
							// before the free-call offer.
							if (status == ServiceStatus.ERROR_ROAMING) { // in roaming, show more info
								Settings.putCallbackEnabled(ActivateActivity.this, true);
								UIHelper.Instance().showAlert(ActivateActivity.this,onAlert_romaing, getString(R.string.notify_roamng_tips));
							} else {
								UIHelper.Instance().showConfirm(ActivateActivity.this, onConfirmPos, onConfirmNeg, getString(R.string.alert_make_free_call));
							}
						}
					} else {
						// serverCode是服务器返回的代码
						if(serverCode==null || serverCode.length()<=0) {
							// With no server code, a failed SMS request clears the cooldown and
							// restores the button so the user can retry at once.
							if (sms_way) {
								// 如果验证码发送失败， 那么按钮应该要恢复原状
								time_sms_end = null;
								btnActivateViaSMS.setBackgroundResource(R.drawable.bg_btn);
								btnActivateViaSMS.setText(R.string.btn_activate_via_sms);
								
							} 
							
						
						}

					}
				}
			};
			UIHelper.Instance().showAlert(this, onAlert, serverMsg);
		}
	}

	/**
	 * True when a non-empty start-up voucher is stored.
	 */
	private boolean shouldToVoucherPayPage() {
		String voucher = Settings.getStartUpVoucher(this);
		boolean flag = (voucher != null && voucher.length() > 0);
		return flag;
	}

	/**
	 * Returns the whole seconds left until end, truncated and clamped at 0, with null giving 0.
	 * For example, 1,500 ms left gives 1, and a time already past gives 0.
	 */
	private long getSeconds(Date end) {
		long seconds = 0;
		if (end == null) {
			return seconds;
		}

		Date now = new java.util.Date();
		seconds = (end.getTime() - now.getTime()) / 1000;
		if (seconds <= 0)
			seconds = 0;
		return seconds;
	}

	/**
	 * Current time plus time_default_integer seconds, computed through Calendar.
	 */
	private Date getExpireDate() {
		Date d1 = new java.util.Date();
		Calendar cl = Calendar.getInstance();
		cl.setTime(d1);
		cl.add(Calendar.SECOND, time_default_integer);

		Date future = cl.getTime();
		return future;
	}

}
