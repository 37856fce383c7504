/*
 * Tests of the settings screen on an activated US phone. Each item is clicked through its inner
 * lyItembtn, then checked by its new label, by Settings, by the notification or by the activity it
 * starts. resetServiceStatus runs before and after each test because toggling the service changes
 * state that other tests read.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity settings;

	@Before
	public void activatedPhone() throws Exception {
		TestPhone.resetServiceStatus();
		TestPhone.activatedUsPhone();
		settings = Robolectric.setupActivity(SettingsActivity.class);
	}

	@After
	public void restore() {
		TestPhone.resetServiceStatus();
	}

	/**
	 * Clicks an item and returns its label as it reads after the click, so toggles can be checked
	 * by their new text.
	 */
	private String click(int id) {
		settings.findViewById(id).findViewById(R.id.lyItembtn).performClick();
		return ((TextView) settings.findViewById(id).findViewById(R.id.tvfgItem)).getText().toString();
	}

	@Test
	public void enableDisableFlipsTheServiceItsLabelAndTheNotification() {
		assertEquals("Disable", ((TextView) settings.findViewById(R.id.btnEnableDisable).findViewById(R.id.tvfgItem)).getText());
		// The label names the next action: after disabling it reads "Enable" with the
		// user-disabled notification, and enabling again restores "Disable" and the
		// enjoy-your-calls notice.
		assertEquals("Enable", click(R.id.btnEnableDisable));
		assertFalse(Settings.getEnabled(settings));
		TestPhone.assertNotified(false, R.string.notify_service_disabled_by_user);
		assertEquals("Disable", click(R.id.btnEnableDisable));
		assertTrue(Settings.getEnabled(settings));
		TestPhone.assertNotified(true, R.string.notify_enjoy_your_calls);
	}

	private Intent next(Class<?> screen) {
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void itemsOpenTheirScreens() {
		click(R.id.btnReActivate);
		next(ActivateActivity.class);
		click(R.id.btnContact);
		next(SupportActivity.class);
		click(R.id.btnLanguage);
		next(LanguageActivity.class);
		click(R.id.btnCallRoute);
		next(CallRouteActivity.class);
		click(R.id.btnRateApp);
		// Rate app first starts a WebViewActivity, which in turn starts a market view intent for
		// this app's package.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class)).setup().get();
		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.qualavan.Ezcall", market.getDataString());
	}

	@Test
	public void testCallDialsTheTestNumber() {
		click(R.id.btnTestCall);
		Intent call = shadowOf(settings).getNextStartedActivity();
		// ACTION_CALL places the call to the fixed test number directly rather than opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15555550100", call.getDataString());
	}
}
