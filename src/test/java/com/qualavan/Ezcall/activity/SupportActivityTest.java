/*
 * Tests of the support form on an activated US phone. send() fills email and body, presses send
 * and returns the latest dialog. The tests check the validation alerts in order, the feedback
 * request the shared ServiceServer records, and what follows success or failure. Success stores
 * the email and returns home; a server error keeps the user on the form with the text intact.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TestPhone;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
	private ServiceServer server;
	private SupportActivity a;

	@Before
	public void activatedPhone() throws Exception {
		server = ServiceServer.shared();
		TestPhone.activatedUsPhone();
		a = Robolectric.setupActivity(SupportActivity.class);
	}

	/**
	 * The dialog is read right after the click, which suits validation alerts shown at once;
	 * server replies arrive later and are awaited separately.
	 */
	private AlertDialog send(String email, String body) {
		((EditText) a.findViewById(R.id.txtEmail)).setText(email);
		((EditText) a.findViewById(R.id.txtBody)).setText(body);
		a.findViewById(R.id.btnSend).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void assertAlert(int text, AlertDialog d) {
		assertEquals(a.getString(text), shadowOf(d).getMessage().toString());
	}

	@Test
	public void formChecksInTheirOrder() {
		// Checks run in order: empty email, malformed "user@", a body of only spaces counted as
		// empty, and " abc " rejected as too short.
		assertAlert(R.string.alert_email_cannot_empty, send("", ""));
		assertAlert(R.string.alert_email_illegal, send("user@", ""));
		assertAlert(R.string.alert_email_comments_cannot_empty, send("user@mail.example", "   "));
		assertAlert(R.string.alert_email_comments_too_short, send("user@mail.example", " abc "));
	}

	@Test
	public void validFormReachesTheServerAndReturnsHome() throws Exception {
		((Spinner) a.findViewById(R.id.spSubject)).setSelection(2);
		send("user@mail.example", "Calls drop after a minute.");
		TestPhone.waitFor(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
				.equals("Thank you. We will reply to user@mail.example."));
		Map<String, String> sent = server.lastRequest("account/feedback");
		assertEquals("payment & charge", sent.get("subject"));
		assertEquals("Calls drop after a minute.", sent.get("message"));
		assertEquals("user@mail.example", Settings.getEmail(a));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestPhone.waitFor(() -> true);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void failureKeepsTheForm() throws Exception {
		// An unknown client id makes the server answer error 2001; after dismissing, nothing is
		// started and the body text stays.
		Settings.putClientId(a, "unknown");
		send("user@mail.example", "Calls drop after a minute.");
		TestPhone.waitFor(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
				.startsWith("Your message could not be sent (error 2001)"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestPhone.waitFor(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Calls drop after a minute.", ((EditText) a.findViewById(R.id.txtBody)).getText().toString());
	}
}
