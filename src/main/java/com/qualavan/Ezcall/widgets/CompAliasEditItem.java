/*
 * An edit form for one alias (name, phone, allow checkbox) shown inside a CompAliasItem. Save
 * validates the input and goes back to view mode without a server call if nothing changed.
 * Otherwise it builds an AliasOperTalk: Update when the model has a voip_id, Add when it does not.
 * The talk runs on a pool thread, then a Handler reads the result from ServerTalk's static
 * per-thread arrays. On success it copies the values into the model, saves the alias list in
 * Settings and returns to view mode. setCompAliasItem and setAliasModel must be called before
 * either button is used, since both buttons use those fields.
 */
package com.qualavan.Ezcall.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.models.AliasModel;
import com.qualavan.Ezcall.net.AliasOperTalk;
import com.qualavan.Ezcall.net.ServerTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompAliasEditItem extends LinearLayout{
	private EditText etName;
	private CompPhoneInput etPhone;
	private CheckBox cbAllow;
	private Button btnCancel,btnSave;
	private AliasModel aliasModel;
	private CompAliasItem compAliasItem;
	private AliasOperTalk stAlias;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this view, so
	 * handleMessage runs there and not on the pool thread.
	 */
	Handler aliasHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				UIHelper.Instance().CloseLoading(progressDialog);			
				// Results are looked up by this talk's thread id, so stAlias must still be the
				// instance that just ran.
				int serverStatus = ServerTalk.savedServerStatus[stAlias.getThreadId()];
				String serverMsg = ServerTalk.savedServerMessage[stAlias.getThreadId()];
				String serverCode = stAlias.serverCode;
				Log.d("ezcall","response server status="+serverStatus);
				Log.d("ezcall","response server code="+serverCode);
				Log.d("ezcall","response server msg="+serverMsg);
				//success
				if (serverStatus == ServerTalk.SERVER_OK) {
					saveToModel();
					storeData();
					returnToViewMode();
				}
				toastShow(serverMsg);
			} catch (Exception e) {
				Log.e("ezcall",e.toString());
			}
		}
	};
	Runnable saveRunableUI = new Runnable(){
		public void run() {
			try {
				// The message is sent on both paths so that the loading dialog is always closed.
				stAlias.run();
				aliasHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall",e.getMessage());
				aliasHandler.sendEmptyMessage(0);
			}
		}		
	};
	public CompAliasEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_alias_edit_item, this, true);
		this.context=context;		
		etName=(EditText) findViewById(R.id.etName);
		cbAllow=(CheckBox) findViewById(R.id.cbAllow);
		etPhone=(CompPhoneInput) findViewById(R.id.etPhone);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnSave=(Button) findViewById(R.id.btnAdd);
		bindCancelBtn();
		bindSaveBtn();
	}
	private void bindCancelBtn(){
		btnCancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				returnToViewMode();
			}
		});
		
	}
	private void bindSaveBtn(){
		btnSave.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d("ezcall","call save");
				save();
			}
		});
	}
	public AliasModel getAliasModel(){
		return aliasModel;
	}	
	public void setAliasModel(AliasModel am){
		aliasModel=am;
		etName.setText(aliasModel.name);
		// "Y" means blocked, so the box stays unchecked. Any other value checks it. getblockStr
		// does the reverse mapping.
		if(aliasModel.blocked.equals("Y")) cbAllow.setChecked(false);
		else cbAllow.setChecked(true);
		//fix phone number
		etPhone.setPhoneNumber(parsePhoneNumber(aliasModel.phone_id));
		
	}
	public void setCompAliasItem(CompAliasItem cai){
		compAliasItem=cai;
	}
	private void returnToViewMode(){
		compAliasItem.setEditMode(false,aliasModel);
	}
	private void save(){
		if(checkBeforeSave()){
			if(hasModify()){
				// The request is built from a temporary model, so aliasModel changes only after
				// the server confirms.
				AliasModel tmpModel=new AliasModel();
				tmpModel.name=etName.getText().toString().trim();
				tmpModel.phone_id=etPhone.getPhone();
				tmpModel.voip_id=aliasModel.voip_id;
				tmpModel.blocked=getblockStr(cbAllow.isChecked());
				//update
				if(tmpModel.voip_id.length()>0){
					stAlias=new AliasOperTalk(context,AliasOperTalk.Update,tmpModel);
				}
				//add
				else{
					stAlias=new AliasOperTalk(context,AliasOperTalk.Add,tmpModel);
				}				
				progressDialog=UIHelper.Instance().ShowLoading(context, context.getString(R.string.msg_connect_to_server));
				// A new pool is created for every save and shut down once its task ends.
				ExecutorService pool = Executors.newCachedThreadPool();	
				pool.submit(saveRunableUI);	
				pool.shutdown();
			}
			else{
				returnToViewMode();
			}
		}		
	}
	private boolean checkBeforeSave(){
		boolean flag=false;
		String t_name=etName.getText().toString().trim();
		if(t_name.length()==0){
			toastShow(R.string.alert_alias_edit_name_not_empty);
		}
		else{
			String t_phone_id=etPhone.getPhone();
			if(t_phone_id.length()==0||etPhone.isPrefixEmpty()||etPhone.isNumberEmpty()){
				toastShow(R.string.alert_alias_edit_phone_not_empty);
			}
			else if(t_phone_id.length()<=7){				
				toastShow(R.string.alert_activate_phone_too_short);					
			}
			else{
				flag=true;
			}
		}
		
		return flag;
		
	}
	private boolean hasModify(){
		String t_name=etName.getText().toString().trim();
		String t_phone_id=etPhone.getPhone();
		String blocked=getblockStr(cbAllow.isChecked());
		// The name is trimmed before comparing, so changes made only of whitespace do not count as
		// a change.
		if(!aliasModel.name.equals(t_name)
				||!aliasModel.phone_id.equals(t_phone_id)
				||!aliasModel.blocked.equals(blocked)){
			return true;
		}
		else{
			return false;
		}
	}
	private void toastShow(String msg){
		UIHelper.Instance().toastShowSimple(context, msg);
	}
	private void toastShow(int idMsg){
		UIHelper.Instance().toastShowSimple(context, context.getString(idMsg));
	}
	private void saveToModel(){
		// The name is stored trimmed, as the request sent it. Phone, prefix and voip_id come from
		// the model after the server call, so an Add picks up its new voip_id.
		aliasModel.name=etName.getText().toString().trim();
		aliasModel.phone_id=stAlias._aliasModel.phone_id;
		aliasModel.prefix=stAlias._aliasModel.prefix;
		aliasModel.voip_id=stAlias._aliasModel.voip_id;
		aliasModel.blocked=getblockStr(cbAllow.isChecked());
	}
	private void storeData(){
		// Entries are matched on voip_id. A match gets the new name, phone and blocked flag; with
		// no match the model is appended, as after an Add. If Settings has no list, a new one is
		// started.
		boolean isAppend=true;
		List<AliasModel> aliasList=Settings.getAliasList(context);
		if(aliasList==null){
			aliasList=new ArrayList<AliasModel>();
		}
		for(int i=0;i<aliasList.size();i++){
			if(aliasList.get(i).voip_id.equals(aliasModel.voip_id)){
				aliasList.get(i).name=aliasModel.name;
				aliasList.get(i).phone_id=aliasModel.phone_id;
				aliasList.get(i).blocked=aliasModel.blocked;
				isAppend=false;
				break;
			}
		}
		if(isAppend){
			aliasList.add(aliasModel);
		}
		Settings.putAliasList(context, aliasList);
		
	}
	/**
	 * An allowed (checked) alias gives "N", and an unchecked one gives "Y".
	 */
	private String  getblockStr(boolean isAllow){
		String str="";
		if(isAllow){
			str="N";
		}
		else str="Y";
		return str;
	}
	/**
	 * Keeps only ASCII digits. For example, "+1 (555) 0100" becomes "15550100". Null or empty
	 * input gives "".
	 */
	private String parsePhoneNumber(String phoneID){
		StringBuilder sb;
		String result="";
		if (phoneID==null||phoneID.length()==0) {
			return result;
		}
		sb=new StringBuilder(); 
		for(int i=0; i < phoneID.length(); i++)         
            if(phoneID.charAt(i) >= '0' && phoneID.charAt(i) <= '9') 
                sb.append(phoneID.charAt(i));        
		result=sb.toString();
		return result;
	}

}
