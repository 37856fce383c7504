/*
 * A base activity adding an options menu with a guide link, a bug report and an about box, plus a
 * progressDialog field that subclasses share. The bug report path shows a confirm dialog, then a
 * loading dialog, and builds a Support request carrying the cached log. It runs that request on a
 * pool thread, which stores the server result and posts to handler_bug. handler_bug closes the
 * loading dialog and shows the message on the UI thread.
 */
package com.qualavan.Ezcall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.helpers.DeviceHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.net.Support;
import com.qualavan.Ezcall.widgets.CompBugReport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends Activity {

	/**
	 * Shared with subclasses: each ShowLoading call replaces it, and CloseLoading is given
	 * whichever dialog is current.
	 */
	public ProgressDialog progressDialog;

	// for bugreport
	private ServerTalk stBugReport;
	private String serv_msg_bug;
	private int serv_status_bug;

	// for bugreport
	Handler handler_bug = new Handler() {
		public void handleMessage(Message msg) {
			UIHelper.Instance().CloseLoading(progressDialog);
			UIHelper.Instance()
					.showAlert(BaseActivity.this, null, serv_msg_bug);
		}
	};

	// for bugreport
	Runnable runableUI_bug = new Runnable() {
		public void run() {
			try {
				stBugReport.run();
				serv_status_bug = ServerTalk.savedServerStatus[stBugReport
						.getThreadId()];
				serv_msg_bug = ServerTalk.savedServerMessage[stBugReport
						.getThreadId()];

				Log.d("ezcall", "response server status="
						+ serv_status_bug);
				Log.d("ezcall", "response server msg=" + serv_msg_bug);

				handler_bug.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
				serv_msg_bug = e.toString();
				handler_bug.sendEmptyMessage(0);
			}
		}
	};

	// set Options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	// Menu implement
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("ezcall", "menu selected is " + item.getTitle());

		boolean flag = true;

		// Handled items return true; anything else is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.options_guide:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.ringlet.example/android/")));

			break;
		case R.id.options_bug_report:
			final CompBugReport compBugReport = new CompBugReport(this);
			// Runs only when the user confirms the bug report dialog.
			DialogInterface.OnClickListener onConfirmPos = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					progressDialog = UIHelper.Instance().ShowLoading(
							BaseActivity.this,
							getString(R.string.msg_connect_to_server));
					// The report carries the cached log; its report text is null.
					stBugReport = new Support(BaseActivity.this, // Context
							"user bug report", // subject
							null, // reportText
							Log.getLogCache());
					ExecutorService cachedThreadPool = Executors
							.newCachedThreadPool();
					cachedThreadPool.submit(runableUI_bug);
				}

			};

			UIHelper.Instance().showConfirm(BaseActivity.this, onConfirmPos,
					null, compBugReport);

			break;
		case R.id.options_about:

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Ringlet");
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.setMessage("Ringlet, v"
					+ DeviceHelper.getCurrentVersion(this) + "p\n\n"
					+ getResources().getString(R.string.copyright)
					+ "\u00a9 2011-2015, Ringlet PLC.\n\nhttp://www.ringlet.example");

			alertDialog.show();

			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}

		return flag;

	}

}
