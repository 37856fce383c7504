/*
 * Sends a callback request for a phone number on a background thread and shows the server's reply
 * as a toast. startCallback builds a CallBackPost and submits runableUI to a new cached pool.
 * runableUI runs the post, reads status and message from ServerTalk's static arrays at the post's
 * thread id, then signals handler. The handler then calls showErrorMsg on the thread that created
 * this object.
 */
package com.qualavan.Ezcall.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.net.CallBackPost;
import com.qualavan.Ezcall.net.ServerTalk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallBackHelper {

	ServerTalk cbPost;
	int serverStatus;
	String serverMsg;
	Context context;
	
	/**
	 * Bound to the looper of the thread that constructed this helper, so showErrorMsg and its
	 * toast run there rather than on the pool thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showErrorMsg();
		};
	};
	
	Runnable runableUI = new Runnable() {
		// 触发操作，需要在UI显示信息
		@Override
		public void run() {
			try {
				cbPost.run();
				// Results come from static arrays shared across posts and are picked out by this
				// post's thread id.
				serverStatus = ServerTalk.savedServerStatus[cbPost.getThreadId()];
				serverMsg = ServerTalk.savedServerMessage[cbPost.getThreadId()];
				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server msg=" + serverMsg);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				// On an exception no message is sent, so no toast appears.
				Log.e("ezcall", e.getMessage());
			}
		}
	};
	
	public void startCallback(Context context, String translated_phone) {
		this.context = context;
		UIHelper.Instance().toastShow(context, String.format(
				context.getString(R.string.alert_connecting_tips),
				translated_phone));
		
		UIHelper.Instance().toastShow(context, String.format(context.getString(R.string.alert_connecting_tips), translated_phone));
		cbPost = new CallBackPost(context, translated_phone);
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.submit(runableUI);
	}

	private void showErrorMsg() {
		int tid = cbPost.myThreadId;
		// A thread id outside the arrays shows nothing.
		if (ServerTalk.savedServerStatus.length > tid) {
			String msg = ServerTalk.savedServerMessage[tid];
			UIHelper.Instance().toastShow(context, msg);
		}
	}
	

}
