package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspNetworkException;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.NspXmlParser;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.RandomSignature;
import com.qualavan.Ezcall.helpers.DeviceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

//A help class to do the work of talking to the remote sever.
//Subclass should only need to specify:
//   - prepare and populate http post request.
//   - process http response from server.
//where all other tedious details are handled by parent class already.
public abstract class ServerTalk implements Runnable 
{
	// Array is used to keep status returned from the server.
	// Note this array is defined as static, thus is C++ speak, shared among *all* ServerTalk thread instances.
	static final int MAX_NUM_THREADS = 100;
	
    /**
     * Shared by all instances and advanced in getNextThreadId; it wraps within
     * 0..MAX_NUM_THREADS-1.
     */
    static int threadIndex = 0;
    /**
     * Slots are indexed by myThreadId; the UI polls its slot for BUSY, then OK or ERROR.
     */
    public static volatile int[] savedServerStatus = new int[MAX_NUM_THREADS];
    public static String[] savedServerMessage = new String[MAX_NUM_THREADS];
	public static final int SERVER_OK = 0;
    public static final int SERVER_BUSY = 1;
    public static final int SERVER_ERROR = -1;
    
    protected Context mContext;
    
    //Message returned from the remote server
    protected String serverMessage;

	public int myThreadId; 
    
    // Timeouts, subclasses may change them
    protected int _timeOutHttpConnection = 10000; //in millisecs
    protected int _timeOutSocketIO = 10000; //in millisecs
    
    //
    // Constructor
    public ServerTalk()
    {       	
    	// The slot is marked BUSY at construction, before run, so the UI sees the request as
    	// pending right away.
    	myThreadId = getNextThreadId();
    	ServerTalk.savedServerStatus[myThreadId] = ServerTalk.SERVER_BUSY;
    	// Please note "getNextThreadId" only hands out ids within ServerTalk.
    	// If there are other background services or threads using the same technique to obtain unique index, collision will happen.
    	// The array only serves to let the UI know the current server status, e.g. to enable/disable controls.
    }
    
    /**
     * Synchronized on the class, so requests made on different threads get different slots.
     */
    static synchronized int getNextThreadId() 
    {
        // Incremented before return, so the first id handed out is 1; slot 0 is only used after
        // the counter wraps.
        ServerTalk.threadIndex++;
    	
        // After 99 the next id is 0, so the 101st live request reuses the first one's slot.
        if(ServerTalk.threadIndex >= MAX_NUM_THREADS) 
        {
        	ServerTalk.threadIndex = 0;
        }
        
        return ServerTalk.threadIndex; 
    }
    
    public int getThreadId() 
    { return myThreadId; }
    
    @Override
    public void run() 
    {
    	int serverStatus;
    	
    	try {
    		if (doAction()) 
    		{
    			serverStatus = ServerTalk.SERVER_OK;
    		}
    		else
    		{
    			serverStatus = ServerTalk.SERVER_ERROR;
    		}
       	
    	} 
    	catch (NspNetworkException e) 
    	{
	       //this should catch the case when there is no Internet connection
		   Log.w("ezcall", "IO error when talking to server. Probably network problem? Error msg: " + e.toString());
		   e.printStackTrace();
		   // Network failures show a user-facing no-internet message instead of exception text.
		   serverMessage = mContext.getString(R.string.msg_no_internet);
		   serverStatus = ServerTalk.SERVER_ERROR;
    	}
    	catch (Exception e) 
    	{
    		//all other unexpected exception
    		Log.e("ezcall", "Unexpected exception in ServerTalk::run(): " + e.toString());
    		e.printStackTrace();
    		serverMessage = "Internal exception (" + e.toString() + "). Please report to your application/service provider.";
    		serverStatus = ServerTalk.SERVER_ERROR;        	
    	}
    	
    	// The message is written before the status, so a reader that sees the final status also
    	// finds the message already in place.
    	ServerTalk.savedServerMessage[myThreadId] = serverMessage;
    	ServerTalk.savedServerStatus[myThreadId] = serverStatus;
    }
   
  
    /**
     * Returns false with no network call when the subclass returns a null post.
     */
    boolean doAction() throws NspProtocolException, NspNetworkException, XmlPullParserException, ClientProtocolException, IOException
	{
        boolean ret = false;
        
        HttpPost post = prepareHttpPostRequest();
        if (post == null) 
        {   //If subclass signals there is no need/reason to do the post. For exmaple, Deactivation class
        	//might find the account is not activated so no need to do anything at all.
        	ret = false;
        }
        else {
       		// add generate the signature
       		String bodyString = this.httpEntityToString(post.getEntity());
       		String sign = RandomSignature.generate(bodyString);
       	    post.addHeader("X-qualavan-random-signature", sign); 
       	    
       	    
       	    // Sent as signature,version,p.
       	    String userAgent = DeviceHelper.getClientSignature(mContext) + ","  + DeviceHelper.getCurrentVersion(mContext) + "," +'p';
            post.setHeader("User-Agent",userAgent);
             
	         // Time out settings
	         HttpParams httpParameters = new BasicHttpParams();
	         HttpConnectionParams.setConnectionTimeout(httpParameters, _timeOutHttpConnection);
	         HttpConnectionParams.setSoTimeout(httpParameters, _timeOutSocketIO);
	         HttpClient httpclient = new DefaultHttpClient(httpParameters);
	         HttpResponse response;
             
             try 
             {
                 response = httpclient.execute(post);
             } 
             catch (IOException e) 
             {
 	            //this should catch the case when there is no Internet connection
            	throw new NspNetworkException("doAction() failed to execute client.execute(post);");	            
            }
             
             int httpReplyStatusCode = response.getStatusLine().getStatusCode();
             // 200 and 204 both continue to the subclass; with 204 the parser receives an empty
             // body.
             if (httpReplyStatusCode != HttpStatus.SC_OK && httpReplyStatusCode !=  HttpStatus.SC_NO_CONTENT)
             {
            	 Log.e("ezcall", "ServerTalk::doAction() - HTTP return status is not OK," + httpReplyStatusCode);

	        	 // Writes the error body to the log only; the exception below carries just the
	        	 // code.
	        	 Log.d("ezcall", "Dump http response : " + httpEntityToString(response.getEntity()));
	        	 
	        	 
	        	 throw new NspProtocolException("HTTP return status is not OK," + httpReplyStatusCode);
	         }
             ret = processHttpPostResponse(response);
  	     }
         
         return ret;
	}


	/**
	 * The response stream is handed straight to the XML parser and is not closed here.
	 */
	HashMap<String, String> parseHttpResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException 
    {
	    	HashMap<String, String> dict; 
	        InputStream inputStream = response.getEntity().getContent();
	        
	        try{dict = NspXmlParser.parseServerResponse(inputStream);}
	        catch(IOException e) { throw e;}
	        
	        return dict;
    }

    public  String httpEntityToString(HttpEntity entity) throws IOException
    {
    	String ret;
    	
        // A null entity yields the literal "(null)" rather than throwing.
        if (entity == null) {
        	ret = "(null)";
        }
        else {
    		ByteArrayOutputStream bstream = new ByteArrayOutputStream();        		
    		entity.writeTo(bstream);
    		// Decodes with the platform default charset.
    		ret = bstream.toString();
        }
        return ret;        
    }
    
    // These two methods need to be overriden in subclasses
    abstract HttpPost prepareHttpPostRequest() throws IOException;
    abstract boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException;	
}
