/*
 * Robolectric tests for the activation screen. Each test starts from TestPhone.install(), may set
 * a SIM, starts ActivateActivity and reads views inside its phone-input component. They check that
 * a SIM number is split into dialling prefix, national number and upper-case country code. They
 * also check that opening the referrer section hides the promotion field, and that timer threads
 * started on resume end when the screen is destroyed.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
	/**
	 * Runs before every test, so each SIM set below sits on top of the same installed state.
	 */
	@Before
	public void install() throws Exception {
		TestPhone.install();
	}

	/**
	 * Searches only inside the compPhoneInput component, so the text comes from the main phone
	 * input; the cast assumes the found view is a TextView.
	 */
	private static String text(ActivateActivity a, int id) {
		return ((TextView) a.findViewById(R.id.compPhoneInput).findViewById(id)).getText().toString();
	}

	@Test
	public void numberIsPrefilledFromTheSim() {
		// Example: "+44 7700 900123" with country "gb" must come out as prefix 44, national number
		// 7700900123 with the spaces gone, and code GB.
		TestPhone.sim("gb", "+44 7700 900123", "234150000000001", "23415");
		ActivateActivity a = Robolectric.setupActivity(ActivateActivity.class);
		assertEquals("44", text(a, R.id.txtPrefix));
		assertEquals("7700900123", text(a, R.id.txtNumber));
		assertEquals("GB", text(a, R.id.txtCode));
	}

	@Test
	public void promotionAndReferrerSectionsOpenOneAtATime() {
		ActivateActivity a = Robolectric.setupActivity(ActivateActivity.class);
		// Both sections start hidden. Clicking the referrer button after the promotion one must
		// show the referrer input and hide the promotion field, and a second click on the referrer
		// button closes it again.
		assertEquals(View.GONE, a.findViewById(R.id.txtProCode).getVisibility());
		a.findViewById(R.id.btnChkProCode).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtProCode).getVisibility());
		a.findViewById(R.id.btnReffCode).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.compPhoneReffInput).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.txtProCode).getVisibility());
		a.findViewById(R.id.btnReffCode).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.compPhoneReffInput).getVisibility());
	}

	/**
	 * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
	 * its thread, so timers can be seen without reaching into the activity.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void countdownTimersAreReplacedOnResumeAndEndWithTheScreen() throws Exception {
		// A baseline taken before the screen exists keeps timer threads left by earlier tests in
		// the same JVM from being counted.
		final long before = timerThreads();
		ActivityController<ActivateActivity> screen = Robolectric.buildActivity(ActivateActivity.class).setup();
		// After two pause/resume cycles the count must settle at no more than two above the
		// baseline, so timers from earlier resumes do not pile up next to new ones.
		screen.pause().resume().pause().resume();
		TestPhone.waitFor(() -> timerThreads() <= before + 2);
		// Destroying the screen must bring the count back to the baseline; waitFor is used because
		// the threads may still be ending when the calls return.
		screen.pause().stop().destroy();
		TestPhone.waitFor(() -> timerThreads() <= before);
	}

	@Test
	public void tenDigitPlusOneNumberGetsItsPrefix() {
		// A ten-digit number with no country code, "(416) 555-0100", must get prefix 1, lose its
		// punctuation to 4165550100 and show code CA.
		TestPhone.sim("ca", "(416) 555-0100", "302720000000001", "302720");
		ActivateActivity a = Robolectric.setupActivity(ActivateActivity.class);
		assertEquals("1", text(a, R.id.txtPrefix));
		assertEquals("4165550100", text(a, R.id.txtNumber));
		assertEquals("CA", text(a, R.id.txtCode));
	}
}
