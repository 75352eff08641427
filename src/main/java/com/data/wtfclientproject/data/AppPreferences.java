package com.data.wtfclientproject.data;

import android.content.Context;
import android.content.SharedPreferences;

/* This class is used to store values to SharedPreference
 * Type of values used are integer , long
 * 
 */
public class AppPreferences {
	
	
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;
	private Context mContext;
	 
	public static AppPreferences instance = null;	 

	/*
	 * Creates shared preference for the storage of requerd values
	 * 
	 * 
	 */
	 private AppPreferences(Context t_mContext)
	 {
		 mContext = t_mContext;
		 preference = mContext.getSharedPreferences("wherefrom", mContext.MODE_PRIVATE);
		 editor = preference.edit();
	 }	

	 
	 /*
	  *  returns current instance of the app preference
	  */
	 
	 public static AppPreferences getPreferenceInstance(Context t_mContext)
	 {
		 // Only the context from the first call is kept; later calls return that instance and
		 // ignore their argument.
		 if(instance == null)
		 {
			 instance = new AppPreferences(t_mContext);			 
		 }
		 return instance;		 
	 }
	 
	 
	 
	 public void saveCurrentBg(int bgResource)
	 {
		 editor.putInt(AppConstant.KEY_CURRENT_BG,bgResource );
			editor.commit();
	 }
	
	 public int getCurrentBg()
	 {
	  // Yields 0 when no background has been saved yet.
	  return preference.getInt(AppConstant.KEY_CURRENT_BG, 0);
	 }


		public void saveTimeStamp(long timeStamp) {
			 editor.putLong(AppConstant.KEY_SERVER_TIME_STAMP, timeStamp );
				editor.commit();
		}
		
		 public long getTimeStamp()
		 {
		  // Returns this fixed default until a time stamp has been saved.
		  return preference.getLong(AppConstant.KEY_SERVER_TIME_STAMP, 1461675388);
		 }
	 
	 
}
