/*
 * Keeps the app's persistent settings in one private SharedPreferences file, through static
 * get/put pairs that each reopen the file, read with a fixed default and write back with a
 * synchronous commit. Most values are plain strings, booleans or an int. The alias list is the
 * exception: it is serialized with Java object streams, Base64-encoded and stored as one string,
 * with a separate counter written alongside it. updateAccessNumber goes beyond preferences: it
 * saves the number and then rebuilds a single contact holding that number through the legacy
 * Contacts provider. No state is cached in the class, so every read sees the latest committed
 * value.
 */
package com.qualavan.Ezcall;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Contacts;

import com.qualavan.Ezcall.helpers.Base64Helper;
import com.qualavan.Ezcall.models.AliasModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class Settings {
    /**
     * Name of the preferences file shared by every accessor below; each one opens it with mode 0,
     * which is Context.MODE_PRIVATE.
     */
    public static final String FILE_NAME = "global_settings";
    
    /**
     * Preference keys; changing any of these strings orphans values already saved on installed
     * devices under the old key.
     */
    public static final String INTL_PREFIX = "intl_prefix";
    public static final String SUBSCRIBER_ID = "my_subscriber_id";
    public static final String PHONE_NUMBER = "my_number";
    public static final String ACCESS_NUMBER = "access_number";
    public static final String CLIENT_ID = "client_id";
    public static final String MASTER_ACCOUNT = "is_master_account";
    public static final String EMAIL = "email";
    public static final String SEPARATOR = "separator";
    public static final String Currency = "currency";
    public static final String VERSION = "version";
    public static final String ACTIVATED = "activated";
    public static final String ENABLED = "enabled";
    public static final String CallBackEnable="callback_enable";
    public static final String Lang = "lang";
    public static final String Lang_Upload_To_Server = "lang_upload_to_server";
    public static final String VersionCheckTime = "version_check_time";
    public static final String LAST_Version = "last_version";
    public static final String LAST_Version_MSG = "last_version_msg";
    public  static final String IsUseForcePrefix="is_use_force_prefix";
    public  static final String IsUseForce_Prefix_IN="is_use_prefix_include";
    
    public static final String Force_Prefix_IN="force_prefix_str_include";
    public static final String Force_Prefix_OUT="force_prefix_str_exclude";
    public static final String FIRST_START_UP_Phone="first_start_up_Phone";
    public static final String FIRST_START_UP_Voucher="first_start_up_Voucher";
    public static final String FIRST_START_UP="first_start_up";
    
    /**
     * The alias list is stored as one Base64 string of a serialized List, and its counter is kept
     * under its own key.
     */
    public static final String ALIAS_LIST="alias_store_data";
    public static final String ALIAS_LIST_COUNT="alias_store_data_count";
    
    /**
     * Returns every stored setting except the serialized alias list, so callers that dump or
     * iterate settings do not receive the large Base64 blob; the removal works on the map that
     * SharedPreferences.getAll hands back.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        Map<String, ?> map = settings.getAll();
        if(map.containsKey(ALIAS_LIST))
        {
        	map.remove(ALIAS_LIST);
        }
        return map;
    }
    
    /**
     * Every string getter defaults to the empty string when the key was never written, so callers
     * cannot tell "unset" from "set to empty".
     */
    public static String getIntlPrefix(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(INTL_PREFIX, "");
    }
    
    public static void putIntlPrefix(Context context, String intl_prefix) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INTL_PREFIX, intl_prefix);
        // commit writes to disk synchronously before returning, so a read right after any put sees
        // the new value; its boolean result is not checked here or in the other setters.
        editor.commit();
    }
    
    public static String getVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(VERSION, "");
    }
    
    public static void putVersion(Context context, String version) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }
    
    /**
     * Boolean getters return a boxed value but never null, since getBoolean always falls back to
     * its default.
     */
    public static Boolean getActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(ACTIVATED, false);
    }
    
    /**
     * The Boolean argument is auto-unboxed for putBoolean, so passing null throws a
     * NullPointerException; the same holds for every setter taking a Boolean.
     */
    public static void putActivated(Context context, Boolean activated) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ACTIVATED, activated);
        editor.commit();
    }
    
    public static Boolean getEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(ENABLED, false);
    }
    
    public static void putEnabled(Context context, Boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ENABLED, enabled);
        editor.commit();
    }
    
    public static Boolean getCallbackEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(CallBackEnable, false);
    }
    
    public static void putCallbackEnabled(Context context, Boolean callbackEnable) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CallBackEnable, callbackEnable);
        editor.commit();
    }
    
    
    public static String getPhoneNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(PHONE_NUMBER, "");
    }
    
    public static void putPhoneNumber(Context context, String phone_number) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PHONE_NUMBER, phone_number);
        editor.commit();
    }
    
    public static String getSubscriberId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(SUBSCRIBER_ID, "");
    }
    
    public static void putSubscriberId(Context context, String subscriber_id) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SUBSCRIBER_ID, subscriber_id);
        editor.commit();
    }
    
    public static String getAccessNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(ACCESS_NUMBER, "");
    }
    
    public static void putAccessNumber(Context context, String access_number) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ACCESS_NUMBER, access_number);
        editor.commit();
    }
    
    public static String getClientId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(CLIENT_ID, "");
    }
    
    public static void putClientId(Context context, String client_id) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CLIENT_ID, client_id);
        editor.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(EMAIL, "");
    }
    public static void putEmail(Context context, String email) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EMAIL, email);
        editor.commit();
    }
    /**
     * Unlike the other string getters, the fallback here is C.DEFAULT_SEPERATOR rather than the
     * empty string.
     */
    public static String getSeparator(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(SEPARATOR, C.DEFAULT_SEPERATOR);
    }
    public static void putSeparator(Context context, String separator) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SEPARATOR, separator);
        editor.commit();
    }
    public static String getCurrency(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(Currency, "");
    }
    public static void putCurrency(Context context, String currency) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Currency, currency);
        editor.commit();
    }
    
    /**
     * Returns -1 when no language has been stored, which callers can use to detect that none was
     * chosen yet.
     */
    public static int getLang(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getInt(Lang, -1);
    }
    public static void putLang(Context context, int lang) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Lang, lang);
        editor.commit();
    }
    
    public static boolean getLangUploadToServer(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(Lang_Upload_To_Server, false);
    }
    public static void putLangUploadToServer(Context context, boolean lang_flag) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Lang_Upload_To_Server, lang_flag);
        editor.commit();
    }
    /**
     * The check time is kept as an opaque string; any parsing or comparison is left to the caller.
     */
    public static String getVersionCheckTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(VersionCheckTime, "");
    }
    public static void putVersionCheckTime(Context context, String time) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VersionCheckTime, time);
        editor.commit();
    }

    public static String getLastVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(LAST_Version, "");
    }
    public static void putLastVersion(Context context, String version) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_Version, version);
        editor.commit();
    }
    
    public static String getLastVersionMsg(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(LAST_Version_MSG, "");
    }
    public static void putLastVersionMsg(Context context, String version_msg) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_Version_MSG, version_msg);
        editor.commit();
    }
    
