/*
 * Read-only row for one saved alias that shows the name, the prefixed number and whether calls are
 * allowed, with edit and delete buttons. It works through its owning CompAliasItem: edit asks the
 * page's checkBeforeEdit and then switches the owner into edit mode. Delete asks for confirmation,
 * then runs an AliasOperTalk Delete on a pool thread. A Handler afterwards removes the alias from
 * Settings and the row from the page when the server reports SERVER_OK. setCompAliasItem has to
 * come before setAliasModel and before any button is used, since both rely on the owner.
 */
package com.qualavan.Ezcall.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.models.AliasModel;
import com.qualavan.Ezcall.net.AliasOperTalk;
import com.qualavan.Ezcall.net.ServerTalk;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 隐号页面 仔项目View
 处理显示和编辑、删除
 */
public class CompAliasViewItem extends LinearLayout {
	/**
	 * Owning row, used to enter edit mode, to delete this row and to reach the page's checks.
	 */
	private CompAliasItem compAliasItem;

	private TextView tvName;
	private TextView tvPhone;
	private CheckBox cbAllow;
	private Button btnEdit;
	private Button btnDel;
	private AliasOperTalk stAlias;
	

	private ProgressDialog progressDialog;
	private Context context;
	private AliasModel aliasModel;

	public CompAliasViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_alias_view_item,
				this, true);
		this.context = context;
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		cbAllow = (CheckBox) findViewById(R.id.cbAllow);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDel = (Button) findViewById(R.id.btnDel);
		this.bindEditBtn();
		this.bindDelBtn();
	}

	public AliasModel getAliasModel() {
		return this.aliasModel;
	}

	/**
	 * An alias with a null or empty voip_id makes the owning row delete itself and leaves the
	 * fields unset. Otherwise cbAllow is ticked when blocked equals N in any letter case, and the
	 * number is shown as prefix followed by phone_id.
	 */
	public void setAliasModel(AliasModel am) {
		this.aliasModel = am;
		if (aliasModel.voip_id == null || aliasModel.voip_id.length() == 0) {
			this.compAliasItem.del();
			return;
		}
		tvName.setText(am.name);
		cbAllow.setChecked(am.blocked.equalsIgnoreCase("N") ? true : false);// N表示不禁止
																			// 即允许
		tvPhone.setText(am.prefix + am.phone_id);
	}

	private void bindEditBtn() {
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(compAliasItem.compAliasPage.checkBeforeEdit()){
					returnToEditMode();
				}
			}
		});
	}

	/**
	 * Delete asks for confirmation first; only the positive choice runs del.
	 */
	private void bindDelBtn() {
		this.btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.Instance().showConfirm(context,
 new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						del();
					}
				}, null,
						context.getString(R.string.alert_alias_view_delete));
			}
		});
	}

	public void setCompAliasItem(CompAliasItem cai) {
		this.compAliasItem = cai;
	}

	private void returnToEditMode() {
		this.compAliasItem.setEditMode(true, aliasModel);
	}

	/**
	 * A new talk is made for each delete, so the handler reads this request's status from that
	 * talk's thread id slot.
	 */
	private void del() {
		stAlias = new AliasOperTalk(context, AliasOperTalk.Delete, aliasModel);
		progressDialog = UIHelper.Instance().ShowLoading(context,
				context.getString(R.string.msg_connect_to_server));
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.submit(saveRunableUI);
	}

	/**
	 * Closes the loading dialog and toasts the server message in every case. Local data and the
	 * row are removed only on SERVER_OK, so a failed delete leaves both in place.
	 */
	Handler aliasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				UIHelper.Instance().CloseLoading(progressDialog);
				int serverStatus = ServerTalk.savedServerStatus[stAlias.getThreadId()];
				String serverMsg = ServerTalk.savedServerMessage[stAlias.getThreadId()];
				String serverCode = stAlias.serverCode;
				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server code=" + serverCode);
				Log.d("ezcall", "response server msg=" + serverMsg);
				toastShow(serverMsg);

				if (serverStatus == ServerTalk.SERVER_OK) {
					delData();
					compAliasItem.del();
				}

			} catch (Exception ex) {
				Log.e("ezcall", ex.toString());
			}
		}
	};

	/**
	 * Posts the handler message whether or not run throws, so the loading dialog is always closed.
	 */
	Runnable saveRunableUI = new Runnable() {
		@Override
		public void run() {
			try {
				stAlias.run();
				aliasHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("ezcall", e.getMessage());
				aliasHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Removes the first stored alias whose voip_id equals this row's and writes the list back. For
	 * example, stored ids A, B, C with this row holding B leaves A, C. With no match the list is
	 * rewritten unchanged, and a null stored list writes nothing.
	 */
	private void delData() {
		List<AliasModel> list = Settings.getAliasList(context);
		if (list != null) {
			int pos = -1;
			for (int i = 0; i < list.size(); i++) {
				AliasModel am = list.get(i);
				if (am.voip_id.equals(this.aliasModel.voip_id)) {// 因为已经删除
					pos = i;
					break;
				}
			}
			if (pos != -1) {
				list.remove(pos);
			}
			Settings.putAliasList(context, list);

		}
	}

	private void toastShow(String str) {
		UIHelper.Instance().toastShowSimple(context, str);
	}
	
}
