/*
 * Starts a payment for the activated account by posting the client id and language. On a
 * successful status, serverMessage holds the server's redirect URL rather than a display text, so
 * the caller should treat the message slot as a URL only when the status is SERVER_OK. An account
 * that is not activated gets no request and an explanatory message.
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

public class Payment extends ServerTalk {

    public Payment(Context context) 
    {
        mContext = context;
        // Only the socket read timeout is raised, to 20000 ms; the connect timeout keeps the 10000
        // ms default.
        _timeOutSocketIO = 20000;
    }

    @Override
	HttpPost prepareHttpPostRequest() throws IOException
    {		
		HttpPost post = null;
		
		if (!Settings.getActivated(mContext)) {
			serverMessage = "Strange! Account is not activated. Cannot do payment.";
		}
		else {
			List<NameValuePair> values = new ArrayList<NameValuePair>();			        
			values.add(new BasicNameValuePair("client_id", Settings.getClientId(mContext)));
			values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
			
			post = new HttpPost(C.URL_SERVER_PAYMENT);
			        	
			post.setEntity(new UrlEncodedFormEntity(values));
			Log.d("ezcall", "Payment::prepareHttpPostRequest() sends values: " + values.toString());
		}
		return post;
	}

    @Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException    {
    	boolean paymentSent = false;
        
        HashMap<String,String> dict = parseHttpResponse(response);
        
        Log.d("ezcall", "Payment::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        if (!dict.containsKey("status")) {
            throw new NspProtocolException("Server response does not have 'status' tag!");
        }
        
        String status = dict.get("status");
        // This tests the first digit only: "1000" and "1999" pass, while "2001" gives "Payment
        // failed. Error code: 2001".
        if (status.charAt(0) != '1') {
        	serverMessage = "Payment failed. Error code: " + status;
        }
        else {
        	// A success without a redirect_url throws, which run turns into SERVER_ERROR with an
        	// internal-exception message.
        	if (!dict.containsKey("redirect_url")) {
        		throw new NspProtocolException("Server response does not have 'redirect_url' tag!");
        	}
        	
        	serverMessage = dict.get("redirect_url");
        	paymentSent = true;
        }
        
        return paymentSent;
        
    }
    
}
