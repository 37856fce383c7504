/*
 * Lets the user choose between direct calls and callback calls, and set the include and exclude
 * prefix rules used with a forced local prefix. Every change is saved straight to Settings.
 * onCreate finds the views, decides whether the alias page shows, wires the listeners in
 * bindEvents and then restores saved state in initData. Visibility is layered: callback mode hides
 * the prefix checkbox and all prefix rows, while in direct-call mode the prefix checkbox decides
 * whether the include and exclude rows show. Include and exclude share one stored flag, kept by
 * switchinclude, so exactly one of the two checkboxes is checked.
 */
package com.qualavan.Ezcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.widgets.CompAliasPage;
import com.qualavan.Ezcall.widgets.CompForcePrefix;

public class CallRouteActivity extends BaseActivity {
	/**
	 * Clickable rows that open the prefix editor dialogs; hidePrefixUI and ShowprefixUI hide and
	 * show them together with the two labels.
	 */
	private View lyInclude;
	private View lyExclude;

	private RadioButton btnDirectCall;
	private RadioButton btnCallback;

	private View lbPrefixOptions;
	private View lbInstructions;
	private CheckBox chkPrefixView;
	private CheckBox chkInclude;
	private CheckBox chkExclude;
	private TextView inprefixView;
	private TextView exprefixView;
	/**
	 * Handles its own activity results, which onActivityResult forwards to it.
	 */
	private CompAliasPage compAliasPage;

	public CallRouteActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ezcall", "CallRouteActivity onResume() called");

		LangHelper.Instance().checkLanguage(this);
		setContentView(R.layout.page_callrouting);

		btnDirectCall = (RadioButton) findViewById(R.id.btnDirectCall);
		btnCallback = (RadioButton) findViewById(R.id.btnCallback);

		inprefixView = (TextView) findViewById(R.id.txtInclude);
		exprefixView = (TextView) findViewById(R.id.txtExclude);
		chkPrefixView = (CheckBox) findViewById(R.id.chkUseLocalPrefix);

		chkInclude = (CheckBox) findViewById(R.id.chkInclude);
		chkExclude = (CheckBox) findViewById(R.id.chkExclude);
		lyInclude = findViewById(R.id.lyInclude);
		lyExclude = findViewById(R.id.lyExclude);
		lbPrefixOptions = findViewById(R.id.lbPrefixOptions);
		lbInstructions = findViewById(R.id.lbInstructions);
		compAliasPage = (CompAliasPage) findViewById(R.id.compAliasPage);

		// The alias page shows only for a master account whose access number differs from the
		// fixed value below; every other case hides it.
		boolean is_master = Settings.getIsMasterAccount(this);
		if (is_master == true) {
			if ("00000000".equals(Settings.getAccessNumber(this)) == true) {
				compAliasPage.setVisibility(View.GONE);
			} else {
				compAliasPage.setVisibility(View.VISIBLE);
			}
		} else {
			compAliasPage.setVisibility(View.GONE);
		}

