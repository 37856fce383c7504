/*
 * Checks that CallContactsHelper.updateFromContacts looks a dialled number up among the contacts'
 * phones. On a match it adds an outgoing call-log entry named after the contact; with no match it
 * returns false. TableProvider supplies in-memory contacts and call-log providers whose columns
 * carry the names that the Phone and CallLog.Calls constants use.
 */
package com.qualavan.Ezcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.qualavan.Ezcall.helpers.CallContactsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallContactsHelperTest {
	@Test
	public void outgoingEntryNamedAfterTheContact() {
		Context app = TestPhone.app();
		// Phone.CONTENT_URI ends in "phones", which TableProvider takes as the table name;
		// display_name and data1 are the columns behind Phone.DISPLAY_NAME and Phone.NUMBER.
		TableProvider contacts = TableProvider.register(ContactsContract.AUTHORITY,
				"phones(_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
		TableProvider callLog = TableProvider.register(CallLog.AUTHORITY,
				"calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, name TEXT, type INTEGER)");
		ContentValues alice = new ContentValues();
		alice.put(Phone.DISPLAY_NAME, "Alice");
		alice.put(Phone.NUMBER, "+442079460000");
		contacts.insert(Phone.CONTENT_URI, alice);

		// The unmatched number must add nothing, which the row count of 1 below confirms.
		assertFalse(CallContactsHelper.updateFromContacts(app, "+33142685300"));
		assertTrue(CallContactsHelper.updateFromContacts(app, "+442079460000"));
		try (Cursor c = callLog.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("+442079460000", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
			assertEquals("Alice", c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)));
			assertEquals(CallLog.Calls.OUTGOING_TYPE, c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
		}
	}
}
