/*
 * Holds app-wide constants: the log tag, build type and flags, local asset page URLs, server
 * endpoint URLs built from one host, test call numbers, a signature header name, an alias limit
 * and network timeouts in milliseconds.
 */
package com.qualavan.Ezcall;

public final class C {
	
	/**
	 * Tag passed to the Log calls in BootupChecker and CountryPrefix.
	 */
	public static final String TAG = "ezcall";
	
	/*
	 * Build type
	 */
	public static final char BUILD_DEV = 'd';
	public static final char BUILD_OPS = 'o';
	public static final char BUILD_PROD = 'p'; //official release
	/**
	 * BUILD selects one of the three build-type characters and is set to BUILD_PROD.
	 */
	public static final char BUILD = BUILD_PROD;
	
	/*
	 * Copyright information
	 */
	public static final String COPYRIGHT = "\u00A9 2011-2015, Examplephone PLC.\n\nhttp://www.calls.example";
	
	public static final String BUIL_FLAG_DEV = "dev";
	public static final String BUIL_FLAG_RELEASE = "rel";
	
	
	// debug flag
	public static final boolean DEBUG = false;
	
	/**
	 * Local pages: each URL_* below appends an HTML file name to this assets-folder base.
	 */
	public static final String URL_BASE = "file:///android_asset/html";
	public static final String URL_MAIN 					= URL_BASE + "/main.html";
	public static final String URL_ACTIVATION 				= URL_BASE + "/activate.html";
	public static final String URL_CHECK_RATE 				= URL_BASE + "/check_rate.html";
	public static final String URL_BUG_REPORT 				= URL_BASE + "/bug_report.html";
	
	

	/** seperator of items in string */
	public static String DEFAULT_SEPERATOR 					= ",,";
    
    // default minimum digits of a prefixed number
    public static final int MINIMUM_DIGITS_OF_INTERNATIONAL_NUMBER      = 7;
    
    
	/** difault numbers for ezcall test */
	public static final String TEST_CALL_US 				= "+15555550100";
	/** difault numbers for ezcall test */
	public static final String TEST_CALL_EN 				= "+15555550100"; 
	/**
	 * EZCALL_NAME below is defined as this value.
	 */
	public static final String DEFAULT_CALL_NAME 			= "Examplephone"; 
	/** default EZcall name.*/
	public static final String EZCALL_NAME 					= DEFAULT_CALL_NAME; 
	public static final String CALLBACK_FLAG				= "00000000";
	/** Ezcall web home.*/
	public static final String EZCALL_WEB_HOME 				= "http://www.calls.example"; 
	/** The service's host: the system property ezcall.server, if set. */
	public static final String URL_HOST 					= System.getProperty("ezcall.server", "https://calls.example");
	/**
	 * Base for service calls; every URL_SERVER_* endpoint appends its path here, and since
	 * URL_HOST is read once when C is initialized, changing the property later does not move these
	 * URLs.
	 */
	public static final String URL_SERVER 					= URL_HOST + "/easycall/service/client/1.0";
	public static final String EZCALL_RATE_URL_BASE 		= "https://www.calls.example/rates/links/";
	/**
	 * Market-scheme URI for this app's store listing.
	 */
	public static final String EZCALL_MAKET					= "market://details?id=com.qualavan.Ezcall";
	/** limit number of alias */
	public static final int LIMIT_ALIAS 					= 5;
	/**
	 * Version check and account verify, activate and delete endpoints.
	 */
	public final static String URL_SERVER_CHECK_VERSION 	= URL_SERVER + "/version/android";
	public final static String URL_SERVER_VERIFY 			= URL_SERVER + "/account/verify_and_activate";
	public final static String URL_SERVER_ACTIVATE 			= URL_SERVER + "/account/create_and_activate";
	public final static String URL_SERVER_DEACTIVATE 		= URL_SERVER + "/account/delete";
	public final static String URL_SERVER_GET_BALANCE 		= URL_SERVER + "/account/get_balance";
	public final static String URL_SERVER_GET_VOUCHER 		= URL_SERVER + "/payment/get_voucher";
	/** PAGE */
	public final static String URL_SERVER_PAGE_VOUCHER_PAY 	= URL_HOST	 + "/easycall/mobilePay.do?cmd=paymentVoucher";
	/**
	 * Alias list, add, delete and update endpoints.
	 */
	public final static String URL_SERVER_GET_ALIAS_LIST 	= URL_SERVER + "/account/get_alias_list";
	public final static String URL_SERVER_ADD_ALIAS			= URL_SERVER + "/account/add_alias";
	public final static String URL_SERVER_DELETE_ALIAS 		= URL_SERVER + "/account/del_alias";
	public final static String URL_SERVER_UPDATE_ALIAS 		= URL_SERVER + "/account/update_alias";
	public final static String URL_SERVER_UPDATE_LANGUAGE	= URL_SERVER + "/i18n/set";
	public final static String URL_SERVER_FEEDBACK 			= URL_SERVER + "/account/feedback";
	/**
	 * Both rate endpoints are built from URL_SERVER; EZCALL_RATE_URL_BASE is a separate full URL
	 * not built from URL_HOST.
	 */
	public final static String URL_SERVER_GET_RATE_CALLBACL = URL_SERVER + "/rate/get_telinta_rate_new";
	public final static String URL_SERVER_GET_RATE_FILE 	= URL_SERVER + "/rate/get_rate_file";
	
	/**
	 * Payment, access number and callback endpoints, also built from URL_SERVER.
	 */
	public final static String URL_SERVER_PAYMENT 			= URL_SERVER + "/payment/add_credit";
	public final static String URL_SERVER_GET_ACCESS_NUMBER = URL_SERVER + "/account/get_access_number";
	public final static String URL_SERVER_CallBack 			= URL_SERVER + "/account/callback";
	
	public final static String NSP_HEADER_SIGNATURE 		= "X-qualavan-random-signature";
	public final static String NSP_RS_SALT 					= "YOUR_SIGNATURE_SALT";
	
	
	// Timeout (milliseconds)
	public static final int TIMEOUT_HTTP_CONNECTION			= 10000; 

	// Timeout (milliseconds)
	public static final int TIMEOUT_SOCKET_IO				= 10000;
}
