/*
 * Loads a table of country dialling records from the bundled asset data/CountryCode.json once and
 * exposes it as CountryCodeList. Instance creates the single helper on its first call, and the
 * constructor reads the asset as text through getFileStr. init then parses that text as a JSON
 * array and maps each element through toCountryCode. Empty strings and the literal text "null" in
 * the data become Java null fields.
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeHelper {

	private static CountryCodeHelper instance = null;
	private Context _context = null;
	public List<CountryCode> CountryCodeList;
	private String dataFilePath = "data/CountryCode.json";

	public class CountryCode {
		public String Code;
		public String Prefix;
		public String Idd;
		public String Shared;
		public String Gmt_offset;
		public String Capital;
		public String Country;
	}

	private CountryCodeHelper(Context context) {
		_context = context;
		init();
	}

	/**
	 * The Context passed on the first call is the one kept; later calls return the same object and
	 * ignore their argument.
	 */
	public static CountryCodeHelper Instance(Context context) {
		if (instance == null) {
			instance = new CountryCodeHelper(context);
		}
		return instance;
	}

	/**
	 * If the text is not a valid JSON array, the JSONException is logged and CountryCodeList stays
	 * null, so callers get null rather than an empty list.
	 */
	private void init() {
		String jsonStr = getFileStr();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			int len = jsonArray.length();

			Log.d("ezcall",
					"CountryCodeHelper:: jsonArray len=" + len);

			CountryCodeList = new ArrayList<CountryCode>();
			for (int i = 0; i < len; i++) {
				JSONObject obj = (JSONObject) jsonArray.opt(i);
				CountryCode item = toCountryCode(obj);
				CountryCodeList.add(item);
			}

			Log.d("ezcall",
					"CountryCodeHelper:: finish read json file");
		} catch (JSONException e) {
			Log.e("ezcall", e.getMessage());
		}
	}

	/**
	 * Reads the asset one byte at a time and appends each byte as a char. On any read error it
	 * prints the stack trace and returns whatever was read, possibly an empty string, which init
	 * then fails to parse.
	 */
	private String getFileStr() {
		AssetManager assetManager = _context.getAssets();
		StringBuilder sb = new StringBuilder();
		try {
			InputStream in = assetManager.open(dataFilePath);
			int tempbyte;
			while ((tempbyte = in.read()) != -1) {
				char c = (char) tempbyte;
				sb.append(c);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private CountryCode toCountryCode(JSONObject obj) {
		CountryCode model = new CountryCode();
		model.Code = getJsonValue(obj, "CODE");
		model.Prefix = getJsonValue(obj, "PREFIX");
		model.Idd = getJsonValue(obj, "IDD");
		model.Shared = getJsonValue(obj, "SHARED");
		model.Gmt_offset = getJsonValue(obj, "GMT_OFFSET");
		model.Capital = getJsonValue(obj, "CAPITAL");
		model.Country = getJsonValue(obj, "COUNTRY");
		return model;
	}

	/**
	 * optString gives "" for a missing key, so a missing key, an empty value and "null" in any
	 * letter case all end up as null.
	 */
	private String getJsonValue(JSONObject obj, String key) {
		String value = obj.optString(key);
		if (value.equals(""))
			value = null;
		else if (value.equalsIgnoreCase("null")) {
			value = null;
		}
		return value;
	}
}
