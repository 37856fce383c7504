/*
 * Shows the saved alias list as one CompAliasItem row per stored AliasModel, and lets the user add
 * a blank row, add one from a picked contact, or resync the list from the server. The constructor
 * inflates the layout, binds the three buttons and fills the container from Settings. Sync runs an
 * AliasGetListTalk on a pool thread; a Handler then stores the talk's list into Settings and
 * rebuilds the rows from it. Contact picking starts on the hosting CallRouteActivity, and the
 * result reaches this class only if that activity passes its onActivityResult call on.
 * checkBeforeAdd and checkBeforeEdit keep at most one row in edit mode and at most five rows.
 */
package com.qualavan.Ezcall.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.Log;
import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.activity.CallRouteActivity;
import com.qualavan.Ezcall.helpers.UIHelper;
import com.qualavan.Ezcall.models.AliasModel;
import com.qualavan.Ezcall.models.ContactPeople;
import com.qualavan.Ezcall.net.AliasGetListTalk;
import com.qualavan.Ezcall.net.ServerTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 隐号号码页面控制
 */
public class CompAliasPage extends LinearLayout {
	/**
	 * The context is cast to CallRouteActivity, so this view can only be inflated inside that
	 * activity; its progressDialog field holds the sync loading dialog.
	 */
	private CallRouteActivity pActivity;
	LinearLayout lyContainer;
	Button btnAdd;
	Button btnAddFromContact;
	Button btnSync;
	TextView lbAccValue;

	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the contact pick.
	 */
	private final static int PICK_CONTACT = 1;
	String serverMsg;
	int serverStatus;
	/**
	 * Replaced by each sync; storeData reads the list this talk filled, so storeData only makes
	 * sense after a talk has run.
	 */
	private AliasGetListTalk stAlias;

