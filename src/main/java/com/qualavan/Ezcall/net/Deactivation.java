/*
 * Deactivates the account on the server and clears the local activated flag on success.
 * prepareHttpPostRequest builds no request for an account that is not activated, so doAction
 * returns false and that explanation becomes the message. processHttpPostResponse turns the status
 * code into a user-facing text in serverMessage.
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

public class Deactivation extends ServerTalk {

    public Deactivation(Context context) 
    {
        mContext = context;
    }

    @Override
	HttpPost prepareHttpPostRequest() throws IOException
    {		
		HttpPost post = null;
		
		if (!Settings.getActivated(mContext)) {
			serverMessage = "Strange! Account is not activated. Cannot do de-activation.";
		}
		else {
			List<NameValuePair> values = new ArrayList<NameValuePair>();			        
			values.add(new BasicNameValuePair("client_id", Settings.getClientId(mContext)));
			values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
			
			post = new HttpPost(C.URL_SERVER_DEACTIVATE);
			        	        	
			post.setEntity(new UrlEncodedFormEntity(values));
			Log.d("ezcall", "Deactivation::prepareHttpPostRequest() sends values: " + values.toString());
		}
		return post;
	}

    @Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException    {
    	boolean ret = false;
        
        HashMap<String,String> dict = parseHttpResponse(response);
        
        Log.d("ezcall", "Deactivation::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        if (!dict.containsKey("status")) {
            throw new NspProtocolException("Server response does not have 'status' tag!");
        }
        
        String status = dict.get("status");
        // Any status whose first digit is 1 means success, e.g. "1000". An empty status would
        // throw here, and run would report it as an internal exception.
        if (status.charAt(0) == '1') {
        	serverMessage = "Congradulations! Your account is de-activated!";
        	// Once the flag is cleared, Payment, Support, UpdateAccessNumber and another
        	// Deactivation all stop at their activation check and send nothing.
        	Settings.putActivated(mContext, false);
        	ret = true;
        }
        else {
        	// Known error codes get their own message
        	if (status.equals("2001")) {
        		serverMessage = "Your account is not active and cannot be de-activated.";
        	}
        	else {
        		// Example: status "2500" yields "De-activation has unknown server error (2500)."
        		// and the method returns false.
        		serverMessage = "De-activation has unknown server error (" + status + ").";
        	}
        }
        
        return ret;
        
    }
    
   
}
