/*
 * Instrumentation tests that drive call-number translation with file-based cases. setUp launches
 * the language activity and keeps it as the context. Each test loads a list of case files, writes
 * each file's configuration into Settings, feeds every input through translate and
 * jinggling_parse, and asserts that the result equals the expected output. Settings hold the state
 * between steps, so each file's values overwrite the previous file's before its inputs run.
 */
package tests;

import android.content.Context;
import android.content.Intent;
import android.test.InstrumentationTestCase;
import android.util.Log;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.CountryPrefix;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.activity.LanguageActivity;
import com.qualavan.Ezcall.helpers.CallHelper;

import java.util.List;

import tests.helpers.FileHelper;
import tests.helpers.FilePrefixHelper;
import tests.models.FileInputOutput;
import tests.models.FilePrefixModel;

public class MakeCall  extends  InstrumentationTestCase 
{
	private Context app = null;
	
	/**
	 * A failing super.setUp is only printed, so the activity launch still runs.
	 */
	protected void setUp() {
		try {
			super.setUp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent();
		intent.setClassName("com.qualavan.Ezcall", LanguageActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivitySync blocks until the activity runs; the activity then serves as the
		// Context for every Settings write.
		app = (Context) getInstrumentation().startActivitySync(intent);
	}	
	
	public void testMakeCall(){
		
		Context cx = app;
		Context c = app;
		
		List<FileInputOutput> list = FileHelper.getTestCases(cx);
		
		for (int i = 0; i < list.size(); i++) {
			FileInputOutput fio = list.get(i);
			Log.d("test", "---- begin test file: " + fio.filename + " --------");
			
			Settings.putActivated(c, true);
			Settings.putEnabled(c, true);
			
			// The international prefix is looked up from the file's local number, so it matches
			// the number stored on the next line.
			Settings.putIntlPrefix(c, CountryPrefix.getInternationalPrefix(fio.local, c));
			Settings.putPhoneNumber(c, fio.local);
			Settings.putAccessNumber(c, fio.access);
			Settings.putCallbackEnabled(c, fio.callback);
			
			Settings.putIsUseForcePrefix(c, fio.use_prefix);  
			Settings.putIsUsePrefixInclude(c, fio.use_include);
			Settings.putIsUsePrefixInclude(c, fio.use_include);
			
			Settings.putForcePrefixIn(c, fio.include_str);
			Settings.putForcePrefixOUT(c, fio.exclude_str);
			
			// Inputs and expected outputs are paired by index, so the output list needs at least
			// as many entries as the input list.
			for (int j = 0; j < fio.phoneInputlist.size(); j++) {
				
				String in = fio.phoneInputlist.get(j);
				
				String tran_in = CallHelper.translate(c, in);
				String out = CallHelper.jinggling_parse(c, in, tran_in);
				boolean cb = CallHelper.is_callback(c, in);
				// Callback cases are marked so expected text can state whether callback applies;
				// an output of "123" with callback becomes "cb-123".
				if(cb) {
					out = "cb-" + out;
				}
				String out_except = fio.phoneOutputlist.get(j);
				
				if(!out_except.equals(out)) {
					Log.d("test", String.format("test bad in: %s; but out: %s, expect: %s", in, out, out_except));
				}
				assertEquals( out_except, out);
			}
			
			Log.d("test", "---- end test file: " + fio.filename + " --------");
		}
		
		Log.d("test", "---- end test  --------");
	}
	
	public void testPrefix2(){
		Context cx = app;
		Context c = app;
		// Sets the global default separator to a comma, the same character the expected-output
		// trimming below searches for.
		C.DEFAULT_SEPERATOR = ",";
		
		List<FilePrefixModel> list = FilePrefixHelper.getTestCases(cx);
		for (int i = 0; i < list.size(); i++) {
			FilePrefixModel fio = list.get(i);
			Log.d("test", "---- begin test file: " + fio.filename + " --------");
			
			Settings.putActivated(c, true);
			Settings.putEnabled(c, true);
			
			Settings.putIntlPrefix(c, CountryPrefix.getInternationalPrefix(fio.configuration.phone, c));
			Settings.putPhoneNumber(c, fio.configuration.phone);
			Settings.putAccessNumber(c, fio.configuration.accessNumber);
			// Any callMode other than "selectedCall" enables callback, usePrefix must be exactly
			// "true", and any prefixType other than "exclude" selects include mode.
			if(fio.configuration.callMode.equals("selectedCall"))  
				Settings.putCallbackEnabled(c, false);
			else
				Settings.putCallbackEnabled(c, true);
			if(fio.configuration.usePrefix.equals("true"))
				Settings.putIsUseForcePrefix(c, true);
			else
				Settings.putIsUseForcePrefix(c, false);  
			if(fio.configuration.prefixType.equals("exclude"))
				Settings.putIsUsePrefixInclude(c, false);
			else
				Settings.putIsUsePrefixInclude(c, true);

			for (int j = 0; j < fio.cases.size(); j++) {
				
				FilePrefixModel.Case_single cs = fio.cases.get(j);
				
				// Each case writes its prefix to both the include and the exclude setting, so
				// either mode sees the same prefix.
				Settings.putForcePrefixIn(c, cs.prefix);
				Settings.putForcePrefixOUT(c, cs.prefix);
				
				for (int k = 0; k < cs.subCases.size(); k++) {
					FilePrefixModel.Case_sub sub = cs.subCases.get(k);
					
					String in = sub.input;
					
					// Restored on every sub-case because the second pass below overwrites it.
					Settings.putAccessNumber(c,fio.configuration.accessNumber);
					String tran_in = CallHelper.translate(c, in);
					String out = CallHelper.jinggling_parse(c, in, tran_in);
					String out_except = sub.output;
					if(!out_except.equals(out)) {
						Log.d("test", String.format("test bad in: %s; but out: %s, expect: %s; prefix: %s", in, out, out_except, cs.prefix));
					}
					assertEquals( out_except, out);

					// repeat with a placeholder access number; the expected value drops everything up to the first ","
					Settings.putAccessNumber(c,"00000000");
					tran_in = CallHelper.translate(c, in);
					out = CallHelper.jinggling_parse(c, in, tran_in);
					out_except = sub.output;
					// indexOf gives -1 when there is no comma, which makes ind 0 and keeps the
					// whole text. For "123,456#", ind is 4, and the expectation becomes "456" once
					// the "#" is dropped.
					int ind = out_except.indexOf(",")+1;
					if(ind>0)
						out_except = out_except.substring(ind);
					//if there is postfix "#", then drop that one character.
					if(out_except.endsWith("#"))
						out_except = out_except.substring(0, out_except.length()-1);

					if(!out_except.equals(out)) {
						Log.d("test", String.format("test bad in: %s; but out: %s, expect: %s; prefix: %s", in, out, out_except, cs.prefix));
					}

					assertEquals( out_except, out);
				}
			}
			Log.d("test", "---- end test file: " + fio.filename + " --------");
		}
		Log.d("test", "---- end test  --------");
	
	}
	/**
	 * Logs each input/output pair from the case files, using the instrumentation's own context
	 * instead of the launched activity.
	 */
	private void testReadFile() {

		Log.d("test", "---- testReadFile ---------");
		Context c = getInstrumentation().getContext();
		
		List<FileInputOutput> list = FileHelper.getTestCases(c);
		for (int i = 0; i < list.size(); i++) {
			FileInputOutput fio = list.get(i);
			Log.d("test", "---- test file: " + fio.filename + " --------");
			
			for (int j = 0; j < fio.phoneInputlist.size(); j++) {
				Log.d("test", String.format("in: %s; out: %s", fio.phoneInputlist.get(j), fio.phoneOutputlist.get(j)));
			}
		}
	}
}