	public CompAliasPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_alias_account_page,
				this, true);
		pActivity = (CallRouteActivity) context;
		lyContainer = (LinearLayout) findViewById(R.id.lyContainer);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAddFromContact = (Button) findViewById(R.id.btnAddFromContact);
		btnSync = (Button) findViewById(R.id.btnSync);
		lbAccValue = (TextView) findViewById(R.id.tvAccValue);
		
		// The access-number row is hidden when the stored number equals the fixed string compared
		// below, and is otherwise shown with that number.
		String accNo=Settings.getAccessNumber(pActivity);
		if("00000000".equals(accNo)){
			this.findViewById(R.id.lyAccValue).setVisibility(View.GONE);
		}
		else{
			this.findViewById(R.id.lyAccValue).setVisibility(View.VISIBLE);
			lbAccValue.setText(Settings.getAccessNumber(pActivity));
		}
		
		
		bindEvent();
		loadList();
	}

	/**
	 * Copies the list held by the last AliasGetListTalk into Settings, which loadList then reads
	 * back.
	 */
	public void storeData() {
		List<AliasModel> aliasItem = stAlias._amList.aliasItemList;
		Settings.putAliasList(pActivity, aliasItem);
	}

	/**
	 * Rebuilds every row from Settings. The container is cleared first, so a reload after sync
	 * does not append duplicates, and a null stored list leaves it empty.
	 */
	private void loadList() {
		try {
			lyContainer.removeAllViews();
			List<AliasModel> resList = Settings.getAliasList(pActivity);
			if (resList != null) {
				for (int i = 0; i < resList.size(); i++) {
					CompAliasItem cai = new CompAliasItem(pActivity, null);
					cai.setParentContainer(lyContainer, this);
					cai.setAliasModel(resList.get(i));
					lyContainer.addView(cai);
				}

			}
		} catch (Exception ex) {
			// A failure while building rows is only logged, leaving whatever rows were already
			// added.
			Log.d("ezcall", ex.getMessage());
		}
	}

	private void bindEvent() {
		this.btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addItem(null);
			}
		});

		this.btnAddFromContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBeforeAdd()) {
					pickFromContact();
				}
			}
		});

		// Sync is refused while any row is being edited, because loadList clears all rows and
		// would drop that row's unsaved input.
		this.btnSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBeforeEdit()) {
					getListFromServer();
				}
			}
		});
	}

	/**
	 * Appends one row in edit mode for am, or for a new empty AliasModel when am is null. The Add
	 * button, the single-number contact pick and the phone chooser dialog all call it, and nothing
	 * is added when checkBeforeAdd refuses.
	 */
	public void addItem(AliasModel am) {
		if (checkBeforeAdd()) {
			if (am == null) {
				am = new AliasModel();
			}

			CompAliasItem cai = new CompAliasItem(pActivity, null);
			cai.setParentContainer(lyContainer, this);
			cai.setAliasModel(am);
			cai.setEditMode(true);
			lyContainer.addView(cai);
		}
	}

	/**
	 * Allows a new row only when fewer than five rows exist and none is in edit mode, and toasts
	 * the reason otherwise. For example, 5 rows shows the limit message, and 3 rows with the
	 * second one editing shows the save-first message. Every child is cast to CompAliasItem, so
	 * the container must hold only those.
	 */
	private boolean checkBeforeAdd() {
		boolean result = false;
		int limit = lyContainer.getChildCount();
		Log.d("ezcall", "the limit is =" + limit);
		if (limit < 5) {
			for (int i = 0; i < limit; i++) {
				CompAliasItem cai = (CompAliasItem) lyContainer.getChildAt(i);
				if (cai.getEditMode()) {
					toastShow(R.string.alert_alias_add_should_save_before_new_one);
					return result;
				}
			}
			result = true;
		} else {
			toastShow(R.string.msg_alias_limit);
		}
		return result;
	}

	/**
	 * Same edit-mode scan as checkBeforeAdd but without the count limit; row views call it before
	 * entering edit mode.
	 */
	public boolean checkBeforeEdit() {
		boolean result = false;
		int limit = lyContainer.getChildCount();
		for (int i = 0; i < limit; i++) {
			CompAliasItem cai = (CompAliasItem) lyContainer.getChildAt(i);
			if (cai.getEditMode()) {
				toastShow(R.string.alert_alias_add_should_save_before_new_one);
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Shows the loading dialog on the activity, creates a fresh talk and runs getListRunableUI off
	 * the UI thread; the handler closes the dialog when the talk returns.
	 */
	private void getListFromServer() {
		pActivity.progressDialog = UIHelper.Instance().ShowLoading(pActivity,
				pActivity.getString(R.string.msg_connect_to_server));
		stAlias = new AliasGetListTalk(pActivity);
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.submit(getListRunableUI);
	}

	/**
	 * Runs on the looper of the thread that created this view. It reads the status and message the
	 * talk saved in ServerTalk's shared arrays at its thread id, and stores and reloads the list
	 * only on SERVER_OK. The server message is toasted whatever the status is.
	 */
	Handler getListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				UIHelper.Instance().CloseLoading(pActivity.progressDialog);
				int serverStatus = ServerTalk.savedServerStatus[stAlias
						.getThreadId()];
				String serverMsg = ServerTalk.savedServerMessage[stAlias
						.getThreadId()];
				String serverCode = stAlias.serverCode;
				Log.d("ezcall", "response server status=" + serverStatus);
				Log.d("ezcall", "response server code=" + serverCode);
				Log.d("ezcall", "response server msg=" + serverMsg);

				if (serverStatus == ServerTalk.SERVER_OK) {
					storeData();
					loadList();
				}

				toastShow(serverMsg);

			} catch (Exception ex) {
				Log.e("ezcall", ex.toString());
			}
		}
	};

	/**
	 * Runs the talk synchronously on the pool thread and then posts exactly one message, whether
	 * or not run throws.
	 */
	Runnable getListRunableUI = new Runnable() {
		@Override
		public void run() {
			try {
				stAlias.run();
				getListHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				// the handler still closes the loading dialog; the talk's slot is not OK
				Log.e("ezcall", e.getMessage());
				getListHandler.sendEmptyMessage(0);
			}
		}
	};

	private void toastShow(int resId) {
		UIHelper.Instance().toastShowSimple(pActivity, pActivity.getString(resId));
	}

	private void toastShow(String str) {
		UIHelper.Instance().toastShowSimple(pActivity, str);
	}

	/**
	 * Opens the system contact picker; the chosen contact comes back through onActivityResult with
	 * PICK_CONTACT.
	 */
	private void pickFromContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		pActivity.startActivityForResult(intent, PICK_CONTACT);
	}

	/**
	 * Acts only on a successful PICK_CONTACT result. No numbers shows an alert, one number adds a
	 * row directly, and several open a dialog built by CompContactPhoneItemList, which calls
	 * addItem when one is tapped.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// 从联系人选取返回
		if (reqCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
			ContactPeople people = getContactPeople(data);
			if (people.phoneList == null || people.phoneList.size() == 0) {
				UIHelper.Instance().showAlert(pActivity, null,
						pActivity.getString(R.string.alert_no_phone_detect));
			} else {
				if (people.phoneList.size() == 1) {
					AliasModel am = new AliasModel();
					am.name = people.name;
					am.phone_id = people
							.parsePhoneNumber(people.phoneList.get(0),pActivity);
					addItem(am);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							pActivity);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(people.name);

					CompContactPhoneItemList ccpiListUI = new CompContactPhoneItemList(
							pActivity, null);
					ccpiListUI.setContactPeople(people);
					builder.setView(ccpiListUI);
					// The list gets the dialog and this page after show; it needs them only when a
					// phone entry is tapped.
					AlertDialog dialog = builder.show();
					ccpiListUI.setAlertDialog(dialog);
					ccpiListUI.setAliasAccountActivity(this);
				}
			}
		}
	}

	/**
	 * Reads the picked contact's id, display name and has-phone flag from the returned URI, then
	 * queries the phone table by that id and collects each number with its label. Both lists are
	 * created up front, so callers get empty rather than null lists when the contact has no phone
	 * or any step throws; exceptions are only logged.
	 */
	private ContactPeople getContactPeople(Intent data) {
		ContactPeople people = new ContactPeople();
		people.phoneList = new ArrayList<String>();
		people.labelList = new ArrayList<String>();
		try {
			Uri contactData = data.getData();
			Cursor cursor = pActivity.managedQuery(contactData, null, null,
					null, null);

			if (cursor.moveToFirst()) {
				int i_id = cursor
						.getColumnIndex(ContactsContract.Contacts._ID);
				String stringId = cursor.getString(i_id);

				int pos_name = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String name = cursor.getString(pos_name);
				people.name = name;
				Log.d("ezcall", "Add Alias from contact -- name=" + name);
				int pos_has = cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
				int hasPhone = cursor.getInt(pos_has);

				Log.d("ezcall", "Add Alias from contact -- has phone=" + hasPhone);

				// Only a has-phone value of 1 triggers the phone query; any other value returns
				// the name with empty lists.
				if (1 == hasPhone) {
					Cursor phones = pActivity
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { stringId }, null);
					while (phones.moveToNext()) {
						setPhoneAndLable(phones, people);
					}
					phones.close();
				} else {
					return people;
				}
			}
		} catch (Exception ex) {
			Log.d("ezcall", "Pick peple from contact error=" + ex.toString());
		}
		return people;
	}

	/**
	 * Appends one phone row's number and label at matching positions, so index i of phoneList and
	 * labelList describe the same number. Custom types use the stored label, and other types use
	 * the platform's type label.
	 */
	private void setPhoneAndLable(Cursor phones, ContactPeople people) {
		int i_phone = phones.getColumnIndex(Phone.NUMBER);
		int typeId = phones.getColumnIndex(Phone.TYPE);
		int labelId = phones.getColumnIndex(Phone.LABEL);

		String phoneNumber = phones.getString(i_phone);
		String phoneName;
		int typeCode = phones.getInt(typeId);

		if (typeCode == Phone.TYPE_CUSTOM) {
			phoneName = phones.getString(labelId);
		} else {
			phoneName = Phone.getTypeLabel(this.getResources(), typeCode, "")
					.toString();
		}

		phoneNumber = parsePhoneNumber(phoneNumber);
		// Null or empty numbers are dropped, so neither list gains an entry for them.
		if (phoneNumber != null && phoneNumber.length() > 0) {
			Log.i("ezcall", "Add Alias from contact -- phone=" + phoneNumber
					+ "; flag1=" + phoneName);
			people.phoneList.add(phoneNumber);
			people.labelList.add(phoneName);
		}
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private String parsePhoneNumber(String phone) {
		if (phone == null || phone.length() == 0) {
			return "";
		}

		return phone;
	}
}
