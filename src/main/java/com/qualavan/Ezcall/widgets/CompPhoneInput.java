/*
 * Edits a phone number as two fields, a prefix and the remaining digits, and shows a country code
 * derived from their joined text. Text watchers on both fields call textChanger after every edit,
 * so the code label follows typing and programmatic setText calls alike. setMyNumber and
 * setPhoneNumber fill the fields from the stored number or a given one. getPhone returns the
 * joined, trimmed value that every lookup uses.
 */
package com.qualavan.Ezcall.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.MyNumber;
import com.qualavan.Ezcall.R;

public class CompPhoneInput extends LinearLayout {

	EditText txtPrefix;
	EditText txtNumber;
	TextView txtCode;

	private Context _context;

	public CompPhoneInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_phone_input, this, true);
		_context = context;

		txtPrefix = (EditText) findViewById(R.id.txtPrefix);
		txtNumber = (EditText) findViewById(R.id.txtNumber);
		txtCode   = (TextView) findViewById(R.id.txtCode);
		bindEvent();
	}

	private void bindEvent(){

		txtPrefix.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				textChanger();
			}
		});
		txtNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				textChanger();
			}
		});

	}

	/**
	 * Runs after each edit of either field, so one setText on each field triggers two lookups.
	 */
	private void textChanger() {
		String txt = getPhone();
		String code = CountryPrefix.getCountryCode(txt, _context).toUpperCase();
		txtCode.setText(code);
	}

	public void setEnable(boolean enable){
		txtPrefix.setEnabled(enable);
		txtNumber.setEnabled(enable);
	}

	public void setMyNumber() {
		MyNumber myNumber = new MyNumber(_context);
		txtPrefix.setText(myNumber.getMyCountryPrefix());
		txtNumber.setText(myNumber.getMyNumberShort());
		String txt = CountryPrefix.getCountryCode(getPhone(), _context);
		txtCode.setText(txt.toUpperCase());
	}

	/**
	 * The prefix is found from the whole number, and the digits field then takes the rest by
	 * cutting as many characters as the prefix field now holds. For example, if the lookup returns
	 * "44" for "4412345", the digits field gets "12345".
	 */
	public void setPhoneNumber(String phone) {
		// Null or empty input leaves both fields as they are, but the code label is still
		// refreshed below.
		if (phone != null && phone.length() >0){
			txtPrefix.setText(CountryPrefix.getCountryPrefixByNumber(phone, _context));
			txtNumber.setText(phone.substring(txtPrefix.getText().toString().length()));
		}

		String txt = CountryPrefix.getCountryCode(getPhone(), _context);
		txtCode.setText(txt.toUpperCase());
	}
	public String getPhone(){
		String phone = txtPrefix.getText().toString()
				+ txtNumber.getText().toString();
		phone = phone.trim();
		return phone;
	}
	public String getTextNumber(){
		return txtNumber.getText().toString();
	}
	public boolean isPrefixEmpty(){
		return txtPrefix.getText().toString().length() == 0;
	}
	public boolean isNumberEmpty(){
		return txtNumber.getText().toString().length() == 0;
	}
}
