/*
 * Makes the call log show the number the user actually dialed. updateFromCallHistory takes the
 * newest call log row and, if it was placed to the access number, replaces its number with the
 * dialed one. updateFromContacts inserts a new outgoing entry named after the first contact whose
 * stored number equals the dialed number exactly. Each returns true only when it wrote to the call
 * log.
 */
package com.qualavan.Ezcall.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.qualavan.Ezcall.Log;

public class CallContactsHelper {

	/**
	 * Update the call log to "dialedNumber"
	 * 
	 * @return
	 */
	public static boolean updateFromCallHistory(Context context,
			String dialedNumber, String accessNumber) {
		Log.d("ezcall", "CallContactsHelper ==> updateFromCallHistory");

		String[] projection = new String[] { CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME };
		Uri myCalls = CallLog.Calls.CONTENT_URI;
		boolean result = false;
		// sort Desc
		Cursor cur = context.getContentResolver().query(myCalls, projection,
				null, null, "date DESC");

		if (cur.getCount() == 0) {
			Log.w("ezcall", "updateCallLog() cannot find no call log existing");
			cur.close();
		} else {
			cur.moveToFirst();
			String _id = cur.getString(cur.getColumnIndex(CallLog.Calls._ID));
			String number = cur.getString(cur
					.getColumnIndex(CallLog.Calls.NUMBER));
			String name = cur.getString(cur
					.getColumnIndex(CallLog.Calls.CACHED_NAME));

			cur.close();

			if (name == null || name.length() == 0) {
				// The fallback name is used only in the log line below; this method never writes
				// the name.
				name = "Jinggling";
			}

			Log.i("ezcall", "updateCallLog() found the latest record, "+number+", "+name);
			// Keeps only digits and commas, e.g. "+1 (555) 010-0123" becomes "15550100123"; the
			// access number is stripped the same way so formatting can't break the comparison.
			number = number.replaceAll("[^0-9,]+", "");
			// make sure it's the number we have translated before
			String cmpAccNo = accessNumber.replaceAll("[^0-9,]+", "");

			// A prefix match, so a recorded "5550100,123" still matches access number "5550100".
			if (!number.startsWith(cmpAccNo)) {
				Log.w("ezcall",
						"updateCallLog() : " + number+ " is not the expected access number, " + accessNumber);
			} else {
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, dialedNumber);
				Log.i("ezcall", "updateCallLog() modifying call entry: "+ number + " => " + dialedNumber);
				// Only the row with the newest _id is changed; notifyChange lets observers of the
				// call log refresh.
				context.getContentResolver().update(myCalls, values,
						"_id=" + _id, null);
				context.getContentResolver().notifyChange(myCalls, null);

				result = true;
			}

		}
		return result;
	}

	/**
	 * Add an outgoing call log entry for "dialedNumber", named after the matching contact
	 * 
	 * @return
	 */
	public static boolean updateFromContacts(Context context,
			String dialedNumber) {
		String name = null;
		boolean result = false;
		Log.i("ezcall","CallContactsHelper  updateFromContacts:  => " +  dialedNumber);
		if (dialedNumber == null || dialedNumber.length() == 0) {
			return result;
		}
		
		
		String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		Uri myCalls = Phone.CONTENT_URI;

		// The selection argument must equal the stored contact number exactly, so a differently
		// formatted copy of the number finds nothing.
		String whereStatement = Phone.NUMBER + "=?";
		Cursor cur = context.getContentResolver().query(myCalls, projection,
				whereStatement, new String[] { dialedNumber }, null);
		if (cur.getCount() == 0) {
			Log.w("ezcall","contacts cannot find any dialedNumber");
			cur.close();
		}
		else
		{
			// The first row with a non-empty display name wins.
			for(int i = 0; i < cur.getCount(); i++)
			{
				cur.moveToPosition(i);
				//找一个名字保存起来
				name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
				//如果找到了就退出
				if (name != null && name.length() > 0)
					break;
				
			}
			Log.d("ezcall","find name="+name);
			cur.close();
			
			
			if (name == null || name.length() == 0) {
				name = "Jinggling";
			}

			ContentValues values = new ContentValues();
			
			values.put(CallLog.Calls.NUMBER, dialedNumber);
			// The entry is stamped with the current time and marked outgoing.
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			values.put(CallLog.Calls.TYPE, Calls.OUTGOING_TYPE);
			values.put(CallLog.Calls.CACHED_NAME, name);

			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI,values);

			
			
			result = true;
		}
		


		return result;
	}

}
