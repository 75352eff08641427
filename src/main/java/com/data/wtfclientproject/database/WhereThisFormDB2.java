/*
 * Installs a prebuilt SQLite database from the app's assets, then reads and writes the operator,
 * audit and saved-result tables in it. createDataBase copies the asset file named WTF_DATABASE
 * into the app's databases folder when that file is missing or its stored version is below 5.
 * onCreate and onUpgrade are empty, so the table layout comes only from the asset. After
 * installation a caller opens a handle with openDataBase or openToWrite, uses the insert, query
 * and delete methods through that single shared handle, and ends with close.
 */
package com.data.wtfclientproject.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WhereThisFormDB2 extends SQLiteOpenHelper 
{

	/**
	 * Static, and overwritten by every constructor with the running app's data directory; the
	 * static checkDataBase uses whatever value the last constructor set, or this default if none
	 * has run.
	 */
	@SuppressLint("SdCardPath") private static String DB_PATH = 
			"/data/data/com.data.wtfclientproject/databases/";

	public static final String DATABASE_NAME = "WTF_DATABASE";
	public static final int DATABASE_VERSION = 5;

	/**
	 * Null until openDataBase or openToWrite runs; every insert, query and delete goes through it.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private final Context context; 

	///Identification
	//// Table Name
	public static final String OPERATORS_CSV = "OPERATORS_CSV";
	public static final String AUDIT_CSV = "AUDIT_CSV";

	public static final String SAVED_RESULT = "SAVED_RESULT";

	//// Columns
	public static final String IDENTIFICATION_ID = "_id";


	public static final String OPERATOR_NAME = "operator_name";
	public static final String LOCATION = "location";
	public static final String COUNTRY = "country";

	public static final String POULTRY = "poultry";
	public static final String BOVINE = "bovine";
	public static final String OVINE = "ovine";
	public static final String PORCINE = "porcine";
	public static final String RED_MEAT = "red_meat";
	public static final String FISH = "fish";
	public static final String DIARY_UNKNOWN = "diary_unknown";
	public static final String DIARY_BOVINE = "diary_bovine";
	public static final String DIARY_OVINE = "diary_ovine";
	public static final String DIARY_CAPRINE = "diary_caprine";
	public static final String EGGS = "eggs";
	public static final String UNKNOWN_FIRST = "unknown_first";

	public static final String CP = "cuttingPlant";
	public static final String CS = "coldStore";
	public static final String EPC = "packingCenter";
	public static final String MM = "minceMeat";
	public static final String MP = "meatPreperation";
	public static final String PP = "processing";
	public static final String RW = "reWrapping";
	public static final String SH = "slaughterHouse";
	public static final String PURIFICATION_CENTER = "purification_center";
	public static final String FRESH_PRODUCTS_PLANT = "fresh_products_plant";
	public static final String WHOLE_SALE_MARKET = "whole_sale_market";
	public static final String AUCTION_HALL = "auction_hall";
	public static final String COLLECTION_CENTRE = "collection_centre";
	public static final String UNKNOWN = "unknown";
	public static final String IS_LOGO_PRESENT = "logoPresent";
	public static final String IS_FREEDOM_FOOD = "freedomFood";
	public static final String IS_MSC = "msc";
	public static final String IS_HALAL = "halal";

	public static final String TRADING_NAME = "trading_name";
	public static final String AUDIT_DATE = "audit_date";
	public static final String HYGIENIC_PRODUCTION = "hygienic_production";
	public static final String EH_GHP = "eh_gph";
	public static final String ANIMAL_WELFARE = "animal_welfare";
	public static final String HAZARD = "hazard";
	public static final String OUTCOME = "outcome";

	public static final String RESULT_ID = "_id";
	public static final String RESULT_DATA = "result_data";


	public WhereThisFormDB2(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Points the direct file operations (check, copy, version read) at the databases folder
		// under the app's data directory.
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	}

	/**
	 * Empty because the tables come from the copied asset; a file made by the helper alone has no
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

	/**
	 * Must run before the first open. It installs the asset when checkDataBase reports no openable
	 * file, then reads the file's stored version. If that version is below DATABASE_VERSION, it
	 * deletes the file and copies the asset again. For example, a stored version of 4 gives 5 > 4,
	 * so the file is replaced, while a version of 5 leaves it untouched.
	 */
	public void createDataBase()
	{
		boolean dbExist = checkDataBase();

		if (!dbExist) 
		{
			// Creates the databases directory and an empty file, so FileOutputStream can open the
			// path, and closes the helper's handle on it. The copy then replaces the whole file,
			// including the version the helper just wrote.
			this.getReadableDatabase().close();
			try
			{
				copyDataBase();

			}
			catch (IOException e)
			{
				// Rethrown as Error rather than Exception, so catch blocks written for Exception
				// in callers do not intercept it.
				throw new Error("Error In COPYING OF DB");
			}
		}

		// Checked again so the version read below runs only on a file that opens, whether it was
		// already there or was just copied.
		if (checkDataBase())
		{
			String myPath = DB_PATH + DATABASE_NAME;
			SQLiteDatabase db_Read = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			// getVersion reads SQLite's user_version; for a freshly copied file this is whatever
			// number the asset holds.
			int versionNumber = db_Read.getVersion();
			db_Read.close();

			System.out.println("Versions: " + DATABASE_VERSION +
					"Effective version: " + versionNumber);

			// Replace the copied database when it is older than the expected version
			if (DATABASE_VERSION > versionNumber)
			{
				System.out.println("Inside Delete database from versoncheck..>>");
				// Removes the file and its journal companions through the Context, then recreates
				// an empty file so the copy has a path to write to.
				context.deleteDatabase(DATABASE_NAME);
				this.getReadableDatabase().close();
				try
				{
					copyDataBase();

				}
				catch (IOException e)
				{
					throw new Error("Error In COPYING OF DB");
				}
			}
		}
	}
	/**
	 * Copies the asset in 1024-byte chunks until read reports the end; for example, a 2500-byte
	 * asset is written as 1024, 1024 and 452 bytes. The target is overwritten from the start, so
	 * its folder must already exist, which createDataBase arranges.
	 */
	private void copyDataBase() throws IOException 
	{ 
		//Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DATABASE_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		System.out.println("PATH: " + outFileName + " DATABASE COPIED...");

	}

	/**
	 * Treats the database as present only if it opens read-write at DB_PATH; without a create
	 * flag, openDatabase fails on a missing file, and any SQLiteException is taken to mean absent.
	 */
	private static boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;

		try
		{
			String myPath = DB_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteException e)
		{
			// database does't exist yet.
			Log.v("error", "database does't exist yet");
		}

		// Closed at once so the check leaves no handle open before a copy overwrites the file.
		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Opens the file directly, outside the helper, so the helper's version handling is skipped and
	 * nothing is created; if the file is missing, the call throws an SQLiteException.
	 */
	public void openDataBase() throws SQLException
	{
		// Open the database
		String myPath = DB_PATH + DATABASE_NAME;
		sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Opens through the helper; if the file does not exist, this creates an empty database with no
	 * tables because onCreate does nothing, so createDataBase should run first.
	 */
	public WhereThisFormDB2 openToWrite() throws SQLException 
	{
		sqLiteDatabase = this.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the direct handle first and then whatever the helper holds; both steps are needed
	 * because the handle from openDataBase is not tracked by the helper.
	 */
	@Override
	public synchronized void close() 
	{
		if (sqLiteDatabase != null)
			sqLiteDatabase.close();

		super.close();
	}


	/**
	 * Maps the 34 arguments in order onto the operator columns and inserts with CONFLICT_REPLACE,
	 * so a row that clashes with a unique constraint in the asset's schema is deleted and this one
	 * is stored. On success it returns the row id of the stored row.
	 */
	public long insertOperators(String _ID,String operator_Name,
			String Location,String Country,
			String Poultry,String Bovine,String Ovine,String Porcine,
			String Red_Meat,String Fish,String Diary_Unknown,
			String Diary_Bovine,String Diary_Ovine,String Diary_Caprine,
			String Eggs,String Unknown_First,
			String cp,String cs,String epc,String mm,String mp,
			String pp,String rw,String sh,
			String purification_center,String fresh_products_plant, 
			String whole_sale_market, String auction_hall,
			String collection_centre,String unknown,
			String logoPresent,String freedomFood,
			String msc,String halal)
	{
		// -1, as insertWithOnConflict itself returns on failure, stays when an exception is thrown.
		long rowId = -1;
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(IDENTIFICATION_ID ,_ID);
			contentValues.put(OPERATOR_NAME ,operator_Name);
			contentValues.put(LOCATION ,Location);
			contentValues.put(COUNTRY ,Country);
			contentValues.put(POULTRY ,Poultry);
			contentValues.put(BOVINE ,Bovine);
			contentValues.put(OVINE ,Ovine);
			contentValues.put(PORCINE ,Porcine);
			contentValues.put(RED_MEAT ,Red_Meat);
			contentValues.put(FISH ,Fish);
			contentValues.put(DIARY_UNKNOWN ,Diary_Unknown);
			contentValues.put(DIARY_BOVINE ,Diary_Bovine);
			contentValues.put(DIARY_OVINE ,Diary_Ovine);
			contentValues.put(DIARY_CAPRINE ,Diary_Caprine);
			contentValues.put(EGGS ,Eggs);
			contentValues.put(UNKNOWN_FIRST ,Unknown_First);
			contentValues.put(CP ,cp);
			contentValues.put(CS ,cs);
			contentValues.put(EPC ,epc);
			contentValues.put(MM ,mm);
			contentValues.put(MP ,mp);
			contentValues.put(PP ,pp);
			contentValues.put(RW ,rw);
			contentValues.put(SH ,sh);
			contentValues.put(PURIFICATION_CENTER, purification_center);
			contentValues.put(FRESH_PRODUCTS_PLANT, fresh_products_plant);
			contentValues.put(WHOLE_SALE_MARKET, whole_sale_market);
			contentValues.put(AUCTION_HALL, auction_hall);
			contentValues.put(COLLECTION_CENTRE, collection_centre);
			contentValues.put(UNKNOWN, unknown);
			contentValues.put(IS_LOGO_PRESENT, logoPresent);
			contentValues.put(IS_FREEDOM_FOOD, freedomFood);
			contentValues.put(IS_MSC, msc);
			contentValues.put(IS_HALAL, halal);

			rowId = sqLiteDatabase.insertWithOnConflict(OPERATORS_CSV, null, contentValues, 
					SQLiteDatabase.CONFLICT_REPLACE) ;
		}
		catch (Exception e)
		{
		}

		return rowId;
	}

	/**
	 * Unlike insertOperators, nothing is caught here, so a null handle or a failing insert throws
	 * to the caller. The log line runs before the insert, so it appears even when the insert does
	 * not succeed.
	 */
	public long insertAudits(String _ID,String Trading_Name,String Audit_Date,
			String Hygnic_Production,String Hygnic_Evn,
			String Animal_Welfare,String Hazard,String Outcome)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(IDENTIFICATION_ID ,_ID);
		contentValues.put(TRADING_NAME ,Trading_Name);
		contentValues.put(AUDIT_DATE ,Audit_Date);
		contentValues.put(HYGIENIC_PRODUCTION ,Hygnic_Production);
		contentValues.put(EH_GHP ,Hygnic_Evn);
		contentValues.put(ANIMAL_WELFARE ,Animal_Welfare);
		contentValues.put(HAZARD ,Hazard);
		contentValues.put(OUTCOME ,Outcome);

		System.out.println("Audits Inserted with outcome: " +
				Outcome+"and Id: "+_ID);
		return sqLiteDatabase.insertWithOnConflict(AUDIT_CSV, 
				null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Binds productID as a parameter and returns every column of rows whose _id equals it; the
	 * caller must close the cursor.
	 */
	public Cursor getOperatorCSV(String productID) 
	{
		Cursor cursor = sqLiteDatabase.query(
				OPERATORS_CSV, null,
				IDENTIFICATION_ID + " = ? ", new String[] { productID }, null, null, null);

		return (cursor);
	}
	/**
	 * The trailing null is the limit argument, so no cap is put on the number of rows.
	 */
	public Cursor getAuditCSV(String productID) 
	{
		Cursor cursor = sqLiteDatabase.query
				(
						AUDIT_CSV, null,
						IDENTIFICATION_ID + " = ? ", new String[] { productID }, null, null, null,null
						);

		return (cursor);
	}

	/**
	 * Adds a row with only result_data set; any exception, including a null handle before opening,
	 * is ignored.
	 */
	public void insertSavedResult(String Result_Data)
	{
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(RESULT_DATA ,Result_Data);

			sqLiteDatabase.insert(SAVED_RESULT, null, contentValues);

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns all rows with no ordering requested.
	 */
	public Cursor getSavedResult() 
	{
		Cursor cursor = sqLiteDatabase.query(
				SAVED_RESULT, null,
				null, null, null, null, null, null);

		return (cursor);
	}

	/**
	 * Each of the three delete methods empties its whole table with a null where clause and
	 * returns the number of rows removed.
	 */
	public int deleteSavedResult() 
	{
		return (sqLiteDatabase.delete(SAVED_RESULT, null, null));
	}

	public int deleteAuditData() 
	{
		return sqLiteDatabase.delete(AUDIT_CSV, null, null);
	}

	public int deleteOperatorData()
	{
		return sqLiteDatabase.delete(OPERATORS_CSV, null, null);
	}
}
