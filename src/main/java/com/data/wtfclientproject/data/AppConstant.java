package com.data.wtfclientproject.data;

/**
 * This class contains all the constant values that are common in whole application.
 */
public class AppConstant {
	
	/**
	 * Preference key under which the chosen background drawable id is saved.
	 */
	public static final String KEY_CURRENT_BG="current_bg";
	public static final String TAG_AUDIT = "audits";
	public static final String TAG_OPERATORS = "operators";
	public static final String KEY_SERVER_TIME_STAMP = "serverTime";

}
