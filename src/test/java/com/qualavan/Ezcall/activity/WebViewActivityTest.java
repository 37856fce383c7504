/*
 * Checks WebViewActivity under Robolectric: the page it loads, its JavaScript bridge, where links
 * go, how page alerts and confirms become Android dialogs, and the Back key. open starts the
 * activity with the url and is_to_main_page extras. web returns the shadow of its WebView. result
 * and press, together with the answer field, record what a page dialog's JsResult was told.
 */
package com.qualavan.Ezcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.qualavan.Ezcall.C;
import com.qualavan.Ezcall.JavaScriptInterface;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.TestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * Passing null for toMainPage leaves that extra unset, so Back follows the WebView history.
	 */
	private WebViewActivity open(String url, String toMainPage) {
		Intent intent = new Intent(TestPhone.app(), WebViewActivity.class).putExtra("url", url)
				.putExtra("is_to_main_page", toMainPage);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(WebViewActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	@Test
	public void pageLoadsWithTheBridgeAndLinksGoWhereTheyBelong() {
		WebViewActivity a = open(C.URL_CHECK_RATE, null);
		WebView view = (WebView) a.findViewById(R.id.webview);
		// The page comes from the url extra, and the bridge is registered under the name "ezcall".
		assertEquals(C.URL_CHECK_RATE, web(a).getLastLoadedUrl());
		assertTrue(web(a).getJavascriptInterface("ezcall") instanceof JavaScriptInterface);

		// A tel: link is handled by the app (true) and becomes a dial intent for the same number.
		// A market: link opens a VIEW intent. An http link returns false, so the WebView loads it
		// itself.
		assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+442079460000"));
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+442079460000", dial.getDataString());
		assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/rates"));
	}

	/** A page's dialog answer: true once confirmed (Robolectric's JsResult records a cancel itself). */
	private final Boolean[] answer = new Boolean[1];

	private JsResult result() {
		// Each call makes a fresh JsResult whose callback copies a confirmed result into
		// answer[0].
		return new JsResult(r -> answer[0] = r.getResult());
	}

	private void press(int button) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestPhone.waitFor(() -> true);
	}

	@Test
	public void pageAlertAndConfirmShowAsDialogs() throws Exception {
		WebViewActivity a = open(C.URL_CHECK_RATE, null);
		WebView view = (WebView) a.findViewById(R.id.webview);
		// true means the activity shows the alert in its own dialog rather than the WebView's.
		assertTrue(web(a).getWebChromeClient().onJsAlert(view, C.URL_CHECK_RATE, "Rates updated", result()));
		assertEquals("Rates updated", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Boolean.TRUE, answer[0]);

		JsResult leave = result();
		// Reset so that the true left over from the alert cannot satisfy the checks below.
		answer[0] = null;
		web(a).getWebChromeClient().onJsConfirm(view, C.URL_CHECK_RATE, "Leave?", leave);
		// In this activity's confirm dialog the positive button cancels and the negative button
		// confirms.
		press(AlertDialog.BUTTON_POSITIVE); // Cancel
		assertTrue(shadowOf(leave).wasCancelled());
		// A cancel never reaches the callback, so answer stays null.
		assertEquals(null, answer[0]);
		web(a).getWebChromeClient().onJsConfirm(view, C.URL_CHECK_RATE, "Leave?", result());
		press(AlertDialog.BUTTON_NEGATIVE); // OK
		assertEquals(Boolean.TRUE, answer[0]);
	}

	@Test
	public void backGoesHomeOrBackInTheHistory() {
		WebViewActivity toMain = open(C.URL_CHECK_RATE, "1");
		// With is_to_main_page "1", Back is not consumed (false) and starts HomeActivity instead.
		assertFalse(toMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(HomeActivity.class.getName(), shadowOf(toMain).getNextStartedActivity().getComponent().getClassName());

		WebViewActivity page = open(C.URL_CHECK_RATE, null);
		// When the WebView can go back, Back is consumed and calls goBack exactly once.
		web(page).setCanGoBack(true);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web(page).getGoBackInvocations());
	}
}
