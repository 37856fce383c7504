package com.qualavan.Ezcall;

import android.content.Context;
import android.content.Intent;

import com.qualavan.Ezcall.activity.HomeActivity;
import com.qualavan.Ezcall.helpers.CentiliPaymentHelper;
import com.qualavan.Ezcall.helpers.DeviceHelper;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.net.Support;

/*
 * JavaScriptInterface is used to communicate with webview app.
 * It allow app to access to functions in java provided by this class.
 */

public class JavaScriptInterface {
    /**
     * An instance of this class is exposed to page scripts, so every public method can be called
     * from the webview.
     */
    Context mContext;
    MyNumber myNumber;

    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        mContext = c;
        myNumber = new MyNumber(c);        
    }
 
    // get status of a certain thread
    public int getServerStatus(int threadID) {
    	// threadID indexes the shared ServerTalk arrays directly, so a value out of range throws.
    	return ServerTalk.savedServerStatus[threadID];
    }
    
    // get message of a certain thread
    public String getServerMessage(int threadID) {
    	return ServerTalk.savedServerMessage[threadID];
    }
    
    /*
     * start payment from centili activity
     */
    public void payFromCentili(String strParam) {
    	Log.d("ezcall", "payFromCentili called.");
		CentiliPaymentHelper.Payment(mContext, strParam);
    }    
    
    public String getCountryCode(String phone) {
    	return CountryPrefix.getCountryCode(phone, mContext);
    }
    
    /**
     * The filename is only logged. The activity started is always HomeActivity.
     */
    public void RedirectToAsset(String filename) {
    	String url = "file:///android_asset/" + filename;
    	Log.i("ezcall", "JavaScriptInterface::RedirectToAsset() load url at " + url);
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mContext.startActivity(intent);

    }
    
    public boolean getCallbackStatus () {
    	String accessNumber = Settings.getAccessNumber(mContext);
    	// The access number "00000000" always reports callback as enabled, whatever the stored
    	// setting is.
    	if("00000000".equals(accessNumber)) return true;
    	else return Settings.getCallbackEnabled(mContext);
    }
    
    public String getPhoneNumber () {
        return Settings.getPhoneNumber( mContext );
    }
    
    public String getRateTableUrl() {
    	return C.EZCALL_RATE_URL_BASE + 
    			DeviceHelper.getClientSignature(mContext) + "_" + getCountryCode(getPhoneNumber()) + "/";
    }
    public String getRateTableCallbackUrl() {
    	return C.URL_SERVER_GET_RATE_CALLBACL;
    }
    
    /**
     * Sends the cached log on a new thread and returns its thread id, which the page can pass to
     * getServerStatus and getServerMessage to poll the result.
     */
    public int sendLogCache() { 	
    	ServerTalk st = new Support(mContext, "user bug report", null, Log.getLogCache());
		new Thread(st).start();
		return st.getThreadId();    	
    }
    
    public void webviewGoBack() {
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mContext.startActivity(intent);
    }
    
    /*
     * generate a random signature for the given timestamp
     */
    public String getRandomSignature(String timestamp) {
    	return RandomSignature.generate(timestamp);
    }
    
    public String getCurrency() {
    	return Settings.getCurrency(mContext);
    }
    
    /*
     * you can use this method to make html java script write the log
     */
    public void logError(String message) {
    	Log.e("ezcall", "webview: " + message);
    }
    
    public void logWarn(String message) {
    	Log.w("ezcall", "webview: " + message);
    }
    
    public void logInfo(String message) {
    	Log.i("ezcall", "webview: " + message);
    }
}
