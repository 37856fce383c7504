/*
 * Checks that the first-run language screen shows seven language items with only English ticked,
 * and that its next button starts activation.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.widgets.CompMenuCfgItemBtnLang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageStartupActivityTest {
	/**
	 * Order matters: index 0 is the current language, the only item expected to show its tick.
	 */
	private static final int[] LANGS = { R.id.btnEnglish, R.id.btnGermany, R.id.btnChiineseSimple, R.id.btnFrench,
			R.id.btnSpanish, R.id.btnArabic, R.id.btnGreek };

	@Test
	public void showsSevenLanguagesWithTheCurrentOneCheckedAndNextOpensActivation() {
		LanguageStartupActivity activity = Robolectric.setupActivity(LanguageStartupActivity.class);
		for (int i = 0; i < LANGS.length; i++) {
			CompMenuCfgItemBtnLang btn = (CompMenuCfgItemBtnLang) activity.findViewById(LANGS[i]);
			// The tick is the chkInclude view inside each item.
			int visibility = btn.findViewById(R.id.chkInclude).getVisibility();
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, visibility);
		}
		activity.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
	}
}