		// Listeners are bound before initData, so the setChecked calls there run the same handlers
		// as a user tap and write the same values back to Settings.
		bindEvents();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		compAliasPage.onActivityResult(reqCode, resultCode, data);
	}

	private void bindEvents() {
		bindDirectCallOrNot();
		bindCheckbox();
		bindPrefixIn();
		bindPrefixOut();
	}

	private void bindDirectCallOrNot() {
		btnDirectCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting direct call stores callback off, brings back the prefix checkbox and
				// reapplies the saved prefix choice, because callback mode hid the rows whatever
				// that choice was.
				disableCallback();
				chkPrefixView.setVisibility(View.VISIBLE);
				boolean checked = Settings.getIsUseForcePrefix(CallRouteActivity.this);
				switchLocalPrefix(checked);
			}
		});
		btnCallback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callback mode stores callback on and hides the prefix rows and checkbox without
				// changing the saved prefix flag, so switching back restores them.
				enableCallback();
				hidePrefixUI();
				chkPrefixView.setVisibility(View.GONE);
			}
		});
	}

	private void bindCheckbox() {
		chkPrefixView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				switchLocalPrefix(isChecked);
				// The view is updated first, then the choice is persisted, so initData and the
				// direct-call button see the latest value.
				Settings.putIsUseForcePrefix(CallRouteActivity.this, isChecked);
			}
		});
	}

	private void bindPrefixIn() {
		lyInclude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog starts from the saved include prefix; nothing is stored unless the
				// positive button is pressed, and the negative button gets no listener.
				String prefixInStr = Settings.getForcePrefixIn(CallRouteActivity.this);
				final CompForcePrefix compPrefix = new CompForcePrefix(CallRouteActivity.this);
				compPrefix.setPrefixStr(prefixInStr);
				DialogInterface.OnClickListener onConfirmPos = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.putForcePrefixIn(CallRouteActivity.this, compPrefix.getPrefixStr());
						// Saving an include prefix also switches the mode to include, so the rule
						// just edited becomes the active one.
						switchinclude(true);
						inprefixView.setText(compPrefix.getPrefixStr());
					}
				};
				UIHelper.Instance().showConfirm(CallRouteActivity.this, onConfirmPos, null, compPrefix, getString(R.string.title_prefix_pop_up_subject_include));
			}
		});
		chkInclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Unchecking include selects exclude. switchinclude(false) checks chkExclude,
				// whose listener calls switchinclude(false) again; that second pass changes no
				// checkbox, so the chain stops because CompoundButton only reports real changes.
				switchinclude(isChecked);
			}
		});
	}

	private void bindPrefixOut() {
		lyExclude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String prefixOutStr = Settings.getForcePrefixOut(CallRouteActivity.this);
				final CompForcePrefix compPrefix = new CompForcePrefix(CallRouteActivity.this);
				compPrefix.setPrefixStr(prefixOutStr);

				DialogInterface.OnClickListener onConfirmPos = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.putForcePrefixOUT(CallRouteActivity.this, compPrefix.getPrefixStr());
						// Saving an exclude prefix switches the mode to exclude, the mirror of the
						// include dialog.
						switchinclude(false);
						exprefixView.setText(compPrefix.getPrefixStr());
					}
				};
				UIHelper.Instance().showConfirm(CallRouteActivity.this, onConfirmPos, null, compPrefix, getString(R.string.title_prefix_pop_up_subject_exclude));
			}
		});
		chkExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checking exclude means include is false, and unchecking it means include is
				// true, so both checkboxes drive the same single flag.
				switchinclude(!isChecked);
			}
		});
	}

	private void initData() {
		Boolean checked = Settings.getIsUseForcePrefix(this);
		// If the saved flag differs from the checkbox state, the listener also fires and rewrites
		// the same value. The explicit switchLocalPrefix covers the case where the state doesn't
		// change and no event fires.
		chkPrefixView.setChecked(checked);
		switchLocalPrefix(checked);

		Boolean isPrefixIn = Settings.getIsUsePrefixInclude(this);
		String prefixIn = Settings.getForcePrefixIn(this);
		String prefixEx = Settings.getForcePrefixOut(this);
		inprefixView.setText(prefixIn);
		exprefixView.setText(prefixEx);
		// Setting the texts before switchinclude keeps them independent of which mode is active;
		// both prefixes stay stored and shown.
		switchinclude(isPrefixIn);

		// Callback state is applied last so that, in callback mode, it overrides any prefix rows
		// that switchLocalPrefix may just have shown.
		boolean status = Settings.getCallbackEnabled(this);
		if (status == true) {
			enableCallback();
			chkPrefixView.setVisibility(View.GONE);
			hidePrefixUI();
		} else {
			disableCallback();
		}
	}

	/**
	 * Besides checking the radio button, this persists the mode, so the restore in initData also
	 * writes it back.
	 */
	private void disableCallback() {
		btnDirectCall.setChecked(true);
		Settings.putCallbackEnabled(this, false);
	}

	private void enableCallback() {
		btnCallback.setChecked(true);
		Settings.putCallbackEnabled(this, true);
	}

	private void switchLocalPrefix(boolean check) {
		if (check) {
			ShowprefixUI();
		} else {
			hidePrefixUI();
		}
	}

	private void hidePrefixUI() {
		lyInclude.setVisibility(View.GONE);
		lyExclude.setVisibility(View.GONE);
		lbPrefixOptions.setVisibility(View.GONE);
		lbInstructions.setVisibility(View.GONE);
	}

	private void ShowprefixUI() {
		lyInclude.setVisibility(View.VISIBLE);
		lyExclude.setVisibility(View.VISIBLE);
		lbPrefixOptions.setVisibility(View.VISIBLE);
		lbInstructions.setVisibility(View.VISIBLE);
	}

	/**
	 * The only writer of the include flag: true checks include and clears exclude, false does the
	 * reverse, so exactly one box ends checked.
	 */
	private void switchinclude(Boolean isInclude) {
		Settings.putIsUsePrefixInclude(this, isInclude);
		if (isInclude) {
			chkInclude.setChecked(true);
			chkExclude.setChecked(false);
		} else {
			chkInclude.setChecked(false);
			chkExclude.setChecked(true);
		}
	}
}
