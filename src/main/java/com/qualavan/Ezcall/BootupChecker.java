/*
 * On each received broadcast it runs ServiceStatus.checkStatus at once and registers a phone-state
 * listener that runs it again on every service-state change.
 */
package com.qualavan.Ezcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class BootupChecker extends BroadcastReceiver { 

	Context mContext = null;
	
	@Override 

	public void onReceive(Context context, Intent intent) { 
		
		Log.i(C.TAG,"BootupChecker::onReceive() received an boot-completed event!");
		
		// Stored before the listener is registered; the inner listener reads it and skips the
		// check while it is null.
		mContext = context;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		PhoneStateListener psl = new MyPhoneStateListener(); 
		
		// Only LISTEN_SERVICE_STATE is requested, so onServiceStateChanged is the callback that
		// fires.
		tm.listen(psl, PhoneStateListener.LISTEN_SERVICE_STATE); 
		
		ServiceStatus.checkStatus(context); 
	} 

	private final class MyPhoneStateListener extends PhoneStateListener 
	{ 
		@Override
		public void onServiceStateChanged(ServiceState serviceState) 
		{ 
			Log.i(C.TAG,"Phone service state has changed to " + serviceState.toString()); 
			
			if (mContext != null)
			{
				ServiceStatus.checkStatus(mContext);
			}
		} 
	} 
}