//Use Force Prefix
    public static Boolean getIsUseForcePrefix(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(IsUseForcePrefix, false);
    }
    
    public static void putIsUseForcePrefix(Context context, Boolean force) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IsUseForcePrefix, force);
        editor.commit();
    }

//If use prefix within or outside	
    public static Boolean getIsUsePrefixInclude(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(IsUseForce_Prefix_IN, false);
    }
    
    public static void putIsUsePrefixInclude(Context context, Boolean flag) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IsUseForce_Prefix_IN, flag);
        editor.commit();
    }
	
//if use prefix, within 	
	
    public static String getForcePrefixIn(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(Force_Prefix_IN, "");
    }
	
    public static void putForcePrefixIn(Context context, String pre_in) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Force_Prefix_IN, pre_in);
        editor.commit();
    }      	
	
//if use prefix, outside	
	
    public static String getForcePrefixOut(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(Force_Prefix_OUT, "");
    }  
	
    /**
     * Writes the key read by getForcePrefixOut.
     */
    public static void putForcePrefixOUT(Context context, String pre_out) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Force_Prefix_OUT, pre_out);
        editor.commit();
    }      
	
	
//get and set first start up phone number
	
	
    public static String getStartUpPhone(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(FIRST_START_UP_Phone, "");
    }        	

    public static void putStartUpPhone(Context context, String phone_number) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FIRST_START_UP_Phone, phone_number);
        editor.commit();
    } 
    
//get and set first start up voucher
	
	
    public static String getStartUpVoucher(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getString(FIRST_START_UP_Voucher, "");
    }        	

    public static void putStartUpVoucher(Context context, String vouher) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FIRST_START_UP_Voucher, vouher);
        editor.commit();
    } 
	
