/*
 * Asks the server for the access number of the activated account, sending the current stored
 * number along with the client id and language. It writes the reply to Settings when it differs
 * from the stored number. On success serverMessage holds the access number itself rather than a
 * display text. On a failing status it holds an error text and the method returns false, and
 * without activation no request is made.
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

public class UpdateAccessNumber extends ServerTalk {

	public UpdateAccessNumber(Context context) 
    {
        mContext = context;
    }

    @Override
	HttpPost prepareHttpPostRequest() throws IOException
    {		
		HttpPost post = null;
		
		if (!Settings.getActivated(mContext)) 
		{
			serverMessage = "Account is not activated. Cannot do update access number.";
		}
		else 
		{
			List<NameValuePair> values = new ArrayList<NameValuePair>();			        
			values.add(new BasicNameValuePair("client_id", Settings.getClientId(mContext)));
			// The current stored number is sent with the request and is compared again with the
			// reply in processHttpPostResponse.
			values.add(new BasicNameValuePair("access_number", Settings.getAccessNumber(mContext)));
			values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
			
			post = new HttpPost(C.URL_SERVER_GET_ACCESS_NUMBER);
			        	        	
			post.setEntity(new UrlEncodedFormEntity(values));
			Log.d("ezcall", "UpdateAccessNumber::prepareHttpPostRequest() sends values: " + values.toString());
		}
		return post;
	}

    @Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException    {
    	
        boolean ret = false;
        
        HashMap<String,String> dict = parseHttpResponse(response);
        
        Log.d("ezcall", "UpdateAccessNumber::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        if (!dict.containsKey("status")) {
            throw new NspProtocolException("Server response does not have 'status' tag!");
        }
        
        String status = dict.get("status");
        // Any status starting with 1 is success, e.g. "1000"; "3000" logs and returns false with
        // the error text.
        if (status.charAt(0) != '1') {
        	Log.w("ezcall", "UpdateAccessNumber has unknown server error (" + status + ").");
        	serverMessage = "UpdateAcessNumber has unknown server error (" + status + ").";
        }
        else {
        	// A success status without this tag throws, which run reports as SERVER_ERROR with an
        	// internal-exception message.
        	if (!dict.containsKey("access_number")) {
        		throw new NspProtocolException("Server responds with OK status but does not have 'access_number' tag!");
        	}
        	
        	// Okay, we have got an access number....is it any different from our current number?
        	String cur_access_number = Settings.getAccessNumber(mContext);
            serverMessage = dict.get("access_number");
            
            // Both branches return true, but only a changed number triggers
            // Settings.updateAccessNumber; a reply equal to the stored number writes nothing.
            // cur_access_number must not be null here, or equals throws.
            if (cur_access_number.equals(serverMessage)) {
            	Log.i("ezcall", "UpdateAccessNumber has obtained the same access number as the current one.");
            	ret = true;
            }
            else {
            	Log.i("ezcall", "UpdateAccessNumber has obtained a diferent access number : " + serverMessage);
        		Settings.updateAccessNumber(mContext, serverMessage);
        		ret = true;
            }
        }
        
        return ret;
        
    }
    
}
