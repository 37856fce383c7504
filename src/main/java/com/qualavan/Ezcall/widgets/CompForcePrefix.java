/*
 * Wraps one inflated text field so callers can read and write a prefix as plain text.
 */
package com.qualavan.Ezcall.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.R;

public class CompForcePrefix  extends LinearLayout {
	private EditText txtPrefix;
	
	public CompForcePrefix(Context context) {
		super(context, null);
        // Inflation must finish before findViewById, because the field only exists once the layout
        // is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.comp_force_prefix, this, true);
        
        txtPrefix = (EditText) findViewById(R.id.txtPrefix);
	}

	public String getPrefixStr(){
		return txtPrefix.getText().toString();
	}
	public void setPrefixStr(String txt){
		txtPrefix.setText(txt);
	}
}
