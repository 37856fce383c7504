/*
 * Fetches the aliases registered under this account's client id and parses the XML reply into an
 * AliasModelList kept in _amList. prepareHttpPostRequest posts the stored client id.
 * processHttpPostResponse runs the pull parser in getAliasModelList, then judges success from the
 * status text. Each alias's phone id is split into a prefix and the remainder, which AliasOperTalk
 * joins back together for deletes.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.SystemRunHelper;
import com.qualavan.Ezcall.models.AliasModel;
import com.qualavan.Ezcall.models.AliasModelList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AliasGetListTalk extends ServerTalk{
	/**
	 * Holds the last successfully parsed list; a failed parse leaves the previous value in place.
	 */
	public AliasModelList _amList;
	
	public String serverCode;

	public AliasGetListTalk(Context c){
		mContext = c;

		_timeOutSocketIO = 20000;
	}

	HttpPost prepareHttpPostRequest() throws IOException{
		HttpPost req;
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("master_client_id", Settings.getClientId(mContext)));

		req = new HttpPost(C.URL_SERVER_GET_ALIAS_LIST);
		req.setEntity(new UrlEncodedFormEntity(values));
		
		Log.d("ezcall", "AliasGetListTalk::prepareHttpPostRequest() sends values: " + Settings.getClientId(mContext));
		return req;
	}
	
	boolean processHttpPostResponse(HttpResponse res) throws NspProtocolException, XmlPullParserException, IOException {
		boolean retVal = false;

		 // Parse errors are logged and swallowed, so a broken reply returns false rather than
		 // throwing. If _amList still holds a list from an earlier call, that older list's status
		 // decides the result instead.
		 try{
			_amList = getAliasModelList(res);
			
		}catch (Exception e){
			Log.e("ezcall", e.getMessage());
		}

			if (_amList != null) {
				
				// A list parsed without status text throws. A status starting with 1 returns true,
				// and anything else returns false.
				if (_amList.status == null)	throw new NspProtocolException("Server response does not have 'status' tag!");
				serverCode = _amList.status;
				this.serverMessage = _amList.msg;
				if (serverCode.charAt(0) == '1'){
					retVal = true;	
					
				}
			}
			return retVal;
	}
	 
	//Parse xml...
	private AliasModelList getAliasModelList(HttpResponse res)throws Exception{
		InputStream ins = res.getEntity().getContent();
	
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	factory.setNamespaceAware( true );
    	XmlPullParser xpp = factory.newPullParser();
    	
    	// A null encoding lets the parser determine it from the stream itself.
    	xpp.setInput(ins, null );

    	int eventType = xpp.getEventType();
    	 if (eventType != XmlPullParser.START_DOCUMENT){
    		 throw new NspProtocolException("Cannot find XML doc start!");
    	 }
    	 // Only the presence of a root element is checked, not its name.
    	 eventType = xpp.next();
    	 eventType = xpp.getEventType();
    	 if (eventType != XmlPullParser.START_TAG){
    		 throw new NspProtocolException("Cannot find top-level AliasListResult tag in HTTP response.");
    	 }

         AliasModelList amList = new AliasModelList();
         amList.aliasItemList = new ArrayList<AliasModel>();
         
         AliasModel t_item = null;
        
         // tagName remembers the latest opening tag, so the text event that follows knows which
         // field it fills.
         String tagName = "";
         do {
             xpp.next();
             eventType = xpp.getEventType();
             // The end of the document is the loop's only exit.
             if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) break;
             
             if (eventType == XmlPullParser.START_TAG){
               	 tagName = xpp.getName();
            	 
            	 // Each AliasResult appends a new item, and the field tags after it fill that item
            	 // until the next AliasResult.
            	 if ("AliasResult".equalsIgnoreCase(tagName)){
            		 amList.aliasItemList.add(new AliasModel());
            		 t_item = amList.aliasItemList.get(amList.aliasItemList.size()-1);
            	 }
             }else if (eventType == XmlPullParser.TEXT){
            	 if ("account_id".equalsIgnoreCase(tagName)){
            		 t_item.voip_id = xpp.getText();
            	 }else if ("alias_name".equalsIgnoreCase(tagName)){
            		 t_item.name = xpp.getText();
            	 }else if ("blocked".equalsIgnoreCase(tagName)){
            		 t_item.blocked = xpp.getText();
            	 }else if ("phone_id".equalsIgnoreCase(tagName)){
            		 t_item.phone_id = xpp.getText();
            		 // The prefix is cut off the front by its length, so a two-character prefix
            		 // turns a six-digit id into its last four digits.
            		 t_item.prefix = SystemRunHelper.Instance().GetAliasPhonePrefix(t_item.phone_id);
            		 t_item.phone_id = t_item.phone_id.substring(t_item.prefix.length());
            	 }else if (xpp.getDepth() == 2){
            		 if ("msg".equalsIgnoreCase(tagName)){
            			 amList.msg = xpp.getText();
            		 }else if ("status".equalsIgnoreCase(tagName)){
            			 amList.status = xpp.getText();
            		 }
            	 }
             }else if (eventType == XmlPullParser.END_TAG){
            	 // Text after a closing tag, such as indentation, belongs to no field.
            	 tagName = "";
             }
         }
         while(true);

         return amList;
	}
}
