/*
 * Builds the settings menu and wires each of its items. The layout is set and every handler is
 * bound in onResume rather than onCreate, after a language check. This rebuilds the page each time
 * it returns to the front, for example after coming back from LanguageActivity. Most items just
 * open another activity. The enable/disable item flips the stored enabled flag, asks ServiceStatus
 * to re-check and relabels itself, and the test-call item dials directly.
 */
package com.qualavan.Ezcall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.widgets.CompMenuCfgItemBtn;

public class SettingsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ezcall", "SettingsActivity onResume() called");
		LangHelper.Instance().checkLanguage(this);
		// Replacing the view tree on every resume means bindEvents must run afterwards, because
		// handlers set on the previous views are lost with them.
		setContentView(R.layout.page_settings);
		bindEvents();

	}

	private void bindEvents() {
		bindTestCall();
		bindEnableDisable();
		bindCallRoute();
		bindReActivate();
		bindContact();
		bindRateApp();
		bindLanguage();
	}

	private void bindTestCall() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnTestCall);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The country code comes from the stored phone number. ACTION_CALL starts the call
				// without a dialer confirmation and needs the call-phone permission.
				if (CountryPrefix.getCountryCode(Settings.getPhoneNumber(SettingsActivity.this), SettingsActivity.this).equalsIgnoreCase("gb"))
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15555550100")));
				else
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15555550100")));
			}
		});
	}

	private void bindEnableDisable() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnEnableDisable);
		// The label names the action a tap will take: Enable while the service is off, Disable
		// while it is on.
		boolean enableSt = Settings.getEnabled(this);
		if (!enableSt)
			btn.setItemName(this.getString(R.string.btn_enable));
		else
			btn.setItemName(this.getString(R.string.btn_disable));

		// A final copy lets the anonymous listener relabel this same button.
		final CompMenuCfgItemBtn thisBtn = btn;
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read again at tap time instead of reusing enableSt, so repeated taps
				// alternate: enabled becomes false and the label turns to Enable, then the next
				// tap reverses both.
				boolean enable = Settings.getEnabled(SettingsActivity.this);
				if (!enable) {
					Settings.putEnabled(SettingsActivity.this, true);
					// checkStatus runs after putEnabled, so it sees the value just stored.
					ServiceStatus.checkStatus(SettingsActivity.this);
					thisBtn.setItemName(SettingsActivity.this.getString(R.string.btn_disable));
				} else {
					Settings.putEnabled(SettingsActivity.this, false);
					ServiceStatus.checkStatus(SettingsActivity.this);
					thisBtn.setItemName(SettingsActivity.this.getString(R.string.btn_enable));
				}
			}
		});
	}

	private void bindCallRoute() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnCallRoute);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, CallRouteActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}

	private void bindReActivate() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnReActivate);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, ActivateActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}

	private void bindContact() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnContact);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, SupportActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}

	private void bindRateApp() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnRateApp);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This store link is passed to WebViewActivity in the "url" extra instead of being
				// opened with its own intent.
				String url = "market://details?id=com.qualavan.Ezcall";
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}

	private void bindLanguage() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn) findViewById(R.id.btnLanguage);
		btn.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, LanguageActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}


}
