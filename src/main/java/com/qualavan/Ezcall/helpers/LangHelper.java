/*
 * Keeps the UI language in step with a stored index shared by localValues and locals, where entry
 * i of one matches entry i of the other. checkLanguage resolves the stored index, or the device
 * default when none is stored, and applies it through switchLanguage, which also saves it.
 * getLangValue maps the same index to its code string.
 */
package com.qualavan.Ezcall.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.net.UpdateLanguage;

import java.util.Locale;

public class LangHelper {
	private static LangHelper instance = null;
	
	private String[] localValues = new String[]{"en_us","de_de","zh_cn","fr_fr","es_es","ar_ar","el_gr"};
	
	private Locale[] locals = new Locale[] {
			Locale.ENGLISH,
			Locale.GERMANY,
			Locale.CHINA,
			Locale.FRENCH,
			new Locale("es","ES"),
			new Locale("ar", "AR"),
			new Locale("el", "GR")
	};
	
	private LangHelper() {}

	public static LangHelper Instance() {
		if (instance == null) {
			instance = new LangHelper();
		}
		return instance;
	}
	
	/**
	 * i must be from 0 to 6. Views that are already inflated keep their text until the activity is
	 * recreated, which restartActivity does by relaunching the activity's own intent.
	 */
	public void switchLanguage(Activity activity,int i) {
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		
		config.locale = locals[i];
		resources.updateConfiguration(config, dm);
		
		Settings.putLang(activity, i);
	}
	
	public void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.startActivity(intent);
        activity.finish();
    }

    public void checkLanguage(Activity activity) {
        int lang = Settings.getLang(activity);
        // -1 means no language has been saved yet.
        if(lang==-1)
        	lang = getCurrentLang();
        Log.d("ezcall", "lang is = " + lang);
        LangHelper.Instance().switchLanguage(activity, lang);
    }

    public String getLangValue(Context context) {
		int lang = Settings.getLang(context);
		if(lang==-1)
			lang = getCurrentLang();
		return localValues[lang];
	}
    
    /**
     * Starts the upload on a new thread only while the uploaded flag in Settings is false.
     */
    public void uploadLangToServer(Context context) {
    	boolean hasUpload = Settings.getLangUploadToServer(context);
		if(!hasUpload) {
			try {
				new Thread(new UpdateLanguage(context)).start();
			} catch(Exception e) {
				Log.e("ezcall", e.toString());
			}
		}
    }

    /**
     * Compares the default locale text case-insensitively, so "de_DE" gives 1. A locale that is
     * not listed, such as "en_GB", falls back to 0, which is English.
     */
    private int getCurrentLang() {
    	String langStr = Locale.getDefault().toString();
    	for(int i=0;i<localValues.length;i++) {
    		if(localValues[i].equalsIgnoreCase(langStr))
    			return i;
    	}
    	
    	return 0;
    }
}
