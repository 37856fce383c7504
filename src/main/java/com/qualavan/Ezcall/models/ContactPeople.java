package com.qualavan.Ezcall.models;

import android.content.Context;

import com.qualavan.Ezcall.helpers.CallHelper;

import java.util.List;

/**
 * A contact picked for an alias: its name and its numbers, each with its label at the same index.
 */
public class ContactPeople {
	public String name;
	public List<String> phoneList;
	public List<String> labelList;

	/**
	 * The number as the alias server takes it: international digits only, e.g. "+44 20 7946 0000"
	 * gives "442079460000"; a local number gets the user's country prefix (CallHelper.translate).
	 */
	public String parsePhoneNumber(String phone, Context context) {
		// Every character but digits and '+' is removed first, so translate sees "+442079460000".
		// The final pass then drops the '+'.
		String translated = CallHelper.translate(context, phone.replaceAll("[^0-9+]", ""));
		return translated.replaceAll("[^0-9]", "");
	}
}
