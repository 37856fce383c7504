/*
 * Bottom bar of the call page that shows the call mode text, the number of stored aliases, the
 * user's phone number and, once known, the balance. updateBalance uses the value cached in
 * CacheHelper when there is one; otherwise it runs an UpdateBalance talk on a pool thread. The
 * runnable copies the status and message from ServerTalk's shared arrays into fields, and the
 * handler then reads those fields. setValueLable reveals the balance labels and caches fresh
 * server values for 30 seconds.
 */
package com.qualavan.Ezcall.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.CacheHelper;
import com.qualavan.Ezcall.helpers.CacheHelper.CacheType;
import com.qualavan.Ezcall.net.ServerTalk;
import com.qualavan.Ezcall.net.UpdateBalance;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("Instantiatable")
// 拨打电话页面 底部信息
public class CompBottomBar extends LinearLayout {

	private TextView tvlbPrefix;
	private TextView tvlb;
	private TextView tvAccounts;
	private TextView tvPhoneTxt;
	private TextView lbCallModeText;
	

	public CompBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_bottom_bar, this,
				true);
		lbCallModeText=(TextView)findViewById(R.id.lbCallModeText);
		boolean callBack=Settings.getCallbackEnabled(context);
		if(callBack){
			lbCallModeText.setText(context.getString(R.string.lb_call_route_all));
		}
		else{
			lbCallModeText.setText(context.getString(R.string.lb_call_route_select));
		}

		tvPhoneTxt = (TextView) findViewById(R.id.lbPhoneNumberTxt);
		tvlbPrefix = (TextView) findViewById(R.id.lbSign);
		tvlb = (TextView) findViewById(R.id.lbValue);
		tvAccounts = (TextView) findViewById(R.id.lbAccountUsersValue);
		tvAccounts.setText(Settings.getAliasListCount(context) + "");
		// The balance sign and value stay hidden until setValueLable receives a non-empty value.
		tvlbPrefix.setVisibility(View.GONE);
		tvlb.setVisibility(View.GONE);

		String phone = Settings.getPhoneNumber(getContext());
		tvPhoneTxt.setText(phone);
	}

	public void updateBalance() {
		String cacheKey = CacheType.Balance.toString();
		String value = CacheHelper.Instance().Get(cacheKey);
		if (value == null) {
			st = new UpdateBalance(getContext());
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.submit(runableUI);
		} else {
			setValueLable(value, false);
		}
	}

	/**
	 * Reads serverStatus and serverMsg, which runableUI wrote before sending the message. A non-OK
	 * status passes an empty string, which setValueLable ignores, so the labels stay as they were.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (serverStatus == ServerTalk.SERVER_OK) {
				setValueLable(serverMsg, true);
			} else {
				setValueLable("", true);
			}
		}
	};

	/**
	 * A null or empty value changes nothing and is never cached. With updateCache true, the value
	 * is stored under the Balance key with an expiry 30 seconds from now, so updateBalance can
	 * reuse it while CacheHelper still returns it.
	 */
	public void setValueLable(String value, boolean updateCache) {
		if (value == null || value.length() == 0) {
			return;
		}

		tvlbPrefix.setVisibility(View.VISIBLE);
		tvlb.setVisibility(View.VISIBLE);
		tvlb.setText(value);

		if (updateCache) {
			Date expire = new Date();
			expire.setSeconds(expire.getSeconds() + 30);
			CacheHelper.Instance().Add(CacheType.Balance.toString(), value,
					expire);
		}
	}

	ServerTalk st;
	int serverStatus;
	String serverMsg;
	/**
	 * If the talk throws, only a log entry is written and no message is sent, so the labels keep
	 * their previous state.
	 */
	Runnable runableUI = new Runnable() {
		@Override
		public void run() {
			try {
				st.run();
				serverStatus = ServerTalk.savedServerStatus[st.getThreadId()];
				serverMsg = ServerTalk.savedServerMessage[st.getThreadId()];
				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server msg=" + serverMsg);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
			}
		}
	};

}
