/*
 * Shows one button per language and applies the one picked. The position in btnIds is the language
 * index: it is passed to LangHelper.switchLanguage, saved with Settings.putLang, and used on
 * creation to check the saved language's button, so the array's order must match the language
 * indexes. Picking a language updates the check marks, sends the choice to the server on a
 * background thread and returns to HomeActivity.
 */
package com.qualavan.Ezcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.net.UpdateLanguage;
import com.qualavan.Ezcall.widgets.CompMenuCfgItemBtnLang;

public class LanguageActivity extends BaseActivity {
	private int[] btnIds = { R.id.btnEnglish, R.id.btnGermany, R.id.btnChiineseSimple, R.id.btnFrench, R.id.btnSpanish, R.id.btnArabic, R.id.btnGreek };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_language);
	    
	    for(int i=0; i<btnIds.length; i++) {
	    	CompMenuCfgItemBtnLang btnSwtich = (CompMenuCfgItemBtnLang)findViewById(btnIds[i]);
	    	swithLang(btnSwtich, i);
	    }
	    
	    LangHelper.Instance().checkLanguage(this);
		int lang = Settings.getLang(this);
		// Settings.getLang must give an index within btnIds, 0 to 6, or this lookup throws.
		CompMenuCfgItemBtnLang btnLast = (CompMenuCfgItemBtnLang)findViewById(btnIds[lang]);
		btnLast.setChecked();
	}	

	private void swithLang(final CompMenuCfgItemBtnLang btnSwtich, final int i) {
		btnSwtich.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwithLang(i);
				setCurrentChecked(btnSwtich);
				NetUpdateLang();
	    	 	Intent intent = new Intent(LanguageActivity.this, HomeActivity.class);
	    	 	// CLEAR_TOP closes the activities above an existing HomeActivity in the task, this
	    	 	// one included.
	    	 	intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	 	startActivity(intent);
			}
		});
	}
	
	/**
	 * All marks are cleared first and then the chosen one is set, so exactly one button shows as
	 * checked.
	 */
	private void setCurrentChecked(CompMenuCfgItemBtnLang btnSelect) {
	    for(int i=0; i<btnIds.length; i++) {
	    	CompMenuCfgItemBtnLang btnSwtich = (CompMenuCfgItemBtnLang)findViewById(btnIds[i]);
	    	btnSwtich.setCheckGone();
	    }
	    btnSelect.setChecked();
	}

	private void SwithLang(int i) {
		LangHelper.Instance().switchLanguage(this, i);
		Settings.putLang(this, i);
	}
	
	private void NetUpdateLang() {
		// Only creating and starting the thread is guarded; anything thrown inside its run happens
		// on that other thread.
		try {
			Runnable r = new UpdateLanguage(this);
			new Thread(r).start();
		}catch(Exception e){
			Log.e("ezcall", e.toString());
		}
	}
	
}
