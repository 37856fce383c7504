/*
 * Registers or verifies this device's phone number with the server and stores the account that
 * comes back. prepareHttpPostRequest gathers SIM, device and user-entered values into a form POST
 * for the activate or the verify URL. It returns null, with a message set, when no SIM is present.
 * processHttpPostResponse keeps the reply's status and message in fields. On code 1001 or 1002 it
 * writes the account into the global_settings preferences through saveToSharedPreferences and
 * setCallRoute. Every success code also runs checkConflictingApps, which only logs other apps that
 * receive outgoing-call broadcasts.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.DeviceHelper;
import com.qualavan.Ezcall.helpers.LangHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class Activation extends ServerTalk{
	String myNumberFinal;
	String promoCode;
	String referrer;
	String voucherNum;
	String verify;
	/**
	 * Status code of the last reply, set even when that reply reports failure.
	 */
	public String serverCode;
	
	private final static String OK_RE_ACTIVATE = "1002";
	private final static String OK_CREATE = "1001";
	
	/**
	 * Sets a 40000 connection timeout and a 20000 socket timeout, while the alias requests set
	 * only the socket timeout.
	 */
	public Activation(Context context,
	                  String myNumberFinal,
	                  String promoCode,
	                  String referrer,
	                  String voucherNumberFinal,
	                  String verify){
		
		this.mContext = context;
		this.myNumberFinal = myNumberFinal;
		this.promoCode = promoCode;
		this.referrer = referrer;
		this.voucherNum = voucherNumberFinal;
		this.verify = verify;
		
		_timeOutHttpConnection = 40000;
		_timeOutSocketIO = 20000;
	}
	
        HttpPost prepareHttpPostRequest() throws IOException{
                HttpPost req;

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		//make sure that SIM is present...
		if (!ServiceStatus.hasSIMCard(mContext)){
			// The null return, together with serverMessage, is how a missing SIM is reported.
			serverMessage = mContext.getString(R.string.msg_no_sim_tips);
			return null;
		}
	
                String client_signature = DeviceHelper.getClientSignature(mContext);
		String detectedPhoneNumber = tm.getLine1Number();
                values.add(new BasicNameValuePair("detected_phone_number", detectedPhoneNumber));
                values.add(new BasicNameValuePair("client_signature", client_signature));

                values.add(new BasicNameValuePair("os_name", "android"));
                // Joins codename and release with no separator, so a 4.4 release build sends
                // REL4.4.
                values.add(new BasicNameValuePair("os_version", Build.VERSION.CODENAME + Build.VERSION.RELEASE));
                values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext))); 
		String email = Settings.getEmail(mContext); 
                // Email, device id, promotion, referrer and voucher are sent only when non-empty,
                // so the server sees these keys missing rather than blank.
                if (email != null && !email.equals(""))
		{
			values.add(new BasicNameValuePair("email", email));
		}

		//key values
		String deviceId = tm.getDeviceId();
                if ((deviceId != null) && !deviceId.equals(""))
			values.add(new BasicNameValuePair("device_id", deviceId));

		String subscriberId = tm.getSubscriberId();
		// The subscriber id is left out only when DeviceHelper.isEmulator returns true for the
		// device id. It is sent even when the device id itself was omitted.
		if ( ! DeviceHelper.isEmulator(deviceId)){
			values.add(new BasicNameValuePair("subscriber_id", subscriberId));
		}

                values.add(new BasicNameValuePair("device_type",DeviceHelper.getDeviceType(mContext)));
                values.add(new BasicNameValuePair("device_info",DeviceHelper.getDeviceInfo(mContext)));

		//user input values
		values.add(new BasicNameValuePair("phone_number", myNumberFinal));

		if (promoCode != null && promoCode.length() > 0)
			values.add(new BasicNameValuePair("promotion", promoCode));

		if (referrer != null && referrer.length() > 0)
			values.add(new BasicNameValuePair("referrer", referrer));

		if (voucherNum != null && voucherNum.length() > 0)
			values.add(new BasicNameValuePair("voucher_number", voucherNum));
		
		values.add(new BasicNameValuePair("verify", verify));
 		

                Log.d("ezcall", "Activation::prepareHttpPostRequest() sends values: " + values.toString());

                // verify must not be null because it is compared here. "verify" or "voice", in any
                // letter case, selects the activate URL, and anything else selects the verify URL.
                if (verify.equalsIgnoreCase("verify")
                                || verify.equalsIgnoreCase("voice")) {
                        req = new HttpPost(C.URL_SERVER_ACTIVATE);
                }
                else {
                        req = new HttpPost(C.URL_SERVER_VERIFY);
                }
                req.setEntity(new UrlEncodedFormEntity(values));

		return req;
	}


        /**
         * Returns false when the status does not start with 1, and true otherwise. A missing
         * status, or a success reply without client_id or access_number, throws instead.
         */
        boolean processHttpPostResponse(HttpResponse res) throws NspProtocolException,XmlPullParserException,IOException {
           boolean retVal = true;

	    HashMap<String, String> m = super.parseHttpResponse(res);

            Log.d("ezcall", "Activation::processHttpPostResponse() got reponse from server (parsed): " + m.toString());

	    if (!m.containsKey("status"))
		throw new NspProtocolException("Server response does not have 'status' tag!");
	    //check login result

	    String serverCode = m.get("status");
	    // The local variable shadows this field, so the field is assigned explicitly for callers
	    // to read.
	    this.serverCode = serverCode;
	    this.serverMessage = m.get("message");

		Log.d("ezcall", "Activation -> processHttpPostResponse status="+serverCode);
		Log.d("ezcall", "Activation -> processHttpPostResponse msg="+this.serverMessage);

	    if (serverCode.charAt(0) != '1'){
                retVal = false;
	    }else{
	    	//if ok, store it
	    	if (!m.containsKey("client_id") ||
	    	    !m.containsKey("access_number")){

	    	    throw new NspProtocolException("Server does not return client_id or access_number in OK case");
	    	}

	       // Other success codes, such as 1003, return true without touching stored settings, but
	       // still run checkConflictingApps.
	       if (serverCode.equals(OK_RE_ACTIVATE) || serverCode.equals(OK_CREATE))
	       {
			String currency = m.get("currency");
			saveToSharedPreferences(m.get("client_id"), m.get("access_number"), currency, m);
			Settings.updateAccessNumber(this.mContext, m.get("access_number"));
			ServiceStatus.checkStatus(this.mContext);
	        }
		checkConflictingApps();
	    }

	    return retVal;
	}

        /**
         * Puts every account value into one editor and commits them together at the end, including
         * the routing values from setCallRoute.
         */
        private void saveToSharedPreferences(String clientId, String accessNumber, String currency, HashMap<String, String> map) {
	    TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

	    SharedPreferences settings = mContext.getSharedPreferences("global_settings", 0);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putString("client_id", clientId);
	    editor.putString("my_number", myNumberFinal);
	    editor.putString("intl_prefix", CountryPrefix.getInternationalPrefix(myNumberFinal, mContext));
	    editor.putString("my_subscriber_id", tm.getSubscriberId());
	    editor.putBoolean("enabled", true);
	    editor.putBoolean("activated", true);
	    editor.putString("access_number", accessNumber);
	    editor.putString("separator", C.DEFAULT_SEPERATOR);
	    editor.putString("currency", currency);
            
            // is_master defaults to true when the key is absent. Boolean.parseBoolean accepts only
            // "true" in any case, so "1" or "yes" store false.
            boolean is_master = true;
            if (map.containsKey("is_master"))
            {
	    	    String mval = map.get("is_master");
                    is_master = Boolean.parseBoolean(mval);
            }
            editor.putBoolean("is_master_account", is_master);
            
            // the editor is not committed yet, so this still reads the previously stored id
            String old_clientId = settings.getString("client_id", "");
	    // Alias cache and call routing are reset only when the client id changes, compared
	    // ignoring case. Reactivating the same id keeps the earlier routing and alias data.
	    if (!clientId.equalsIgnoreCase(old_clientId))
	    {
		editor.putInt("alias_store_data_count", 1);
		editor.putString("alias_store_data", "");
		setCallRoute(editor, map, accessNumber);
	    }

	    editor.commit();
	}

	/**
	 * Writes routing flags into the caller's editor without committing; saveToSharedPreferences
	 * commits them.
	 */
	private void setCallRoute(SharedPreferences.Editor editor, HashMap<String, String> m, String accessNumber)
	{
		// Callback is enabled only for the exact access number 00000000, and it is turned off
		// again below when forced prefix is on.
		if (accessNumber.equals("00000000"))
			editor.putBoolean("callback_enable", true);
		else
			editor.putBoolean("callback_enable", false);

		boolean usePrefix = false;
		boolean prefixPriority = true;
		String prefixStrInc = "";
		String prefixStrExcl = "";

		if (m.containsKey("include"))
		{
			String mval = m.get("include");
			usePrefix = Boolean.parseBoolean(mval);
		}

		if (m.containsKey("prefix_in_number"))
			prefixStrInc = m.get("prefix_in_number");
		if (m.containsKey("prefix_out_number"))
			prefixStrExcl = m.get("prefix_out_number");

		if (usePrefix)
		{
			// The editor keeps the last value put for a key, so this false replaces the callback
			// flag written above.
			editor.putBoolean("callback_enable", false);
			prefixPriority = true; 
		}

		// The include list wins when both lists are given, and the exclude list takes priority
		// only when the include list is empty. For example, include=true with prefix_out_number=00
		// and no prefix_in_number stores is_use_prefix_include false. With both lists empty the
		// flag stays true.
		if (prefixStrInc.length() > 0) 
			prefixPriority = true; 
		else if (prefixStrInc.length() == 0 && prefixStrExcl.length() > 0)
			prefixPriority = false; 

		editor.putBoolean("is_use_force_prefix", usePrefix);
		editor.putBoolean("is_use_prefix_include", prefixPriority);
		editor.putString("force_prefix_str_include", prefixStrInc);
		editor.putString("force_prefix_str_exclude", prefixStrExcl);
	}

	/**
	 * Collects the labels of outgoing-call receivers from other apps and only logs them; nothing
	 * is returned or stored.
	 */
	void checkConflictingApps(){
		String dial_recv = "";
		PackageManager pm = mContext.getPackageManager();
		
		Intent intent = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		List<ResolveInfo> rlist = pm.queryBroadcastReceivers(intent, 
			PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
	
		for (ResolveInfo r: rlist){
			String p = r.activityInfo.packageName;
			ApplicationInfo ai = null;
			try{
				// A package that cannot be looked up is skipped with a warning rather than ending
				// the scan.
				ai = pm.getApplicationInfo(p,PackageManager.GET_META_DATA);
			}catch(Exception e){
				Log.w("ezcall", "checkConflictingApps() cannot find appinfo for package " + p);
				continue; //continue to next item in the loop
			}
			String appName = (String) pm.getApplicationLabel(ai);
			
			// This app is recognised by its label, not its package name, so receivers labelled X
			// and this app's name log "X, ".
			if (!appName.equalsIgnoreCase(mContext.getString(R.string.app_name)))
				dial_recv += appName + ", ";
		}
		
		Log.i("ezcall", "checkConflictingApps() found : " + dial_recv);
	}
	
}
