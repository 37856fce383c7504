/*
 * Loads phone number test cases from the tests/data assets, where each case is a base name with a
 * .input file and a .output file. getTestCases gets the distinct base names from getFileInput,
 * opens both files of each, and reads each stream into one shared FileInputOutput through
 * setTestCaseModelList. Lines beginning with "##" go to setNode as settings; all other lines are
 * phone lines. An exception ends the loop and is logged, and the cases finished so far are
 * returned.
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

import tests.models.FileInputOutput;

/**
 * hepers for load real phone number unit test cases data from file in tests/data directory.
 * including files are xx.input with xx.output
 *
 */
public class FileHelper {
	private static String dataFilePath="tests/data";
	
	public static List<FileInputOutput> getTestCases(Context c){
		AssetManager assetManager=c.getAssets();
		List<FileInputOutput> res=new ArrayList<FileInputOutput>();
		try{
			String[] files = getFileInput(c);

			for (int i = 0; i < files.length; i++) {
				String fname_input = files[i] + ".input";
				String fname_output = files[i] + ".output";

			InputStream in = assetManager.open(dataFilePath + "/" + fname_input);
			InputStream out = assetManager.open(dataFilePath + "/"+ fname_output);

				FileInputOutput fio = new FileInputOutput();
				fio.filename = files[i];
				fio.phoneInputlist = new ArrayList<String>();
				fio.phoneOutputlist = new ArrayList<String>();

					// The input file is read first, so a "##" key set in both files keeps the
					// value from the output file; each call closes its stream.
					setTestCaseModelList(in, fio.phoneInputlist, fio);
					setTestCaseModelList(out, fio.phoneOutputlist, fio);
					res.add(fio);
			}//::end for
		}catch (Exception e) {
			Log.e("test", "---- FileHelper error= "+e.toString()); 
		}
		
	    return res;
	}
	
	// file names in the data directory without extension, each listed once
	private static String[] getFileInput(Context c) throws IOException{
		AssetManager assetManager=c.getAssets();
		String[] files = assetManager.list(dataFilePath);
		// The array is sized for exactly two files per base name. For example, a.input, a.output,
		// b.input and b.output give 4/2 = 2 slots, filled in order with a and b.
		String[] filters=new String[files.length/2];
		int cnt=0;
		for(int i=0;i<files.length;i++){
			// Every listed name must contain a dot, and the base name is the text before the first
			// dot, so x.y.input gives x.
			int pos=files[i].indexOf(".");
			String fname=files[i].substring(0, pos);
			boolean isExist=false;
			for(int j=0;j<filters.length;j++){
				if(filters[j]!=null && filters[j].length()>0){
					if(filters[j].equals(fname)){
						isExist=true;
						break;
					}
				}
			}
			if(!isExist){
				filters[cnt]=fname;
				cnt++;
			}
		}
		
		return filters;
	}

	private static void setTestCaseModelList(InputStream in,
			List<String> phoneList, FileInputOutput fio) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while (true) {
			line = reader.readLine();
			if (line == null)
				break;
			// Header lines never reach the phone list, even when they appear in the .output file.
			if (line.startsWith("##")) {
				setNode(line, fio);
				continue;
			}
			phoneList.add(line);
		}
		reader.close();
		in.close();
	}

	/**
	 * Unknown "##" keys are dropped. A boolean key becomes true only for the text "true" in any
	 * letter case, because Boolean.parseBoolean returns false for anything else.
	 */
	private static void setNode(String line, FileInputOutput fio) {
		if (line.startsWith("##local="))
			fio.local = line.substring("##local=".length());
		else if (line.startsWith("##access="))
			fio.access = line.substring("##access=".length());
		else if (line.startsWith("##callback="))
			fio.callback = Boolean.parseBoolean(line.substring("##callback=".length()));
		else if (line.startsWith("##use_prefix="))
			fio.use_prefix = Boolean.parseBoolean(line.substring("##use_prefix=".length()));
		else if (line.startsWith("##use_include="))
			fio.use_include = Boolean.parseBoolean(line.substring("##use_include=".length()));
		else if (line.startsWith("##include_str="))
			fio.include_str = line.substring("##include_str=".length());
		else if (line.startsWith("##exclude_str="))
			fio.exclude_str = line.substring("##exclude_str=".length());
	}
}
