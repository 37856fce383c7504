/*
 * Entry activity: it shows a splash layout while a background task runs the version check,
 * first-start and voucher helpers and the country prefix check, and clears notifications. It then
 * routes either to the activation flow or to the home menu. Worker threads don't touch views; they
 * post empty messages to handler_splash or handler_topup, which were created on the main thread
 * and pick up results through instance fields. The loadSpalsh flag stops onResume from routing
 * while the splash task is still running. After the splash handler clears the flag, later resumes
 * route straight through processData.
 */
package com.qualavan.Ezcall.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.DeviceHelper;
import com.qualavan.Ezcall.helpers.GetVoucherStartHelper;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.helpers.SystemRunHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.CheckVersion;
import com.qualavan.Ezcall.net.Payment;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.net.UpdateAccessNumber;
import com.qualavan.Ezcall.widgets.CompBottomBar;
import com.qualavan.Ezcall.widgets.CompMenuCfgItemBtn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeActivity extends BaseActivity {
	/**
	 * True from onCreate until handler_splash runs; while it is set, onResume skips processData,
	 * so the first routing happens only after the splash work.
	 */
	private boolean loadSpalsh = false;
	/**
	 * Top-up result: the worker in runableUI_topup writes it before posting to handler_topup,
	 * which reads it on the main thread.
	 */
	private String serv_msg_topup;
	private int serv_status_topup;

	Handler handler_topup = new Handler() {
		public void handleMessage(Message msg) {
			UIHelper.Instance().CloseLoading(progressDialog);
			// Status -1 shows the message as an alert; any other status treats the message as the
			// URL of the payment page and opens it in WebViewActivity.
			if (serv_status_topup == -1) {
				UIHelper.Instance().showAlert(HomeActivity.this, null, serv_msg_topup);
			} else {
				Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
				intent.putExtra("url", serv_msg_topup);
				startActivity(intent);
			}
		}
	};
	Handler handler_splash = new Handler() {
		public void handleMessage(Message msg) {
			// The flag is cleared before routing so that any later onResume routes by itself.
			loadSpalsh = false;
			processWithVersion();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_splashscreen);
		Log.d("ezcall", "Home onCreate() called");

		loadSpalsh = true;
		// The splash work runs off the main thread, and the access number update runs on its own
		// thread alongside it; neither waits for the other.
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.submit(runableUI_splash);

		Runnable r = new UpdateAccessNumber(this);
		new Thread(r).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ezcall", "Home onResume() called");

		Intent intent = getIntent();
		String test_call = intent.getStringExtra("test_call");
		// The extra is blanked on the stored intent so that a later resume with the same intent
		// doesn't place the call again.
		intent.putExtra("test_call", "");

		if (test_call != null && test_call.length() > 0) {
			Log.d("ezcall", "Home onNewIntent called -- test call = " + test_call);
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+15555550100")));
		}

		if (loadSpalsh == false) {
			processData();
		}
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("ezcall", "Home onNewIntent called");

		String test_call = intent.getStringExtra("test_call");

		// setIntent isn't called, so getIntent in the following onResume still returns the first
		// intent, whose test_call was already blanked; the call is placed here and not again
		// there.
		if (test_call != null && test_call.length() > 0) {
			Log.d("ezcall", "Home onNewIntent called -- test call = " + test_call);
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+15555550100")));
		}
		// onResume, which always follows, routes with processData
	}

	private void processData() {
		int status = ServiceStatus.currentStatus(this);
		Log.d("ezcall", "status = " + status);

		// Not activated or a new SIM sends the user to activation; any other status opens the home
		// menu.
		if (status == ServiceStatus.ERROR_NOT_ACTIVATED || status == ServiceStatus.ERROR_ID_MISMATCH) {
			loadActivatePage();
		} else {
			loadHomePage();
		}
	}

	private void loadActivatePage() {
		Log.d("ezcall", "loadActivatePage");

		Intent intent = new Intent(this, LanguageStartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// This activity is finished after it starts the activation flow, so it doesn't stay behind
		// that flow on the back stack.
		finish();
	}

	private void loadHomePage() {
		// The language is applied before setContentView replaces the splash layout, so the
		// inflated menu uses it.
		LangHelper.Instance().checkLanguage(this);

		setContentView(R.layout.page_home);
		Log.d("ezcall", "HomeActivity::loadHomePage");

		bindMakeCall();
		bindTopupAccount();
		bindCheckRates();
		bindTellFriend();
		bindSettings();

		CompBottomBar cbb = (CompBottomBar) findViewById(R.id.lbFooter);
		// The footer balance and the language upload are refreshed each time the menu is built,
		// which happens on every routed resume.
		cbb.updateBalance();
		LangHelper.Instance().uploadLangToServer(this);
	}

	private void bindMakeCall() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnMakeCall);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Which tip toasts appear depends on the service being enabled and on the callback
				// mode; the dialer opens in every case, with an empty number.
				boolean isEnabled = Settings.getEnabled(HomeActivity.this);
				if (isEnabled) {
					boolean isCb = Settings.getCallbackEnabled(HomeActivity.this);
					if (isCb == false) {
						UIHelper.Instance().toastShow(HomeActivity.this, getString(R.string.msg_tips_directly_make_call));
						UIHelper.Instance().toastShow(HomeActivity.this, getString(R.string.msg_tips_directly_make_call));
					} else {
						UIHelper.Instance().toastShow(HomeActivity.this, getString(R.string.msg_tips_callback_make_call));
						UIHelper.Instance().toastShow(HomeActivity.this, getString(R.string.msg_tips_callback_make_call));
					}
				}
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
			}
		});
	}

	private void bindTopupAccount() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnTopAccount);
		btn.bind(new View.OnClickListener() {
			public void onClick(View v) {
				// The loading dialog stays up until handler_topup closes it, on success or
				// failure.
				progressDialog = UIHelper.Instance().ShowLoading(HomeActivity.this, getString(R.string.msg_connect_to_server));
				ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
				cachedThreadPool.submit(runableUI_topup);
			}
		});
	}

	private void bindCheckRates() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnCheckRates);
		btn.bind(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "file:///android_asset/html/check_rate.html";
				Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	private void bindTellFriend() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnTellFriends);
		btn.bind(new View.OnClickListener() {
			public void onClick(View v) {
				String subject = getString(R.string.msg_share_subject);
				String text = String.format(getString(R.string.msg_share_text), getPhoneNumber());

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");

				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(intent, getString(R.string.msg_share_title)));
			}
		});
	}

	private void bindSettings() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnSettings);
		btn.bind(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	private String getPhoneNumber() {
		String phoneNumber = Settings.getPhoneNumber(this);
		return phoneNumber;
	}

	Runnable runableUI_topup = new Runnable() {
		@Override
		public void run() {
			try {
				// Payment runs synchronously on this worker; its result is read from ServerTalk's
				// shared static arrays at the slot given by its thread id.
				ServerTalk st = new Payment(HomeActivity.this);
				st.run();
				serv_status_topup = ServerTalk.savedServerStatus[st.getThreadId()];
				serv_msg_topup = ServerTalk.savedServerMessage[st.getThreadId()];
				Log.d("ezcall", "response server status=" + serv_status_topup);
				Log.d("ezcall", "response server msg=" + serv_msg_topup);

				handler_topup.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
				// On an exception the status becomes SERVER_ERROR and the exception text becomes
				// the message, and the handler is still notified, so the loading dialog closes.
				serv_status_topup = ServerTalk.SERVER_ERROR;
				serv_msg_topup = e.toString();
				handler_topup.sendEmptyMessage(0);
			}
		}
	};

	Runnable runableUI_splash = new Runnable() {
		@Override
		public void run() {
			try {
				boolean isActivated = Settings.getActivated(HomeActivity.this);
				Log.d("ezcall", "isActivated=" + isActivated);
				// The version check only runs once the install is activated; the helpers below run
				// either way.
				if (isActivated == true) {
					CheckVersion cv = new CheckVersion(HomeActivity.this);
					cv.run();
				}
				SystemRunHelper.Instance().initFirstStart(HomeActivity.this);
				GetVoucherStartHelper.run(HomeActivity.this);
				CountryPrefix.prefixSanityCheck(HomeActivity.this);
				// clear notification
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				mNotificationManager.cancelAll();
				// The splash handler is notified only after all steps, so routing waits for them.
				handler_splash.sendEmptyMessage(0);
			} catch (Exception e) {
				// the splash still ends and routes
				Log.e("ezcall", e.getMessage());
				handler_splash.sendEmptyMessage(0);
			}
		}
	};

	private void processWithVersion() {
		String version = Settings.getLastVersion(this);
		String cversion = DeviceHelper.getCurrentVersion(this);
		Log.d("ezcall", "current version=" + cversion);

		// Versions are compared part by part, so "1.10" comes after "1.9".
		if (DeviceHelper.compareVersion(version, cversion) > 0) {
			String msg = Settings.getLastVersionMsg(this);
			DialogInterface.OnClickListener listenerPos = new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String url = "market://details?id=com.qualavan.Ezcall";
					Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					// The positive choice opens the store page and doesn't route. When the user
					// comes back, onResume finds loadSpalsh false and calls processData.
					startActivity(intent);
				}
			};
			DialogInterface.OnClickListener listenerNeg = new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					processData();
				}
			};
			UIHelper.Instance().showConfirm(this, listenerPos, listenerNeg, msg);
		} else {
			processData();
		}
	}
}
