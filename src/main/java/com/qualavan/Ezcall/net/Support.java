/*
 * Sends a support message for the activated account. The form carries the client id, the subject,
 * an optional email, the message text, a dump of all settings with the current service status
 * appended, and the language. The constructor settles the email once: a non-empty argument
 * replaces the stored email in Settings, and otherwise the stored one is used.
 * processHttpPostResponse then picks a localized success or error text, and the success text names
 * the email when there is one.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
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
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParserException;

public class Support extends ServerTalk {

	
	String mySubject;
	String myContent;
	String myEmail;
    public Support(Context context, String subject, String email, String content) 
    {
        mContext = context;
        mySubject = subject;
        myContent = content;
        // A null or empty argument leaves Settings untouched, so a blank field keeps the
        // previously saved address.
        if(email != null && !(email.equals("")))
        {
        	myEmail = email;
        	Log.i("ezcall", "Support::Support() change email from " + Settings.getEmail(mContext) + " to " + myEmail);
        	// This is written at construction, before any request is sent, so the new address is
        	// kept even if the post later fails.
        	Settings.putEmail(mContext,myEmail);
        }
        else
        {
        	myEmail = Settings.getEmail(context);
        }
    }

    @Override
	HttpPost prepareHttpPostRequest() throws IOException
    {		
		HttpPost post = null;
		
		if (!Settings.getActivated(mContext)) 
		{
			Log.w("ezcall", "Support::prepareHttpPostRequest() - Strange! Account is not activated. Cannot do support.");
			serverMessage = "Strange! Account is not activated. Cannot do support.";
		}
		else 
		{
			List<NameValuePair> values = new ArrayList<NameValuePair>();			        
			values.add(new BasicNameValuePair("client_id", Settings.getClientId(mContext)));
			values.add(new BasicNameValuePair("subject", mySubject));
			// The email field is left out rather than sent empty.
			if(myEmail != null && !(myEmail.equals("")))
			{ values.add(new BasicNameValuePair("email", myEmail)); }
			
			//re-read content bytes as UTF-8
			byte[] ptext = myContent.getBytes();
			myContent = new String(ptext, "UTF-8"); 
			values.add(new BasicNameValuePair("message", myContent));
			
			//add all current settings
			String settingsValue = Settings.getAll(mContext).toString();
			//add current server status to settings as default
			settingsValue +=" Current service status: " + ServiceStatus.getReason(ServiceStatus.currentStatus(mContext), mContext);			      
			// The settings map text and the service status reason go out together in this one form
			// field.
			values.add(new BasicNameValuePair("settings", settingsValue));				
			values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
			
			post = new HttpPost(C.URL_SERVER_FEEDBACK);
			        	        	
			// UTF-8 is named for the form encoding so that non-ASCII subjects and messages are
			// encoded as UTF-8 bytes.
			post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
			Log.d("ezcall", "Support::prepareHttpPostRequest() sends values: " + values.toString());
		}
		return post;
	}

    @Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException    {
    	boolean sent = false;
        
        HashMap<String,String> dict = super.parseHttpResponse(response);
        
        Log.d("ezcall", "Support::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        if (!dict.containsKey("status")) {
            throw new NspProtocolException("Server response does not have 'status' tag!");
        }
        
        String status = dict.get("status");
        if (status.charAt(0) != '1') 
        {
        	// The error template receives two arguments: the status code and a support address.
        	serverMessage = String.format(getString(R.string.msg_feedback_error), status, "http://www.service.example");
        }
        else {
        	// This uses myEmail as chosen in the constructor, so the success text names the same
        	// address that was sent.
        	if(myEmail != null && !(myEmail.equals("")))
        	{ serverMessage = String.format(getString(R.string.msg_feedback_success), myEmail); }
        	else
        	{ serverMessage = getString(R.string.msg_feedback_success_2);
        	}
        	sent = true;
        }
        
        return sent;
        
    }

	private String getString(int res) 
	{ return mContext.getString(res); }
    
   
}
