/*
 * Hosts one web page in a WebView, with its URL and back-key behaviour taken from the launching
 * Intent. onCreate reads the "url" and "is_to_main_page" extras. It then enables JavaScript, turns
 * off caching, installs the chrome and view clients, and exposes a JavaScriptInterface to pages as
 * "ezcall". Finally it either loads the URL or hands a market link to the system. webViewLoadUrl
 * and webViewGoBack post their work through mHandler, so callers on other threads reach the
 * WebView on the thread that created the activity.
 */
package com.qualavan.Ezcall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavan.Ezcall.JavaScriptInterface;
import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;

public class WebViewActivity extends BaseActivity {
	WebView webview;
	/**
	 * Created while the activity is constructed, so runnables posted here run on the activity's
	 * main thread.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Set to 1 only when the extra is exactly "1"; a missing extra or any other value leaves 0, so
	 * back steps through the WebView history instead.
	 */
	private int isBackToMainPage=0;
	
	@Override
	
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_view);
		
		// 从activity传过来的Intent
		Intent intent = getIntent();

		String url = intent.getStringExtra("url");
		// 用来判断返回的时候是否需要回到主页
		String is_to_main_page=intent.getStringExtra("is_to_main_page");
		
		
		// The null check comes first because getStringExtra returns null when the extra is absent.
		if(is_to_main_page!=null&&is_to_main_page.equals("1"))
		{
			isBackToMainPage=1;
		}
		
		Log.d("ezcall", "url is ="+url);
		Log.d("ezcall", "is_to_main_page is ="+isBackToMainPage);

	
		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		
		// Every load goes to the network instead of the WebView cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 

		webview.setWebViewClient(new EzcallWebViewClient());

		webview.setWebChromeClient(new EzcallWebChromeClient());
		
		// Page scripts reach JavaScriptInterface methods through window.ezcall; the interface is
		// given this activity.
		webview.addJavascriptInterface(new JavaScriptInterface(this), "ezcall");
		

		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		

		// market links are handed to the system instead of the webview
		if (Uri.parse(url).getScheme().equals("market")) {
			Intent intentMk = new Intent(Intent.ACTION_VIEW);
			intentMk.setData(Uri.parse(url));
			startActivity(intentMk);
		} 
		else 
		{
			webview.loadUrl(url);
		}

	

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("ezcall", "system go back");
			
			// With the flag set, back opens HomeActivity as a new task and returns false without
			// calling the superclass, skipping the WebView history check.
			if (isBackToMainPage==1)
			{
				Log.d("ezcall", "is_to_main_page is ="+isBackToMainPage);
				
				Intent intent = new Intent(this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return false;
			}
			
				// Back is consumed only while the WebView has history; otherwise it falls through
				// to the default handling.
				if (webview.canGoBack()) {
					Log.d("ezcall", "webview can go back");
					webview.goBack();
					return true;
				}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns page alert() and confirm() calls into native dialogs; returning true tells the WebView
	 * that this code resolves the JsResult.
	 */
	private class EzcallWebChromeClient extends WebChromeClient {
		@Override
	      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	        // While the activity is finishing no dialog is shown, but true is still returned.
	        if (!isFinishing()) {
	                new AlertDialog.Builder(view.getContext())
	                    .setTitle("Jinggling")  
	                    .setIcon(R.drawable.icon)
	                    .setMessage(message)
	                    .setCancelable(false)
	                    .setPositiveButton(android.R.string.ok,
	                            new DialogInterface.OnClickListener() {
	                              public void onClick(DialogInterface arg0, int arg1) {
	                                result.confirm();
	                              }
	                            }).create().show();                        
	        }
	          return true;
	      }

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
	        if (!isFinishing()) {
		      // The positive button carries the cancel label and calls cancel(); the negative
		      // button carries the OK label and calls confirm().
		      new AlertDialog.Builder(view.getContext()).setTitle(
				"Jinggling").setIcon(R.drawable.icon)
				.setMessage(message).setPositiveButton(
					android.R.string.cancel,
					new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          result.cancel();
                      }
                  })
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										result.confirm();
								}
							}).create().show();
            }
            return true;
		}
	}

	private class EzcallWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("ezcall","EzcallWebViewClient::shouldOverrideUrlLoading() url is "+url);

			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("market://")) {
				/* market */
				Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				try {
					startActivity(market_intent);
				} catch (Exception e) {
					Log.e("ezcall","EzcallWebViewClient failed to launch intent for market:// protocol, "+ e.toString());
				}
			} else {
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Lets JavaScriptInterface or a background thread request a load; the load happens later, on
	 * the handler's thread.
	 */
	public void webViewLoadUrl(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl(url);
			}
		});
	}
	public void webViewGoBack () {
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				// canGoBack is checked when the runnable runs, not when it is posted.
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
	}
	
}
