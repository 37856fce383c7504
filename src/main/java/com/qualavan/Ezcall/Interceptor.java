/*
 * Redirects outgoing calls that the app should route. When the service setting is on and the
 * dialed number is non-empty and not already translated, CallHelper supplies a translated number
 * and a final number to dial. A callback number cancels the call and hands the translated number
 * to CallBackHelper. Otherwise, if the final number differs from the dialed one, the call is
 * cancelled, a toast shows the destination's local time, a new call to the final number starts,
 * and a one-shot call-log observer reports the dialed and access numbers to CallContactsHelper.
 */
package com.qualavan.Ezcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.text.format.Time;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.helpers.CallBackHelper;
import com.qualavan.Ezcall.helpers.CallContactsHelper;
import com.qualavan.Ezcall.helpers.CallHelper;
import com.qualavan.Ezcall.helpers.CountryCodeHelper;
import com.qualavan.Ezcall.helpers.UIHelper;

import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Interceptor class is used to intercept the outgoing call. If the call is an 
 * Ezcall call, it cancels this call, redirects the automatic call to the 
 * real target phone number.
 */

public class Interceptor extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ezcall", "jinggling begin -- " + System.currentTimeMillis());
		try {
			boolean serviceEnabled = Settings.getEnabled(context);
			// When the service is disabled, this returns before any result data is set, so the
			// call goes ahead unchanged.
			if(serviceEnabled == false) {
				Log.i("ezcall", "onReceive() gives up phone number translation because service is not enabled:"+Settings.getEnabled(context));
				return;
			}
			String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (phone==null || phone.length()==0) {
				   Log.i("ezcall", "onReceive()  the dialed number is null");
				   return ;
			} ;
			Log.i("ezcall", "onReceive() the dialed number ="+phone); 
			
			// The ACTION_CALL started below raises a new outgoing-call broadcast, and a number
			// CallHelper reports as already translated is let through here.
			if (CallHelper.is_translated(context, phone)){
				Log.i("ezcall", "onReceive() already translated call."); 
				return ;
			};
			  
			String translated_phone = CallHelper.translate(context, phone);
			Log.i("ezcall", String.format("onReceive() translated phone = %s", translated_phone)); 			
			// The final number is worked out before the branch but only the call-through path
			// dials it.
			String final_phone = CallHelper.jinggling_parse(context, phone, translated_phone);
			String accessNumber = Settings.getAccessNumber(context);
			if(CallHelper.is_callback(context, phone)){
			   Log.i("ezcall", "onReceive() call back: translate " + phone + " to " + translated_phone);
			   //jinggling nullify the call if it is call back
			   setResultData(null);
	    	   abortBroadcast();				        	
				CallBackHelper cbHelper = new CallBackHelper();
				cbHelper.startCallback(context, translated_phone);	
			} else
			{	
				   Log.i("ezcall", "onReceive() call through: translate " + phone + " to " + translated_phone);
				   Log.i("ezcall", "onReceive() call through final phone is "+final_phone);

				   // When the final number equals the dialed one there is nothing to redirect, so
				   // the original call continues.
				   if(phone.equals(final_phone))
				   {
					    Log.i("ezcall", "onReceive() dialedNumber =  final_phone");

					    return;	
				   }	

				   //jinggling nullify the call
			       setResultData(null);
	    	       abortBroadcast();
			       // Add local time of the destination
			       String curr_time = this.getLocalTime(context, translated_phone);
			       String toastID = "Jinggling to " + phone + ". " + curr_time;
			       UIHelper.Instance().toastShow(context, toastID); 
			       
		    	   // Encoding keeps characters such as '+' or '#' from breaking the tel: URI, so
		    	   // '+' becomes %2B.
		    	   Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + URLEncoder.encode(final_phone ))); 
	               // A receiver's context is not an Activity, so starting one from it needs a new
	               // task.
	               call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           context.startActivity(call);
		           // The observer is registered after the new call starts and acts on the next
		           // call-log change.
		           this.updateCallLog(context, accessNumber, phone);
		           
			}			   
		}
		catch(Exception e) {
			// Any exception is logged here, so the receiver never throws.
			Log.e("ezcall", "jinggling error -- " + e.getMessage());
		}
		Log.i("ezcall", "jinggling end -- " + System.currentTimeMillis());
	}
	
	/**
	 * Returns "" when no country code, country index, capital or GMT offset is found, so the toast
	 * then shows only the number.
	 */
	private String getLocalTime(Context cxt, String newNumber){
		String Result = "";
		String countryCode = CountryPrefix.getCountryCode(newNumber, cxt);
		if( countryCode!=null && !countryCode.equals("") ){
			int countryIdx = CountryPrefix.findCountryIndex(countryCode, cxt);
		    // A negative index means the country code was not found in the list.
		    if( countryIdx<0 ) return Result;
		    List<CountryCodeHelper.CountryCode> CountryList = CountryCodeHelper.Instance(cxt).CountryCodeList;
			
		    if( CountryList.get(countryIdx).Capital == null || CountryList.get(countryIdx).Capital.length()==0 ){
		    	return Result;
		    }
		    
		    int gmt_offset;
		    try {
		    	// The offset is stored in hours and turned into minutes, so "5.5" gives 330.
		    	gmt_offset = (int)(Float.parseFloat(CountryList.get(countryIdx).Gmt_offset) * 60);
		    } catch (Exception e) {
		    	// a missing or unparsable offset gives no time, as a missing capital does
		    	return Result;
		    }
			Time time = new Time("GMT");
			time.setToNow();
			// Adding minutes can overflow the field; normalize carries it into hours and days, so
			// 23:50 GMT plus 330 becomes 05:20 the next day.
			time.minute += gmt_offset;
			time.normalize(true);
			
			Result = CountryList.get(countryIdx).Capital + " "
				+ cxt.getString(R.string.alert_toast_standard_time_is) + " " 
				+ time.format("%l:%M%p") + ".";
		}
		return Result;
	}
	
	private void updateCallLog( final Context context, final String accessNumber,  final String dialedNumber ){
		// The local class captures the final parameters, so each call gets its own observer with
		// its own numbers.
		class CallLogObserver extends ContentObserver {  
	          public CallLogObserver(Handler handler) {  
	        	  super(handler);  
	          }  
	  
	          @Override  
	          public void onChange(boolean selfChange) {   
	              Log.i("ezcall", "CallLogObserver selfChange=" + selfChange);  
	              // Unregistering on the first change makes the observer fire once per redirected
	              // call.
	              context.getContentResolver().unregisterContentObserver(this); 
	              
	              final Timer myTimer = new Timer();
	              // The update runs 500 ms after the change on the timer's own thread.
	              myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.i("ezcall", "CallLogTimerTask run");
							CallContactsHelper.updateFromCallHistory(context, dialedNumber, accessNumber);								
							myTimer.cancel(); // its one task is done, so the timer's thread ends
						}
				  }, 500);
	          }  
	     }
     // The Handler is bound to the thread that registers the observer, and descendant URIs of the
     // call log also trigger it.
     context.getContentResolver(). registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(new Handler()));              
	}
}
