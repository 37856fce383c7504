/*
 * Fetches the latest version name and its message from the server, sending only the language
 * value, and stores both in Settings. Once a 200 or 204 reply parses, processHttpPostResponse
 * always reports success. A missing versionName or msg tag is stored as the null that HashMap.get
 * returns, so callers should read the saved values rather than rely on the status.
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

public class CheckVersion extends ServerTalk {

    public CheckVersion(Context context) 
    {
        mContext = context;
    }

    @Override
	HttpPost prepareHttpPostRequest() throws IOException
    {
		 List<NameValuePair> values = new ArrayList<NameValuePair>();			        
		 // No activation check is made, so prepareHttpPostRequest never returns null here.
		 values.add(new BasicNameValuePair("lang", LangHelper.Instance().getLangValue(mContext)));
		 Log.d("ezcall", "CheckVersion::prepareHttpPostRequest() sends values: " + values.toString());
		 
		 HttpPost post = new HttpPost(C.URL_SERVER_CHECK_VERSION);
		        	
		 post.setEntity(new UrlEncodedFormEntity(values));
		 		
		 return post;
	}

    @Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException    
    {
        HashMap<String,String> dict = super.parseHttpResponse(response);
        
        Log.d("ezcall", "Activation::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        String newVersion = dict.get("versionName");
        String versionMsg = dict.get("msg");      
        
        Log.d("ezcall", "version=" + newVersion);
        
        // These writes happen only after parsing succeeds; a parse failure throws first and leaves
        // the previous values in place.
        Settings.putLastVersion(mContext, newVersion);
        Settings.putLastVersionMsg(mContext, versionMsg);
        return true;      
    }
    
   
}
