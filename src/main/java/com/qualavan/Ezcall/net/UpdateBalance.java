/*
 * Asks the server for the account balance and turns the reply into a display string.
 * prepareHttpPostRequest builds a form-encoded POST with the stored client id and the current
 * language. processHttpPostResponse parses the reply into a tag map, checks its status, and leaves
 * either an error text or the formatted balance in serverMessage. Both methods override ServerTalk
 * hooks, and the base class decides when they run.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.Settings;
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

public class UpdateBalance extends ServerTalk
{
	public UpdateBalance(Context context) 
	{
		mContext = context;
	}

	@Override
	HttpPost prepareHttpPostRequest() throws IOException {
		String clientId = Settings.getClientId(mContext);
		
		// The server reads these two form fields by name, so the keys must stay "client_id" and
		// "lang".
		List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("client_id", clientId));
        values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));  
    	
        HttpPost request = new HttpPost(C.URL_SERVER_GET_BALANCE);
        request.setEntity(new UrlEncodedFormEntity(values));
        
        Log.d("ezcall", "UpdateBalance::prepareHttpPostRequest() sends values: " + values.toString());
        return request;
        
	}

	@Override
	boolean processHttpPostResponse(HttpResponse resp) throws NspProtocolException, XmlPullParserException, IOException {
		// parseHttpResponse comes from ServerTalk and maps each tag name in the reply to its text.
		HashMap<String, String> tagList = parseHttpResponse(resp);  
        // getBalance server resp should have 'status' tag 
        // if yes and status = '1', also have 'balance' tag, read/store value
        // otherwise regard as error
       
        Log.d("ezcall", "UpdateBalance::processHttpPostResponse() got reponse from server (parsed): " + tagList.toString());
        
    	// A reply with no status is a malformed reply, so it throws NspProtocolException instead
    	// of returning false.
    	if(tagList.containsKey("status") == false)
    		throw new NspProtocolException("Server response does not have 'status' tag!");
    	
    	String status = tagList.get("status");

    	// Only the first character is checked, so "1" and "10" both count as success. Anything
    	// else stores an error text in serverMessage and returns false.
    	if(status.charAt(0) != '1')
    	{
    		Log.w("ezcall", "UpdateBalance has unknown server error (" + status + ").");
    		serverMessage = "UpdateBalance has unknown server error (" + status + ").";
    		return false;
    	}
        
        if(tagList.containsKey("balance") == false)
        	throw new NspProtocolException("Server responds with OK status but does not have 'balance' tag!");
                
        // Example: balance "12.3456" gives pos 2 and substring(0, min(7, 5)), which is "12.34".
        // With ccycode "USD" the result is "USD 12.34". The balance "12.5" keeps all 4 characters.
        // A balance with no '.', or with '.' as its first character, is left as sent, with no
        // currency code.
        serverMessage = tagList.get("balance");
        int pos = serverMessage.lastIndexOf('.');
        if(pos > 0){
        	// keep at most two decimals and prefix the currency code
        	serverMessage = serverMessage.substring(0, Math.min(serverMessage.length(), pos + 3));
        	String ccyCode = tagList.get("ccycode");
        	serverMessage = ccyCode + " " + serverMessage;
        	Log.d("ezcall", "ccycode=" + ccyCode);
        }
        return true;
	}
}
