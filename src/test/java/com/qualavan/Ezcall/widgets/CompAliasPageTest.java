/*
 * Exercises the alias page of CallRouteActivity for an activated US account whose alias list lives
 * on the ServiceServer account. Each test clears that list, seeds it with serverHas and works the
 * page through its buttons. sync pulls the server list into rows and Settings, and edit fills and
 * saves a row's edit part. pick answers the contact picker with a contact URI that a TableProvider
 * serves. The checks cover validation toasts, saving, editing and deleting, the five-alias limit,
 * one row in edit at a time, and splitting contact numbers into prefix and digits.
 */
package com.qualavan.Ezcall.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.Ezcall.R;
import com.qualavan.Ezcall.Settings;
import com.qualavan.Ezcall.TableProvider;
import com.qualavan.Ezcall.TestPhone;
import com.qualavan.Ezcall.activity.CallRouteActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;

/** The alias page of the call route screen, for a master account, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompAliasPageTest {
	/**
	 * The list the server answers from: the page's requests change it, and the tests read it back
	 * to see what was saved.
	 */
	private List<Map<String, String>> aliases;
	private CallRouteActivity a;
	private LinearLayout rows;

	@Before
	public void masterAccount() throws Exception {
		aliases = ServiceServer.shared().account(TestPhone.activatedUsPhone()).aliases;
		// Cleared before the activity starts, so the page opens with no aliases.
		aliases.clear();
		a = Robolectric.setupActivity(CallRouteActivity.class);
		// Each child of lyContainer is one CompAliasItem row.
		rows = (LinearLayout) a.findViewById(R.id.lyContainer);
	}

	private void serverHas(String id, String name, String blocked, String phone) {
		// Keys are the server's alias field names, the same ones AliasGetListTalkTest reads from
		// XML.
		Map<String, String> alias = new LinkedHashMap<String, String>();
		alias.put("account_id", id);
		alias.put("alias_name", name);
		alias.put("blocked", blocked);
		alias.put("phone_id", phone);
		aliases.add(alias);
	}

	private CompAliasItem row(int i) {
		return (CompAliasItem) rows.getChildAt(i);
	}

	private static String text(View row, int part, int id) {
		return ((TextView) row.findViewById(part).findViewById(id)).getText().toString();
	}

	/** The page's own buttons (a row's Save button has the id of Add). */
	private void click(int id) {
		CompAliasPage page = (CompAliasPage) a.findViewById(R.id.compAliasPage);
		(id == R.id.btnAdd ? page.btnAdd : id == R.id.btnSync ? page.btnSync : page.btnAddFromContact).performClick();
	}

	private void sync(final int count) throws Exception {
		click(R.id.btnSync);
		// Waits for the row count and for a toast ending in " aliases", because the rows can be in
		// place before the sync has reported.
		TestPhone.waitFor(() -> rows.getChildCount() == count && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().endsWith(" aliases"));
	}

	private void edit(CompAliasItem row, String name, String prefix, String number) {
		// The editable fields sit in the row's compEdit part; its Save button is clicked last.
		View edit = row.findViewById(R.id.compEdit);
		((EditText) edit.findViewById(R.id.etName)).setText(name);
		((EditText) edit.findViewById(R.id.txtPrefix)).setText(prefix);
		((EditText) edit.findViewById(R.id.txtNumber)).setText(number);
		edit.findViewById(R.id.btnAdd).performClick();
	}

	@Test
	public void syncShowsAndStoresTheServersAliases() throws Exception {
		serverHas("501", "Mum", "N", "+442079460000");
		serverHas("502", "Office", "Y", "+14165550100");
		sync(2);
		// The sync toast gives the number of aliases received, here "2 aliases".
		assertEquals("2 aliases", ShadowToast.getTextOfLatestToast());
		assertEquals("Mum", text(row(0), R.id.compView, R.id.tvName));
		assertEquals("+442079460000", text(row(0), R.id.compView, R.id.tvPhone));
		// blocked "N" shows the allow box checked, while "Y" leaves it unchecked.
		assertTrue(((CheckBox) row(0).findViewById(R.id.compView).findViewById(R.id.cbAllow)).isChecked());
		assertFalse(((CheckBox) row(1).findViewById(R.id.compView).findViewById(R.id.cbAllow)).isChecked());
		// As in the parser, the stored number drops the leading "+".
		assertEquals("14165550100", Settings.getAliasList(a).get(1).phone_id);
		assertEquals(3, Settings.getAliasListCount(a));
	}

	@Test
	public void addEditAndDelete() throws Exception {
		click(R.id.btnAdd);
		final CompAliasItem row = row(0);
		assertTrue(row.getEditMode());
		// A name of only a space is rejected as empty, so the name is trimmed before the check.
		edit(row, " ", "", "");
		assertEquals(a.getString(R.string.alert_alias_edit_name_not_empty), ShadowToast.getTextOfLatestToast());
		edit(row, "Mum", "", "");
		assertEquals(a.getString(R.string.alert_alias_edit_phone_not_empty), ShadowToast.getTextOfLatestToast());
		// Ten digits of number are accepted below, while the five digits here are refused as too
		// short.
		edit(row, "Mum", "44", "20794");
		assertEquals(a.getString(R.string.alert_activate_phone_too_short), ShadowToast.getTextOfLatestToast());

		// Prefix "44" and number "2079460000" are saved together as "+442079460000", which is both
		// sent to the server and shown in the row.
		edit(row, "Mum", "44", "2079460000");
		TestPhone.waitFor(() -> !row.getEditMode());
		assertEquals("+442079460000", aliases.get(0).get("phone_id"));
		assertEquals("+442079460000", text(row, R.id.compView, R.id.tvPhone));
		assertEquals("Mum", Settings.getAliasList(a).get(0).name);

		ServiceServer server = ServiceServer.shared();
		// Reopening the row shows the number without its prefix, and saving it unchanged sends no
		// request: the request count stays the same.
		int asked = server.requests.size();
		row.findViewById(R.id.btnEdit).performClick();
		assertEquals("2079460000", text(row, R.id.compEdit, R.id.txtNumber));
		row.findViewById(R.id.compEdit).findViewById(R.id.btnAdd).performClick();
		assertFalse(row.getEditMode());
		assertEquals(asked, server.requests.size());

		row.findViewById(R.id.btnEdit).performClick();
		edit(row, "Mother", "44", "2079460000");
		TestPhone.waitFor(() -> !row.getEditMode() && "Mother".equals(aliases.get(0).get("alias_name")));
		assertEquals("Mother", text(row, R.id.compView, R.id.tvName));

		row.findViewById(R.id.btnDel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK
		TestPhone.waitFor(() -> rows.getChildCount() == 0);
		assertTrue(aliases.isEmpty());
		// After the last alias is removed, Settings holds no list at all (null), not an empty one.
		assertNull(Settings.getAliasList(a));
	}

	@Test
	public void fiveAliasesAtMostAndOneRowInEditAtATime() throws Exception {
		serverHas("501", "Mum", "N", "+442079460000");
		sync(1);
		click(R.id.btnAdd);
		click(R.id.btnAdd);
		// A second Add while a new row is still unsaved only shows a toast and adds no row.
		assertEquals(a.getString(R.string.alert_alias_add_should_save_before_new_one), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.getChildCount());

		for (int i = 2; i <= 5; i++) {
			// Seeds ids 502 to 505, bringing the server to five aliases.
			serverHas("50" + i, "Alias " + i, "N", "+4420794600" + i);
		}
		// Drops the unsaved row, so after the sync the page holds exactly the server's five rows.
		row(1).findViewById(R.id.btnCancel).performClick();
		sync(5);
		click(R.id.btnAdd);
		// At five aliases, Add shows the limit message and adds no row.
		assertEquals(a.getString(R.string.msg_alias_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows.getChildCount());
	}

	private void pick(long contact) {
		click(R.id.btnAddFromContact);
		// Add-from-contact starts an ACTION_PICK for a result, which is answered with the content
		// URI of the given contact id.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
	}

	private void contact(TableProvider p, long id, String name, String... numbers) {
		ContentValues c = new ContentValues();
		c.put("_id", id);
		c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// has_phone_number is 1 only when numbers are given, so contact 3 gets 0.
		c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		p.insert(ContactsContract.Contacts.CONTENT_URI, c);
		for (String number : numbers) {
			ContentValues n = new ContentValues();
			n.put(Phone.CONTACT_ID, id);
			n.put(Phone.NUMBER, number);
			n.put(Phone.TYPE, Phone.TYPE_MOBILE);
			p.insert(Phone.CONTENT_URI, n);
		}
	}

	@Test
	public void addFromContact() throws Exception {
		// Column names follow ContactsContract: data1 holds Phone.NUMBER and data2 holds
		// Phone.TYPE.
		TableProvider contacts = TableProvider.register(ContactsContract.AUTHORITY,
				"contacts(_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)",
				"phones(_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT)");
		contact(contacts, 1, "Alice", "+44 20 7946 0000");
		contact(contacts, 2, "Bob", "(416) 555-0100", "+33 1 42 68 53 00");
		contact(contacts, 3, "Carol");

		pick(1);
		assertEquals("Alice", text(row(0), R.id.compEdit, R.id.etName));
		// "+44 20 7946 0000" becomes prefix "44" and digits "2079460000", without spaces or the
		// plus sign.
		assertEquals("44", text(row(0), R.id.compEdit, R.id.txtPrefix));
		assertEquals("2079460000", text(row(0), R.id.compEdit, R.id.txtNumber));
		row(0).findViewById(R.id.btnCancel).performClick();
		assertEquals(0, rows.getChildCount());

		pick(2);
		LinearLayout numbers = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.peopleList);
		// A contact with two numbers opens a dialog that lists both, in the order they were
		// inserted; clicking one fills the row.
		assertEquals(2, numbers.getChildCount());
		assertEquals("(416) 555-0100", text(numbers.getChildAt(0), R.id.phoneNum, R.id.phoneNum));
		numbers.getChildAt(0).performClick();
		assertEquals("Bob", text(row(0), R.id.compEdit, R.id.etName));
		// "(416) 555-0100" carries no "+", and here it gets prefix "1", the calling code of the
		// account's US number.
		assertEquals("1", text(row(0), R.id.compEdit, R.id.txtPrefix));
		assertEquals("4165550100", text(row(0), R.id.compEdit, R.id.txtNumber));
		row(0).findViewById(R.id.btnCancel).performClick();

		pick(3);
		// A contact without numbers only brings up an alert, and no row is added.
		assertEquals(a.getString(R.string.alert_no_phone_detect),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, rows.getChildCount());
	}
}
