/*
 * Creates and accesses a local SQLite database with three tables: operator records keyed by a text
 * id, audit records keyed the same way, and a list of saved results with auto-numbered ids. A
 * caller builds the object with a Context and calls openToRead or openToWrite, which creates the
 * inner helper and gets a database handle. It then runs the insert, query and delete methods,
 * which all go through that one handle, and finally calls close. The inner helper creates all
 * three tables the first time the file is made. The name WTF_DATABASE and version 5 are the same
 * ones WhereThisFormDB2 uses.
 */
package com.data.wtfclientproject.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhereThisFormDB
{
	/**
	 * Kept only so the open methods can build a helper later; the constructor itself touches no
	 * database.
	 */
	private Context context;
	
	public static final String DATABASE_NAME = "WTF_DATABASE";
	/**
	 * Passed to the helper; because onUpgrade does nothing, a file created at a lower version
	 * keeps its existing tables when opened with 5.
	 */
	public static final int DATABASE_VERSION = 5;
	
	/**
	 * Both this and the handle below stay null until openToRead or openToWrite runs, so every
	 * other method needs one of those calls first.
	 */
	private SQLiteHelper sqLiteHelper;
	/**
	 * Shared handle for all inserts, queries and deletes; each open call replaces it with a fresh
	 * one from a new helper.
	 */
	private SQLiteDatabase sqLiteDatabase;
	
	///Identification
		//// Table Name
		public static final String OPERATORS_CSV = "OPERATORS_CSV";
		/**
		 * Both OPERATORS_CSV and AUDIT_CSV are keyed by the _id column, and each create script
		 * ends with UNIQUE(_id) ON CONFLICT REPLACE, so a plain insert with an id already present
		 * deletes the old row and stores the new one instead of failing.
		 */
		public static final String AUDIT_CSV = "AUDIT_CSV";
		public static final String SAVED_RESULT = "SAVED_RESULT";
		
		//// Columns
		public static final String IDENTIFICATION_ID = "_id";
		
		
		public static final String OPERATOR_NAME = "operator_name";
		public static final String LOCATION = "location";
		public static final String COUNTRY = "country";
		
		/**
		 * The columns from here to halal are declared integer in the operators table, while
		 * insertOperators passes Strings; SQLite's integer affinity stores numeric text such as
		 * "1" as the number 1 and keeps non-numeric text as text.
		 */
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
		
		//// CREATE STATEMENT
		private static final String SCRIPT_CREATE_OPERATORS = "create table " +
				OPERATORS_CSV + "(" + IDENTIFICATION_ID
				+ " varchar primary key, " + OPERATOR_NAME + " text , "
				+ LOCATION +" text , "
				+ COUNTRY + " text , "
				+ POULTRY + " integer, "
				+ BOVINE + " integer, "
				+ OVINE + " integer, "
				+ PORCINE + " integer, " 
				+ RED_MEAT + " integer, "
				+ FISH +" integer, "
				+ DIARY_UNKNOWN + " integer, "
				+ DIARY_BOVINE + " integer, "
				+ DIARY_OVINE + " integer, "
				+ DIARY_CAPRINE + " integer, "
				+ EGGS + " integer, "
				+ UNKNOWN_FIRST + " integer, "
				+ CP + " integer, "
				+ CS + " integer, "
				+ EPC + " integer, "
				+ MM + " integer, "
				+ MP + " integer, "
				+ PP + " integer, "
				+ RW + " integer, "
				+ SH + " integer, "
				+ PURIFICATION_CENTER + " integer, "
				+ FRESH_PRODUCTS_PLANT + " integer, "
				+ WHOLE_SALE_MARKET + " integer, "
				+ AUCTION_HALL + " integer, "
				+ COLLECTION_CENTRE + " integer, "
				+ UNKNOWN + " integer, "
				+ IS_LOGO_PRESENT + " integer,"
				+ IS_FREEDOM_FOOD + " integer ,"
				+ IS_MSC + " integer,"
				+ IS_HALAL + " integer ,"
				+ "UNIQUE (" + IDENTIFICATION_ID
				+ ") ON CONFLICT REPLACE);";
		
		/**
		 * Every audit column has text type, so values come back as the strings that insertAudits
		 * was given.
		 */
		private static final String SCRIPT_CREATE_AUDITS = "create table " +
				AUDIT_CSV + "(" + IDENTIFICATION_ID
				+ " varchar primary key, " + TRADING_NAME + " text , "
				+ AUDIT_DATE +" text , "
				+ HYGIENIC_PRODUCTION + " text , "
				+ EH_GHP + " text , "
				+ ANIMAL_WELFARE + " text , "
				+ HAZARD + " text ,"
				+ OUTCOME + " text , "
				+ "UNIQUE (" + IDENTIFICATION_ID
				+ ") ON CONFLICT REPLACE);";
		/**
		 * AUTOINCREMENT keeps ids rising even after rows are deleted: if rows 1 to 3 are removed
		 * by deleteSavedResult, the next insert still gets 4, because SQLite keeps the highest id
		 * used in its sequence table.
		 */
		private static final String SCRIPT_CREATE_SAVED_RESULT = "create table " +
				SAVED_RESULT + "(" + RESULT_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
				+ RESULT_DATA + " text );";
		
		//// Constructor
		public WhereThisFormDB(Context context) 
		{
			this.context = context;
		}
		
		public WhereThisFormDB openToRead() throws SQLException 
		{
			sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Getting the database makes the helper run onCreate when the file is new; despite the
			// name, the handle can still be writable when storage allows it.
			sqLiteDatabase = sqLiteHelper.getReadableDatabase();
			return this;
		}
	
		public WhereThisFormDB openToWrite() throws SQLException 
		{
			sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			sqLiteDatabase = sqLiteHelper.getWritableDatabase();
			return this;
		}
	
		public void close() 
		{
			// Closes through the helper from the most recent open call; calling it before any open
			// throws a NullPointerException because sqLiteHelper is still null.
			sqLiteHelper.close();
		}
		
		
		/**
		 * Stores one operator row whose 34 arguments map in order onto the columns, replacing any
		 * row with the same _id. SQLiteDatabase.insert reports a failed insert by returning -1
		 * rather than throwing, and that value is dropped here. Any other exception, such as a
		 * null handle before opening, is caught and ignored, so the caller gets no sign of
		 * failure.
		 */
		public void insertOperators(String _ID,String operator_Name,String Location,String Country,
				String Poultry,String Bovine,String Ovine,String Porcine,String Red_Meat,String Fish,String Diary_Unknown,String Diary_Bovine
				,String Diary_Ovine,String Diary_Caprine,String Eggs,String Unknown_First,String cp,String cs,String epc,String mm,String mp,
				String pp,String rw,String sh,String purification_center,String fresh_products_plant, String whole_sale_market, String auction_hall,String collection_centre,
				String unknown,String logoPresent,String freedomFood,String msc,String halal)
		{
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
						
			sqLiteDatabase.insert(OPERATORS_CSV, null, contentValues);
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * Stores one audit row keyed by _ID, replacing any row with the same id; Hygnic_Evn goes
		 * into the eh_gph column. As in insertOperators, a failure gives the caller neither a
		 * result nor an exception.
		 */
		public void insertAudits(String _ID,String Trading_Name,String Audit_Date,String Hygnic_Production,String Hygnic_Evn,
				String Animal_Welfare,String Hazard,String Outcome)
		{
			try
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
			
			sqLiteDatabase.insert(AUDIT_CSV, null, contentValues);
			// Runs after insert whether or not the row was stored, since the -1 failure result is
			// not checked.
			System.out.println("Audits Inserted: Outcome value:"+Outcome);
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * The first argument is not stored, since _id is an INTEGER key that text can't fill. SQLite
		 * assigns the next AUTOINCREMENT _id.
		 */
		public void insertSavedResult(String Trading_Name,String Result_Data)
		{
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put(RESULT_DATA ,Result_Data);
			
			// Each call adds a new row; identical data is never merged with an earlier row.
			sqLiteDatabase.insert(SAVED_RESULT, null, contentValues);
			
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * Binds productID to the ? placeholder instead of putting it into the SQL text, and
		 * returns all columns of the matching row. Because _id is unique, the cursor holds zero or
		 * one row, and the caller owns the cursor and must close it.
		 */
		public Cursor getOperatorCSV(String productID) 
		{
			Cursor cursor = sqLiteDatabase.query(
					OPERATORS_CSV, null,
					IDENTIFICATION_ID + " = ? ", new String[] { productID }, null, null, null);
			
			return (cursor);
		}
		/**
		 * The extra trailing null is the limit argument, so this works like getOperatorCSV, only
		 * on the audit table.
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
		 * Returns every saved result with all columns; no ordering is requested, so callers should
		 * not depend on row order.
		 */
		public Cursor getSavedResult() 
		{
			Cursor cursor = sqLiteDatabase.query(
					SAVED_RESULT, null,
					null, null, null, null, null, null);
			
			return (cursor);
		}
		
		/**
		 * A null where clause removes all rows, and the return value is the number removed, which
		 * is 0 for an empty table; the other two delete methods work the same way.
		 */
		public int deleteOperatorCSV() 
		{
			return (sqLiteDatabase.delete(OPERATORS_CSV, null, null));
		}
		public int deleteAuditCSV() 
		{
			return (sqLiteDatabase.delete(AUDIT_CSV, null, null));
		}
		public int deleteSavedResult() 
		{
			return (sqLiteDatabase.delete(SAVED_RESULT, null, null));
		}
		
	//// Class(Helper)
	public class SQLiteHelper extends SQLiteOpenHelper 
	{

		public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the file does not exist yet and creates the three tables in order;
		 * afterwards the helper stamps the file with version 5.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(SCRIPT_CREATE_OPERATORS);
			db.execSQL(SCRIPT_CREATE_AUDITS);
			db.execSQL(SCRIPT_CREATE_SAVED_RESULT);
		}

		/**
		 * Left empty, so a version change never alters the schema; tables later added to the
		 * scripts would not appear in a file that already exists.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		}
		
	}
}
