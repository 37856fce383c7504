/*
 * Dialog body that lists each phone number of a contact as a clickable CompContactPhoneItem. A tap
 * builds an AliasModel from that number and the contact name, hands it to the page's addItem and
 * dismisses the dialog. setAlertDialog and setAliasAccountActivity must be called before any tap,
 * because the click handler uses both.
 */
package com.qualavan.Ezcall.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.models.AliasModel;
import com.qualavan.Ezcall.models.ContactPeople;

/*
 联系人 电话选择
 */
public class CompContactPhoneItemList extends LinearLayout {
	private Context _context;
	private LinearLayout lyout;
	private AlertDialog _alertDialog;
	private CompAliasPage _aliasAccountPage;

	public CompContactPhoneItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_contact_phone_item_list, this,
				true);
		_context=context;
		lyout=(LinearLayout)findViewById(R.id.peopleList);
	}
	
	
	public void setContactPeople(final ContactPeople people){

		for(int i=0;i<people.phoneList.size();i++){
			// Captured for each row, so each listener adds its own number rather than the last one
			// in the loop.
			final String phone=people.phoneList.get(i);
			CompContactPhoneItem ccpi = new CompContactPhoneItem(
					_context, null);
			ccpi.setContactPeople(people,i);
			ccpi.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					AliasModel am=new AliasModel();
					am.phone_id=people.parsePhoneNumber(phone,_context);
					am.name=people.name;
					
					// addItem may still refuse the row, for example when five rows already exist,
					// but the dialog closes either way.
					_aliasAccountPage.addItem(am);
					_alertDialog.dismiss();
				}
			});
			lyout.addView(ccpi);
		}
	}
	
	public void setAlertDialog(AlertDialog alertDialog){
		_alertDialog=alertDialog;
	}
	
	public void setAliasAccountActivity(CompAliasPage aliasAccountPage){
		_aliasAccountPage=aliasAccountPage;
	}
}
