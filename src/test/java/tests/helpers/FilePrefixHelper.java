/*
 * Loads prefix test cases from the JSON assets in tests/prefix, one FilePrefixModel per file.
 * getTestCases opens each file, getJsonObj reads the whole stream into one string and closes it,
 * and toFilePrefixModel copies the "configuration" strings and the "cases" array into a model. A
 * null model from that chain marks a file whose JSON could not be read, and that file is left out
 * of the result.
 */
package tests.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tests.models.FilePrefixModel;

/**
 * hepers for load prefix unit test cases data from the json files in tests/prefix directory.
 *
 */
public class FilePrefixHelper {
	private static String dataFilePath="tests/prefix";
	
	/**
	 * Every file in tests/prefix is parsed as JSON; one that does not parse is logged and skipped.
	 * Any other exception stops the loop and returns only the models built so far.
	 */
	public static List<FilePrefixModel> getTestCases(Context c){
		AssetManager assetManager=c.getAssets();
		List<FilePrefixModel> res=new ArrayList<FilePrefixModel>();
		try{
			String[] files = assetManager.list(dataFilePath);

			for (int i = 0; i < files.length; i++) {
				String fname = files[i];
				Log.d("test", "---- read file name= " + fname);
			InputStream in = assetManager.open(dataFilePath + "/" +fname);

				FilePrefixModel fpm = getJsonObj(in);
				if (fpm == null) continue;
				fpm.filename = fname;
				res.add(fpm);
			}//::end for
		}catch (Exception e) {
			Log.e("test", "---- FileHelper error= "+e.toString()); 
		}
		
	    return res;
	}
	
	private static FilePrefixModel getJsonObj(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			// Lines are joined with no separator. JSON needs no line breaks between tokens, so a
			// file spread over several lines parses the same.
			sb.append(line);
		}
		br.close();
		in.close();
		String res = sb.toString();
		FilePrefixModel model = toFilePrefixModel(res);
		return model;
	}
	
	private static FilePrefixModel toFilePrefixModel(String jsonStr){
		try{
			FilePrefixModel model=new FilePrefixModel();
			JSONObject json=new JSONObject(jsonStr);
			
			// A missing key throws JSONException, which is caught below so the file yields null. A
			// value of the wrong type under "configuration" or "cases" fails the cast with
			// ClassCastException instead, which reaches getTestCases and stops its loop.
			JSONObject myconfig = (JSONObject) json.get("configuration");
			model.configuration.countryPrefix=myconfig.getString("countryPrefix");
			model.configuration.usePrefix=myconfig.getString("usePrefix");
			model.configuration.countryCode=myconfig.getString("countryCode");
			model.configuration.callMode=myconfig.getString("callMode");
			model.configuration.accessNumber=myconfig.getString("accessNumber");
			model.configuration.phone=myconfig.getString("phone");
			model.configuration.prefixType=myconfig.getString("prefixType");
			JSONArray arr=(JSONArray)json.get("cases");
			for(int i=0;i<arr.length();i++){
				JSONObject case_single=(JSONObject) arr.get(i);
				// Case_single and Case_sub are inner classes, so they are built through the model
				// instance.
				FilePrefixModel.Case_single single=model.getCase_single();
				single.prefix=case_single.getString("prefix");
				JSONObject subCases=(JSONObject)case_single.get("subCases");
				JSONArray ja=subCases.names();
					for(int j=0;j<ja.length();j++){
						FilePrefixModel.Case_sub caseSub=model.getCase_sub();
						// Each key of subCases is an input and its value is the expected output:
						// {"123":"456"} adds input 123 with output 456.
						caseSub.input=ja.getString(j);
						caseSub.output=subCases.getString(ja.getString(j));
						single.subCases.add(caseSub);
					}
					model.cases.add(single);
			}

			return model;		
		} catch(JSONException e){
			Log.e("test", "---- toFilePrefixModel error= "+e.toString()); 
		}
		return null;
	}
	
}
