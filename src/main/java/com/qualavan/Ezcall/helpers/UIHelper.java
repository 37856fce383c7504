/*
 * Shows the app's user feedback: long toasts, non-cancelable alert and confirm dialogs, and a
 * spinner progress dialog, each using the app's name and icon resources. Instance() creates one
 * shared object on first use. That object holds no state, so each method works only from its
 * arguments. ShowLoading builds its dialog through GetLoading and returns it so the caller can
 * later hand it to CloseLoading.
 */
package com.qualavan.Ezcall.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavan.Ezcall.R;

public class UIHelper {
	
	/**
	 * UIHelper is known as a Singleton instance class. 
	 */
	private static UIHelper instance = null;
	
	private UIHelper(){}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UIHelper Instance(){
		if(instance == null){
			instance = new UIHelper();
		}
		return instance;
	}
	
	/**
	 * Inflates the custom toast layout with no parent, puts the app icon and msg into it, and
	 * shows it as a long toast.
	 */
	public void toastShow(Context context,String msg){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout,null);		
		
        ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
        image.setImageResource(R.drawable.icon);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(msg);
        
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}
	
	
	/**
	 * Uses the stock toast view, moved to the screen centre with no offset.
	 */
	public void toastShowSimple(Context context,String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	/**
	 * Setting cancelable to false means the back key cannot close the dialog, so the OK button
	 * ends it.
	 */
	public void showAlert(Context activity,DialogInterface.OnClickListener listenerPos,String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.app_name);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.alert_ok, listenerPos);
		alert.setMessage(msg);
		alert.setIcon(R.drawable.icon);
		alert.create().show();
	}
	
	/**
	 * The button slots are crossed: the Cancel label sits in the positive slot and calls
	 * listenerNeg, while the OK label sits in the negative slot and calls listenerPos. Callers
	 * therefore pass listeners by meaning, not by slot.
	 */
	public void showConfirm(Context activity,DialogInterface.OnClickListener listenerPos,DialogInterface.OnClickListener listenerNeg,String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.app_name);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.alert_cancel, listenerNeg);
		alert.setNegativeButton(R.string.alert_ok, listenerPos);		
		alert.setMessage(msg);
		alert.setIcon(R.drawable.icon);
		alert.create().show();
	}
	
	/**
	 * Has the same crossed buttons as the text version, but shows a caller-supplied view in place
	 * of a message.
	 */
	public void showConfirm(Context activity,DialogInterface.OnClickListener listenerPos,DialogInterface.OnClickListener listenerNeg,View view){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.app_name);
		alert.setView(view);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.alert_cancel, listenerNeg);
		alert.setNegativeButton(R.string.alert_ok, listenerPos);		
		alert.setIcon(R.drawable.icon);
		alert.create().show();
	}
	
    /**
     * Like the view variant, but the caller's title replaces the app name.
     */
    public void showConfirm(Context activity,DialogInterface.OnClickListener listenerPos,DialogInterface.OnClickListener listenerNeg,View view,String title){
    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    	alert.setTitle(title);
    	alert.setView(view);
    	alert.setCancelable(false);
    	alert.setPositiveButton(R.string.alert_cancel, listenerNeg);
    	alert.setNegativeButton(R.string.alert_ok, listenerPos);		
    	alert.setIcon(R.drawable.icon);
    	alert.create().show();
    }
    
    /**
     * GetLoading marks the dialog cancelable, and the later setCancelable(false) here overrides
     * that, so the back key cannot dismiss it.
     */
    public ProgressDialog ShowLoading(Context activity,String msg){
		ProgressDialog mLoadingDlg = GetLoading(activity); 	
		mLoadingDlg.setMessage(msg);
		mLoadingDlg.setCancelable(false);
		mLoadingDlg.setIcon(R.drawable.icon);  
		mLoadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
				CloseLoading(dialog);
			}
		});
		mLoadingDlg.show();
		return mLoadingDlg;
	}
	
	/**
	 * Ignores null, so a caller may close a dialog it never opened.
	 */
	public void CloseLoading(DialogInterface dialog){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	private ProgressDialog GetLoading(Context activity){
		ProgressDialog mLoadingDlg = new ProgressDialog(activity);
		mLoadingDlg.setTitle(activity.getString(R.string.app_name));
		mLoadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDlg.setCancelable(true);
		return mLoadingDlg;
	}
}
