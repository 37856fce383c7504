/*
 * Requests a voucher from the server, sending only a string built from the Android release and
 * device model, and passes the reply's message field back through serverMessage. Without a SIM
 * card the request is not sent, and the no-SIM tip becomes the message.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;
import android.os.Build;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;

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

public class GetVoucher extends ServerTalk 
{
     public GetVoucher(Context context) 
    { mContext = context; }
    
    HttpPost prepareHttpPostRequest() throws IOException
    {      		
		HttpPost post = null;		
		if (!ServiceStatus.hasSIMCard(mContext))  //No SIM card
		{
			serverMessage = mContext.getString(R.string.msg_no_sim_tips);
		}
		else
		{
			List<NameValuePair> values = new ArrayList<NameValuePair>();
      		// The release and the model are each followed by a semicolon, e.g. release 4.4 and
      		// model X give "Android;4.4;X;". This is a form field; the User-Agent header is set
      		// separately in doAction.
      		values.add(new BasicNameValuePair("user-agent", "Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";"));
                   		        	        	
			post = new HttpPost(C.URL_SERVER_GET_VOUCHER);
			        	        	
			post.setEntity(new UrlEncodedFormEntity(values));
		}

	    return post;
	}

    boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException 
    {
    	
    	HashMap<String,String> dict = super.parseHttpResponse(response);
        
        Log.d("ezcall", "GetVoucher::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
             
 
        try{
        	serverMessage = dict.get("message");
        	 Log.d("ezcall", "serverMessage: " + serverMessage);
        	
        }       
        catch (Exception e) {
        	Log.e("ezcall", e.toString());
        }
        
        // Success is reported for any parsed reply, with no status check; a missing message tag
        // leaves serverMessage null.
        return true;
    }
}
