/*
 * Sends the user's language setting and the stored phone number to the server, then records in
 * Settings whether the server accepted it. Unlike the balance call, the reply is read as raw text
 * through httpEntityToString and not parsed into tags. Only a body equal to "1" counts as success.
 * Every reply writes the upload flag, so it always reflects the last attempt.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateLanguage extends ServerTalk {	
	public UpdateLanguage(Context context) 
	{
		mContext = context;
	}

    @Override
	HttpPost prepareHttpPostRequest() throws IOException {
    	String phoneNumber = Settings.getPhoneNumber(mContext);
    	   
    	List<NameValuePair> values = new ArrayList<NameValuePair>();
        // The form field keys "lang" and "phone" are what the server reads, so they must not be
        // renamed.
        values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
        values.add(new BasicNameValuePair("phone", phoneNumber));
        
        HttpPost request = new HttpPost(C.URL_SERVER_UPDATE_LANGUAGE);
        request.setEntity(new UrlEncodedFormEntity(values));
        
        Log.d("ezcall", "UpdateLanguage::prepareHttpPostRequest() sends values: " + values.toString());
        return request;
	}
    
	@Override
	boolean processHttpPostResponse(HttpResponse resp) throws NspProtocolException, XmlPullParserException, IOException {
		String response = httpEntityToString(resp.getEntity());
        // server answers "1" on success
       
        Log.d("ezcall", "UpdateLanguage::processHttpPostResponse() got reponse from server (parsed): " + response);      
        // The match is exact, so an empty body or a body with surrounding whitespace is a failure.
        // It stores false and returns false.
        if (response.equals("1"))
        	Settings.putLangUploadToServer(mContext, true);
        else	// error
        {
        	Settings.putLangUploadToServer(mContext, false);
        	return false;
        }
        return true;
	}

}
