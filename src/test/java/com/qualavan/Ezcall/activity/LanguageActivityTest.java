/*
 * Tests of the two language screens. In the settings screen a choice switches the app locale,
 * stores the language index, ticks the item, uploads the choice and starts home in the new
 * language. The first-run screen instead finishes and restarts itself with the choice applied.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
	private ServiceServer server;

	@Before
	public void activatedPhone() throws Exception {
		server = ServiceServer.shared();
		TestPhone.activatedUsPhone();
	}

	@Test
	public void choiceSwitchesSavesUploadsAndGoesHome() throws Exception {
		final LanguageActivity a = Robolectric.setupActivity(LanguageActivity.class);
		// Choosing German gives locale "de" and stored index 1, ticks that item, and starts home
		// with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		a.findViewById(R.id.btnGermany).findViewById(R.id.lyItembtn).performClick();
		assertEquals("de", a.getResources().getConfiguration().locale.getLanguage());
		assertEquals(1, Settings.getLang(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnGermany).findViewById(R.id.chkInclude).getVisibility());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		// The upload is asynchronous; once the stored flag says it reached the server, the last
		// i18n/set request must carry "de_de".
		TestPhone.waitFor(() -> Settings.getLangUploadToServer(a));
		assertEquals("de_de", server.lastRequest("i18n/set").get("lang"));
		final HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		TestPhone.waitFor(() -> h.findViewById(R.id.btnMakeCall) != null);
		// The home screen built from that intent labels its call item in German.
		assertEquals("Anrufen", ((TextView) h.findViewById(R.id.btnMakeCall).findViewById(R.id.tvfgItem)).getText().toString());
	}

	@Test
	public void firstRunChoiceRestartsTheScreenWithItCheckedAndShown() {
		LanguageStartupActivity a = Robolectric.setupActivity(LanguageStartupActivity.class);
		// The first-run screen finishes and starts itself again. The new instance ticks only
		// Greek, runs in the "el" locale and labels the next button in Greek.
		a.findViewById(R.id.btnGreek).findViewById(R.id.lyItembtn).performClick();
		assertTrue(a.isFinishing());
		Intent again = shadowOf(a).getNextStartedActivity();
		LanguageStartupActivity b = Robolectric.buildActivity(LanguageStartupActivity.class, again).setup().get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.btnGreek).findViewById(R.id.chkInclude).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.btnEnglish).findViewById(R.id.chkInclude).getVisibility());
		assertEquals("el", b.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Επόμενο", ((TextView) b.findViewById(R.id.btnNext)).getText().toString());
	}
}
