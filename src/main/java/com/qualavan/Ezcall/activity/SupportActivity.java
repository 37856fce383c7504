/*
 * Collects a support message (email, a subject from a spinner and a body), checks it on the UI
 * thread, then sends it as a Support request on a background thread. The worker reads the outcome
 * from ServerTalk's static arrays by the request's thread id into serverStatus and serverMsg. It
 * then posts an empty message to handler, whose callback closes the loading dialog and shows the
 * server message. Dismissing that alert returns to HomeActivity with CLEAR_TOP only when the
 * status is SERVER_OK.
 */
package com.qualavan.Ezcall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.EmailHelper;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.net.Support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SupportActivity extends BaseActivity {
	ServerTalk st;
	/**
	 * The spinner's selected position indexes this array directly, so its order and length must
	 * match the spinner's entries.
	 */
	String[] subjectList = { "voice call quality", "service activation", "payment & charge", "software & device", "general feedback" };
	int serverStatus;
	String serverMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_support);

		final EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
		final EditText txtBody = (EditText) findViewById(R.id.txtBody);
		final Spinner spSubject = (Spinner) findViewById(R.id.spSubject);
		// Prefills the email field with the stored address so it need not be typed again.
		String tmpEmail = Settings.getEmail(this);
		txtEmail.setText(tmpEmail);

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int select_pos = spSubject.getSelectedItemPosition();
				Log.d("ezcall", "pos:" + select_pos);

				String userEmail = txtEmail.getText().toString();
				// Checks run in order and stop at the first failure: empty email, invalid email,
				// empty body after trimming, then a body of three characters or fewer. For
				// example, "hi" is too short, while "ok!!" (4 characters) passes.
				if (userEmail.length() == 0)
					alert(R.string.alert_email_cannot_empty);
				else {
					if (!EmailHelper.Instance().emailIsValid(userEmail))
						alert(R.string.alert_email_illegal);
					else {
						String content = txtBody.getText().toString();

						content = content.trim();

						if (content.length() == 0)
							alert(R.string.alert_email_comments_cannot_empty);
						else {
							if (content.length() <= 3)
								alert(R.string.alert_email_comments_too_short);
							else {
								String subject = subjectList[select_pos];
								sendFeedback(subject, userEmail, content);
							}
						}
					}
				}
			}
		});
	}

	private void alert(int resid) {
		UIHelper.Instance().showAlert(this, null, this.getString(resid));
	}

	private void sendFeedback(String subject, String email, String content) {
		progressDialog = UIHelper.Instance().ShowLoading(this, this.getString(R.string.msg_feedback_loading));

		// Kept in a field because runableUI takes no arguments and reads the request from there.
		st = new Support(this, subject, email, content);

		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		// The request runs off the main thread, so this click returns at once while the loading
		// dialog stays up until handler fires.
		cachedThreadPool.submit(runableUI);
	}

	private void finishFeedback() {
		UIHelper.Instance().CloseLoading(progressDialog);

		DialogInterface.OnClickListener onAlert = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only a successful send leaves the page; after an error the form stays filled so
				// the user can try again.
				if (serverStatus == ServerTalk.SERVER_OK) {
					Intent intent = new Intent(SupportActivity.this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SupportActivity.this.startActivity(intent);
				}
			}
		};

		UIHelper.Instance().showAlert(this, onAlert, serverMsg);
	}

	// /////////////////////////////////////////////////////////////
	//
	// thread to update
	//
	// /////////////////////////////////////////////////////////////
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no Looper argument binds to the thread that creates it. For a
			// field initialised with the activity that is the main thread, so finishFeedback's
			// dialog work happens there.
			finishFeedback();
		}
	};

	Runnable runableUI = new Runnable() {
		@Override
		public void run() {
			try {
				st.run();

				int threadId = st.getThreadId();
				// The outcome is not returned by run; it is looked up in ServerTalk's static
				// arrays at the slot for this request's thread id.
				serverStatus = ServerTalk.savedServerStatus[threadId];
				serverMsg = ServerTalk.savedServerMessage[threadId];

				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server msg=" + serverMsg);

				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
				// On any exception the status is forced to SERVER_ERROR and the message to the
				// exception text. finishFeedback still closes the loading dialog and shows that
				// text, and the alert will not navigate home.
				serverStatus = ServerTalk.SERVER_ERROR;
				serverMsg = e.toString();
				handler.sendEmptyMessage(0);
			}
		}
	};
}