//first start up flag, true until cleared
	
    public static Boolean getStartUpFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(FIRST_START_UP, true);
    }          
	
    public static void putStartUpFlag(Context context, Boolean flag) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_START_UP, flag);
        editor.commit();
    }
    
    
    /**
     * The counter is always one more than the number of saved aliases: 1 when none are stored or
     * it was never written, and for example 4 after saving a list of three.
     */
    public static int getAliasListCount(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
    	int count=settings.getInt(ALIAS_LIST_COUNT, 1);

    	return count;    	
    }
    
    
    /**
     * Decodes the Base64 string and deserializes it back into the list written by putAliasList;
     * the cast is unchecked, so a stored object of another type would only fail when its elements
     * are used.
     */
    @SuppressWarnings("unchecked")
	public static List<AliasModel> getAliasList(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        String _64Str = settings.getString(ALIAS_LIST, "");
        // Returns null rather than an empty list both when nothing was stored and after
        // putAliasList saved a null or empty list.
        if(_64Str.equals(""))
        	return null;
        // Logs the entire encoded list at debug level on every read.
        Log.d("ezcall", "getAliasList ="+_64Str);
        List<AliasModel> the_list=null;
        ObjectInputStream ois;
		try {
			// Flags value 0 must match the flags used by encodeToString in putAliasList for the
			// bytes to round-trip.
			byte [] _64= Base64Helper.decode(_64Str, 0);
			ByteArrayInputStream bais=new ByteArrayInputStream(_64);
			ois = new ObjectInputStream(bais);
			the_list = (List<AliasModel>)ois.readObject();
		} catch (Exception e) {
			// Any decoding or deserialization failure, including a changed AliasModel class that
			// no longer matches the stored bytes, is only logged, and the method returns null as
			// if no list existed.
			Log.e("ezcall", e.toString());
		}
        
        return the_list;    	
    }
    
    /**
     * Serializes the whole list with ObjectOutputStream, so AliasModel and everything it
     * references must be Serializable; each call replaces the previously stored list.
     */
    public static void putAliasList(Context context, List<AliasModel> aliasList)
    {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // A null or empty list clears the stored string and resets the counter to 1 instead of
        // serializing an empty list.
        if(aliasList==null || aliasList.size()==0)
        {
	        editor.putInt(ALIAS_LIST_COUNT, 1);
	        editor.putString(ALIAS_LIST, "");
	        editor.commit();
	        return;        	
        }
        try 
        {
		 ByteArrayOutputStream baos=new ByteArrayOutputStream();
		 // The object stream writes into an in-memory buffer; nothing is flushed to disk until
		 // commit below.
		 ObjectOutputStream oos = new ObjectOutputStream(baos);
		 oos.writeObject(aliasList);
		 // The serialized bytes are turned into text because SharedPreferences can only hold
		 // strings and primitives, not raw byte arrays.
		 String _64Str = new String(Base64Helper.encodeToString(baos.toByteArray(), 0));
		 editor.putString(ALIAS_LIST, _64Str);
		 // Stores size plus one, e.g. 2 aliases give a count of 3, matching the default of 1 for
		 // no aliases.
		 editor.putInt(ALIAS_LIST_COUNT, aliasList.size()+1);
		} 
        catch (IOException e) 
        {
    		// On an IOException neither key was put on the editor, so the earlier list and count
    		// stay as they were.
    		Log.d("ezcall","putAliasList error="+e.toString());
		}             
        // Commits whatever the try block staged; after a serialization error this writes nothing
        // new.
        editor.commit();
    }    
    
    
    //defaults to master account
    public static Boolean getIsMasterAccount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        return settings.getBoolean(MASTER_ACCOUNT, true);
    }    
    
    public static void putIsMasterAccount(Context context, Boolean flag) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MASTER_ACCOUNT, flag);
        editor.commit();
    }     
    
    /**
     * Saves the access number first, so the preference is updated even if every contact step after
     * it fails.
     */
    public static void updateAccessNumber(Context context, String accessNumber)
    {
    	putAccessNumber(context, accessNumber);
    	

    	ContentResolver cr = context.getContentResolver();
    	
    	
    	
    	// Deletes every contact with the fixed name first, so repeated calls replace that contact
    	// instead of piling up duplicates; the name is spliced into the selection as a quoted
    	// literal.
    	int rows = cr.delete(Contacts.People.CONTENT_URI
  				      , Contacts.People.NAME + "=" + "'" + "Jinggling" + "'"
  				      , null);
    	Log.i("ezcall", "Activation::addAccessNumberToContacts() deleted " + rows 
    			+ " existing contact records");
    	
    	ContentValues values = new ContentValues();
    	// Uses the legacy Contacts.People API, which is deprecated in favour of ContactsContract.
    	values.put(Contacts.People.NAME, "Jinggling");

    	Uri newPersonUri = cr.insert(Contacts.People.CONTENT_URI, values);
    	// A null URI means the provider refused the insert; the method then logs and ends without
    	// adding a phone or group.
    	if(newPersonUri == null) {
    		Log.w("ezcall", "Activation::addAccessNumberToContacts() failed to create a new person");
    	} else {

    		ContentValues phoneValues = new ContentValues();
        	phoneValues.put(Contacts.Phones.NUMBER, accessNumber);
        	phoneValues.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_OTHER);
        	
    		// Phones are inserted under the new person's phones sub-directory, tying the number to
    		// that contact; the URI returned by this insert is not checked.
    		Uri phoneUri = Uri.withAppendedPath(newPersonUri, Contacts.People.Phones.CONTENT_DIRECTORY);
    		cr.insert(phoneUri, phoneValues);
    		
    		try {
				// Adds the contact to the group whose id is 1, using the row id parsed from the
				// new person's URI.
				Contacts.People.addToGroup(cr, ContentUris.parseId(newPersonUri), 1L);
			} catch (Exception e) {
				Log.w("ezcall", "Activation::addAccessNumberToContacts() failed to add new person to group 1");
				// If the group step throws, the just-created contact is deleted again so no
				// partial entry is left behind, while the saved access number preference stays.
				cr.delete(newPersonUri, null, null);
				return;
			}
    		
    		Log.i("ezcall", "Activation::addAccessNumberToContacts() has added access number to contact list, Jinggling:" + accessNumber);
    	}
    }
    
}
