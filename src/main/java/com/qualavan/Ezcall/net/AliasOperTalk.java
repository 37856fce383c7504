/*
 * Adds, updates or deletes one alias on the server, chosen by the mode given to the constructor,
 * and writes the server's account id and phone id back into the same AliasModel.
 * prepareHttpPostRequest posts the client id plus each non-empty alias field to the URL for that
 * mode. processHttpPostResponse checks the status, and on success parseResult splits the returned
 * phone id into a prefix and the remainder.
 */
package com.qualavan.Ezcall.net;

import android.content.Context;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.NspProtocolException;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.SystemRunHelper;
import com.qualavan.Ezcall.models.AliasModel;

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

public class AliasOperTalk extends ServerTalk{
	public AliasModel _aliasModel;
	private int _mode;
	
	public String serverCode;

	/**
	 * Mode values; any number other than Update or Delete selects the add URL.
	 */
	public static int Add = 0;
	public static int Update = 1;
	public static int Delete = 2;

	public AliasOperTalk(Context c,int mode,AliasModel aliasModel){
		mContext = c;
		
		_mode = mode;
		_aliasModel = aliasModel;

		_timeOutSocketIO = 20000;
	}

	HttpPost prepareHttpPostRequest() throws IOException{
		HttpPost req;
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("master_client_id", Settings.getClientId(mContext)));

		// Empty fields are left out of the form, so a request carries only what the model holds.
		if (_aliasModel.name != null && _aliasModel.name.length() > 0){
			byte[] ptext = _aliasModel.name.getBytes();
			String post_name = new String(ptext, "UTF-8");
			values.add(new BasicNameValuePair("alias_name", post_name));
		}
		if (_aliasModel.phone_id != null && _aliasModel.phone_id.length() > 0){
			// Only delete joins the prefix back onto the phone id; add and update send the number
			// as stored.
			if (_mode == AliasOperTalk.Delete){
				values.add(new BasicNameValuePair("phone_id", _aliasModel.prefix+_aliasModel.phone_id));
			}else{
				values.add(new BasicNameValuePair("phone_id", _aliasModel.phone_id));
			}
		}
		if (_aliasModel.voip_id != null && _aliasModel.voip_id.length() > 0){
			values.add(new BasicNameValuePair("account_id", _aliasModel.voip_id));
		}
		if (_aliasModel.blocked != null && _aliasModel.blocked.length() > 0){
			values.add(new BasicNameValuePair("blocked", _aliasModel.blocked));
		}
		
		String url = C.URL_SERVER_ADD_ALIAS;
		if (_mode == AliasOperTalk.Update) url = C.URL_SERVER_UPDATE_ALIAS;
		else if(_mode == AliasOperTalk.Delete) url = C.URL_SERVER_DELETE_ALIAS; 

		req = new HttpPost(url);
		// This form is encoded as UTF-8, while the other requests use UrlEncodedFormEntity's
		// default encoding.
		req.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
		Log.d("ezcall", "AliasOperTalk::prepareHttpPostRequest() sends values: " + values.toString());
		return req;
	}
	
	boolean processHttpPostResponse(HttpResponse res) throws NspProtocolException, XmlPullParserException, IOException {
		boolean retVal = false;

		HashMap<String, String> m = super.parseHttpResponse(res);
		
		Log.d("ezcall", "Payment::processHttpPostResponse() got reponse from server (parsed): " + m.toString());

		if (!m.containsKey("status"))
			throw new NspProtocolException("Server response does not have 'status' tag!");

		serverCode = m.get("status");	
		// This reply carries its message under msg, whereas Activation reads it from message.
		this.serverMessage = m.get("msg");
		
		if (serverCode.charAt(0) != '1'){
			retVal = false;
		}else{
			parseResult(m);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Overwrites the caller's model in place, so the object passed to the constructor holds the
	 * server's values afterwards.
	 */
	private void parseResult(HashMap<String, String> m){
		_aliasModel.voip_id = m.get("account_id");
		_aliasModel.phone_id = m.get("phone_id");
		_aliasModel.prefix = SystemRunHelper.Instance().GetAliasPhonePrefix(_aliasModel.phone_id);
		_aliasModel.phone_id = _aliasModel.phone_id.substring(_aliasModel.prefix.length());
	}

}
