/*
 * Shows a first-run language picker whose seven buttons each stand for one language index, the
 * same number passed to LangHelper and stored through Settings. Tapping a language applies it,
 * saves it, marks that button, then finishes and starts a fresh instance of this activity. On
 * create, the saved index chooses which button shows as checked, and Next moves on to
 * ActivateActivity.
 */
package com.qualavan.Ezcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.ActivityStackHelper;
import com.qualavan.Ezcall.helpers.LangHelper;
import com.qualavan.Ezcall.widgets.CompMenuCfgItemBtnLang;

public class LanguageStartupActivity extends BaseActivity {
	/**
	 * Order matters: a button's position here is the language index that Settings.putLang saves
	 * and Settings.getLang returns, so reordering changes what a saved index means, and a saved
	 * index of 7 or more would fail at btnIds[lang].
	 */
	private int[] btnIds=new int[]{R.id.btnEnglish,R.id.btnGermany,R.id.btnChiineseSimple,R.id.btnFrench,R.id.btnSpanish,R.id.btnArabic,R.id.btnGreek};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_language_start_up);
		
		for(int i=0;i<btnIds.length;i++){
			CompMenuCfgItemBtnLang btnSwtich=(CompMenuCfgItemBtnLang)this.findViewById(btnIds[i]);
			swithLang(btnSwtich, i);
		}
		
		LangHelper.Instance().checkLanguage(this);
		
		int lang=Settings.getLang(this);
		
		// The saved index picks the button to mark; for example, a stored 2 marks
		// btnChiineseSimple.
		CompMenuCfgItemBtnLang btnLast=(CompMenuCfgItemBtnLang)this.findViewById(btnIds[lang]);
		btnLast.setChecked();
		
		View btn = (View) findViewById(R.id.btnNext);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LanguageStartupActivity.this,ActivateActivity.class);
				LanguageStartupActivity.this.startActivity(intent);
			}
		});
		
		ActivityStackHelper.add(this);
	}
	
	private void swithLang(final CompMenuCfgItemBtnLang btnSwtich,final int i){
		btnSwtich.bind(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwithLang(i);
				setCurrentChecked(btnSwtich);
				
				// Finishing and restarting makes onCreate run again, which rebuilds the layout and
				// marks the button from the index just saved.
				finish();
				Intent intent = new Intent(LanguageStartupActivity.this,LanguageStartupActivity.class);
				LanguageStartupActivity.this.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Clears the check on every language button first, so only the chosen one stays marked.
	 */
	private void setCurrentChecked(CompMenuCfgItemBtnLang btnSelect)
	{
		for(int i=0;i<btnIds.length;i++){
			CompMenuCfgItemBtnLang btnSwtichChecked=(CompMenuCfgItemBtnLang)this.findViewById(btnIds[i]);
			btnSwtichChecked.setCheckGone();
		}
		
		btnSelect.setChecked();
	}
	
	private void SwithLang(int i){
		// Applies the language before storing its index, and the next onCreate reads that index
		// back.
		LangHelper.Instance().switchLanguage(this,i);
		Settings.putLang(this,i);
	}
	
}
