/*
 * Asks the server to call back a dialed number. ServerTalk.run calls doAction, which takes the
 * form from prepareHttpPostRequest, signs and sends it, and passes a 200 or 204 reply to
 * processHttpPostResponse. The boolean that method returns becomes SERVER_OK or SERVER_ERROR in
 * this instance's shared slot, and serverMessage is stored beside it. Without a SIM card no
 * request is built, so the run ends in SERVER_ERROR with the no-SIM tip as its message.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.ServiceStatus;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.DeviceHelper;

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

public class CallBackPost extends ServerTalk 
{
    String dialedNumber;

    public CallBackPost(Context ctx,String dialed_number)
    {
        mContext = ctx;
        dialedNumber = dialed_number;   
        // These are tighter than the 10000 ms defaults in ServerTalk: 5000 ms for socket reads and
        // 3000 ms to connect. doAction reads these fields when it builds its HttpParams, so they
        // must be set before run.
        _timeOutSocketIO = 5000;
        _timeOutHttpConnection = 3000;
    }
    
    HttpPost prepareHttpPostRequest() throws IOException
    {
    	List<NameValuePair> values = new ArrayList<NameValuePair>();
    	 HttpPost post = null;
         // Returning null here makes doAction skip the network and return false, so serverMessage
         // is the only result.
         if (!ServiceStatus.hasSIMCard(mContext)) 
         {
             serverMessage = mContext.getString(R.string.msg_no_sim_tips);
         }  
         else
         {
        	//SIM card check done, now find signature
             String clientSignature = DeviceHelper.getClientSignature(mContext);

 	        values.add(new BasicNameValuePair("client_signature", clientSignature));
 	        values.add(new BasicNameValuePair("dialed_number", dialedNumber)); 
 	       
 	        String myNumber = Settings.getPhoneNumber(mContext);
 	        values.add(new BasicNameValuePair("phone_number", myNumber));

 	        post = new HttpPost(C.URL_SERVER_CallBack);

 	        post.setEntity(new UrlEncodedFormEntity(values));
 	        Log.d("ezcall", "callback post value=" + values.toString());
         }

        return post;
    }
    
    boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException {
    	
    	String status = null;

        HashMap<String,String> dict = super.parseHttpResponse(response);
        
        Log.i("ezcall", "CallBackPost::processHttpPostResponse() got reponse from server (parsed): " + dict.toString());
        
        if (!dict.containsKey("status")) {
            throw new NspProtocolException("Server response does not have 'status' tag!");
        }
        status = dict.get("status");
        Log.d("ezcall", "callback -> processHttpPostResponse status=" + status);
                
        serverMessage = dict.get("message");
        Log.d("ezcall", "callback -> processHttpPostResponse msg=" + serverMessage);
        
        // Only the exact code "1000" counts as success; "1001", which the other requests accept by
        // its first digit, fails here.
        return (status.equals("1000"));
    }
}
