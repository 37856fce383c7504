package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Before
	public void install() throws Exception {
		TestPhone.install();
	}

	@Test
	public void freshInstallEndsOnTheFirstRunLanguageScreen() throws Exception {
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TestPhone.waitFor(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LanguageStartupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2.5.0", Settings.getVersion(home));
		assertFalse(Settings.getActivated(home));
		assertTrue(Settings.getAll(home).containsKey(Settings.ACTIVATED));
	}
}
