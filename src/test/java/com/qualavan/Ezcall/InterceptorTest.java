/*
 * Checks how the app handles outgoing calls. dial() sends ACTION_NEW_OUTGOING_CALL as an ordered
 * broadcast, with the number as the initial result data and a final receiver that records what
 * result data remains. International numbers are expected to be cancelled and redialled through
 * the access number with a toast naming the destination. National, toll-free and service-disabled
 * calls pass through unchanged, and callback mode asks ServiceServer to call back. Every test
 * starts on an activated US phone.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.TextView;

import com.qualavan.Ezcall.helpers.CountryCodeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;

/** Outgoing calls as the system delivers them: the ordered NEW_OUTGOING_CALL broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorTest {
	private static final String PHONE = "12125550123";
	private final Application app = TestPhone.app();
	private ServiceServer server;
	private String resultData;

	@Before
	public void activatedPhone() throws Exception {
		server = ServiceServer.shared();
		TestPhone.activatedUsPhone();
	}

	/**
	 * Dials the number; returns the number the call goes on with, or null when the app cancelled
	 * it (aborting the broadcast, so the dialer's final receiver, here the test's, has no number).
	 */
	private String dial(String number) throws Exception {
		// "unset" differs from any number and from null; the method returns null both when the
		// final receiver never ran and when it received null.
		resultData = "unset";
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				resultData = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// The wait ends on the first sign of handling: the final receiver ran, an activity was
		// started, or a toast appeared.
		TestPhone.waitFor(() -> !"unset".equals(resultData) || shadowOf(app).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null);
		return "unset".equals(resultData) ? null : resultData;
	}

	private static String toastText() {
		// The toast carries the app's own view, so its text is read from R.id.toast_text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void internationalCallGoesThroughTheAccessNumber() throws Exception {
		// A calls table is registered so the app's later rewrite of the call log can be observed.
		TableProvider callLog = TableProvider.register(CallLog.AUTHORITY,
				"calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, name TEXT, type INTEGER)");
		assertNull(dial("+442079460000"));
		Intent call = shadowOf(TestPhone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial string is the access number, two commas (dialer pauses), the destination's
		// digits without the plus, then #.
		assertEquals("12125550199,,442079460000#", call.getData().getSchemeSpecificPart());
		assertTrue(toastText(), toastText().startsWith("Jinggling to +442079460000. London standard time is "));

		// the dialer logs the call it placed; the app puts the dialled number in its place
		ContentValues placed = new ContentValues();
		placed.put(CallLog.Calls.NUMBER, "12125550199,,442079460000#");
		placed.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, placed);
		// The row is inserted with the dial string, so the newest row only shows +442079460000
		// once the app has rewritten it.
		TestPhone.waitFor(() -> {
			try (Cursor c = callLog.query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC")) {
				c.moveToFirst();
				return "+442079460000".equals(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
			}
		});
	}

	@Test
	public void destinationWithoutGmtOffsetIsStillCalledThroughTheAccessNumber() throws Exception {
		// France's entry in the shared CountryCodeHelper list is edited in place, so its offset is
		// restored in finally for later tests.
		CountryCodeHelper.CountryCode france = CountryCodeHelper.Instance(app).CountryCodeList
				.get(CountryPrefix.findCountryIndex("fr", app));
		String offset = france.Gmt_offset;
		france.Gmt_offset = null;
		try {
			assertNull(dial("+33142685300"));
		} finally {
			france.Gmt_offset = offset;
		}
		assertEquals("12125550199,,33142685300#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
		// With no offset, the toast stops after the destination and shows no local time.
		assertEquals("Jinggling to +33142685300. ", toastText());
	}

	@Test
	public void nationalTollFreeAndDisabledCallsGoThroughUntouched() throws Exception {
		// A national number and a toll-free one come back unchanged.
		assertEquals("2125550100", dial("2125550100"));
		assertEquals("18005550100", dial("18005550100"));
		Settings.putEnabled(app, false);
		assertEquals("+442079460000", dial("+442079460000"));
		// Once the service is disabled, even an international call passes untouched and starts no
		// activity.
		assertNull(shadowOf(TestPhone.app()).getNextStartedActivity());
	}

	@Test
	public void callbackModeAsksTheServerToCallBack() throws Exception {
		Settings.putCallbackEnabled(app, true);
		// The 011 international prefix is dropped; the server receives only the destination
		// digits.
		assertNull(dial("011442079460000"));
		TestPhone.waitFor(() -> toastText().startsWith("We are calling you back"));
		assertEquals("442079460000", server.lastRequest("account/callback").get("dialed_number"));
		assertNull(shadowOf(TestPhone.app()).getNextStartedActivity());
	}
}
