/*
 * One row of the contact phone chooser, showing a number with its label.
 */
package com.qualavan.Ezcall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.models.ContactPeople;

/*
 联系人 电话选择之 仔项目view
 */
public class CompContactPhoneItem extends LinearLayout {
	private TextView tvPhone;
	private TextView tvLabel;

	public CompContactPhoneItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.comp_contact_phone_item, this, true);
		tvPhone = (TextView) findViewById(R.id.phoneNum);
		tvLabel = (TextView) findViewById(R.id.phoneName);
	}

	/**
	 * Shows entry pos of both lists, so phoneList and labelList need the same order and length, as
	 * getContactPeople fills them together.
	 */
	public void setContactPeople(ContactPeople cp,int pos){
		tvPhone.setText(cp.phoneList.get(pos));
		tvLabel.setText(cp.labelList.get(pos));
	}
}
