/*
 * Shows the stored details for one product code, passed in the "P_id" extra, and records whether
 * the user answered yes, no or went back. onCreate reads two local database queries (operator and
 * audit) into the product_info views, then closes the database. Each answer goes one of two ways:
 * with a connection it is sent by SendDataToServer; without one, saveData stores it as a JSON row.
 * Both paths end by finishing the activity. startTime and mCurrenLocation are set during onCreate
 * and read later by both paths to report how long the screen was open and where the device was.
 */
package com.data.wtfclientproject;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.wtfclientproject.data.AppPreferences;
import com.data.wtfclientproject.database.WhereThisFormDB2;
import com.data.wtfclientproject.fragment.AlertDialogFragment;
import com.data.wtfclientproject.network.JSONParser;
import com.data.wtfclientproject.network.ResponseToServer;
import com.data.wtfclientproject.utils.CurrentLocation;
import com.data.wtfclientproject.utils.CurrentLocation.LocationResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveInfoActivity extends BaseActivity {

	/**
	 * Opened and closed within onCreate; saveData opens its own separate adapter.
	 */
	private WhereThisFormDB2 sqlAdp;
	/**
	 * Holds the audit query result only until onCreate closes it.
	 */
	Cursor audit_cursor;
	ImageView img;
	TextView txt;
	/**
	 * Filled by index from the operator row: indexes 0 to 10 each match one column read in
	 * onCreate, and a "1" there adds an icon.
	 */
	String[] meatTypeFlags = {"0","0","0","0","0", "0","0","0","0","0","0","0"};
	/**
	 * operation starts empty and collects a comma-separated list of the operation types marked
	 * "1", built once in onCreate.
	 */
	String operation = "",productID;
	String searchedcode,value,result; 
	String location,dialogText,timesrchrslt,currentTime;
	/**
	 * Set only on the back path so that onPostExecute skips the "search again" toast.
	 */
	boolean mIsBackPressed = false;
	/**
	 * Keeps this placeholder until the location callback delivers a fix, so an answer given before
	 * then reports the placeholder text.
	 */
	String mCurrenLocation = "location not found";
	/**
	 * Wall-clock milliseconds when onCreate ran; the answer paths subtract it from the current
	 * time to give the seconds the screen was open.
	 */
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info);
		
		// Starts the location request first, so a fix has the most time to arrive before the user
		// answers.
		getLocation();
		
		WebView mWebView = (WebView) findViewById(R.id.ProductInfoWebView);
		mWebView.loadUrl("file:///android_asset/explanation.html");
		txt = (TextView)findViewById(R.id.productInfoFindOutMoreByClicking);
		txt.setText(getResources().getString(R.string.find_out_more_by_clicking));
		
		txt = (TextView)findViewById(R.id.productInfoFindOutMoreByClickingFoodFreedom);
		txt.setText(getResources().getString(R.string.find_out_more_by_clicking_freedom_food));
		
		LinearLayout layoutYes = (LinearLayout) findViewById(R.id.yesBought);
		layoutYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Online, the answer goes to the server and the activity finishes in
				// onPostExecute; offline, saveData queues it locally and finishes right away.
				if(JSONParser.isConnected(RetrieveInfoActivity.this)){
					showProgressDialog(getString(R.string.please_wait));
					new SendDataToServer().execute(productID,location,"yes");
				}else{
					saveData(productID,"yes");
				}
			}
		});
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.noWayWTF);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(JSONParser.isConnected(RetrieveInfoActivity.this)){
					showProgressDialog(getString(R.string.please_wait));
					new SendDataToServer().execute(productID,location,"no");
				}else{
					saveData(productID,"no");
				}
			}
		});
		
		txt = (TextView)findViewById(R.id.backBtn);
		txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
		
	
		Intent intent = getIntent();
		productID = intent.getStringExtra("P_id");
		long timeStamp = AppPreferences.getPreferenceInstance(this).getTimeStamp();
		
		String[] month = new String[12];
		month[0] = "Jan"; month[1] = "Feb"; month[2] = "Mar"; month[3] = "Apr";
		month[4] = "May";month[5] = "Jun";	month[6] = "Jul";	month[7] = "Aug";
		month[8] = "Sep";	month[9] = "Oct";	month[10] = "Nov";	month[11] = "Dec";
		
		Calendar calender = Calendar.getInstance();
		// Hour and minute are not zero-padded, so 9:05 becomes "9:5".
		currentTime = calender.get(Calendar.HOUR_OF_DAY)+":"+calender.get(Calendar.MINUTE);
		startTime = calender.getTimeInMillis();
		// stored timestamp is in seconds
		calender.setTimeInMillis(timeStamp*1000);
		int year = calender.get(Calendar.YEAR);
		// Keeps the last two digits of the year; a year ending in 07 shows as "7", since the value
		// is not padded.
		year = year%100;
		txt = (TextView) findViewById(R.id.DateAndTime);
		// Calendar.MONTH is zero-based and indexes the month array directly, so index 0 prints
		// "Jan".
		txt.setText(""+calender.get(Calendar.DATE)+"-"+month[calender.get(Calendar.MONTH)]+"-"+year);
		
		 
		
		sqlAdp=new WhereThisFormDB2(this);
		sqlAdp.openDataBase();

		Cursor cursor = this.sqlAdp.getOperatorCSV(productID);
		
		if(cursor != null && cursor.getCount() > 0){
			
			// Moves from before the first row onto the first row; only this row is read.
			cursor.moveToNext();
		
			// Strings from this row are trimmed or compared without null checks, so these columns
			// are expected to hold values; "processing" is the only operation column that is
			// checked for null.
			value = cursor.getString(cursor.getColumnIndex("_id"));
			txt = (TextView)findViewById(R.id.PI_Identification);
			value = value.trim();
			txt.setText(value);
			
			value = cursor.getString(cursor.getColumnIndex("operator_name"));
			txt = (TextView)findViewById(R.id.PI_OperatorName);
			value = value.trim();
			txt.setText(value);
	
			location = cursor.getString(cursor.getColumnIndex("location"));
			txt = (TextView)findViewById(R.id.PI_Location);
			location = location.trim();
			txt.setText(location);
			
			value = cursor.getString(cursor.getColumnIndex("country"));
			txt = (TextView)findViewById(R.id.PI_country);
			value = value.trim();
			txt.setText(value);
			
			// Index of the next free icon slot, so icons fill from the left with no gaps; there
			// are 11 slots for the 11 flags, so count cannot pass the array end.
			int count = 0;
			ImageView[] images = {(ImageView)findViewById(R.id.PI_Img1),(ImageView)findViewById(R.id.PI_Img2),
					(ImageView)findViewById(R.id.PI_Img3),(ImageView)findViewById(R.id.PI_Img4),(ImageView)findViewById(R.id.PI_Img5),
					(ImageView)findViewById(R.id.PI_Img6),(ImageView)findViewById(R.id.PI_Img7),(ImageView)findViewById(R.id.PI_Img8),
					(ImageView)findViewById(R.id.PI_Img9),(ImageView)findViewById(R.id.PI_Img10),(ImageView)findViewById(R.id.PI_Img11)};
			
			meatTypeFlags[0]=cursor.getString(cursor.getColumnIndex("poultry"));
			meatTypeFlags[1]=cursor.getString(cursor.getColumnIndex("bovine"));
			meatTypeFlags[2]=cursor.getString(cursor.getColumnIndex("ovine"));
			meatTypeFlags[3]=cursor.getString(cursor.getColumnIndex("porcine"));
			meatTypeFlags[4]=cursor.getString(cursor.getColumnIndex("red_meat"));
			meatTypeFlags[5]=cursor.getString(cursor.getColumnIndex("fish"));
			meatTypeFlags[6]=cursor.getString(cursor.getColumnIndex("diary_unknown"));
			meatTypeFlags[7]=cursor.getString(cursor.getColumnIndex("diary_bovine"));
			meatTypeFlags[8]=cursor.getString(cursor.getColumnIndex("diary_ovine"));
			meatTypeFlags[9]=cursor.getString(cursor.getColumnIndex("diary_caprine"));
			meatTypeFlags[10]=cursor.getString(cursor.getColumnIndex("eggs"));
				
			if(meatTypeFlags[0].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_poultry));
			}if(meatTypeFlags[1].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_bovine));
			}
			if(meatTypeFlags[2].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_ovine));
			}
			if(meatTypeFlags[3].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_porcine));
			}
			if(meatTypeFlags[4].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_red_meat));
			}
			if(meatTypeFlags[5].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_fish));
			}
			if(meatTypeFlags[6].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_dairy));
			}
			if(meatTypeFlags[7].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_dairy_cow));
			}
			if(meatTypeFlags[8].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_dairy_sheep));
			}
			if(meatTypeFlags[9].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_dairy_goat));
			}
			if(meatTypeFlags[10].equals("1")){
				images[count++].setImageDrawable(getResources().getDrawable(R.drawable.ic_poultry));
			}if(count == 0){
				txt = (TextView)findViewById(R.id.PI_MeatType);
				txt.setVisibility(View.GONE);
			}
			
			String cuttingPlant = cursor.getString(cursor.getColumnIndex("cuttingPlant"));
			String coldStore = cursor.getString(cursor.getColumnIndex("coldStore"));
			String packingCentre = cursor.getString(cursor.getColumnIndex("packingCenter"));
			String minceMeat = cursor.getString(cursor.getColumnIndex("minceMeat"));
			String meatPreperation = cursor.getString(cursor.getColumnIndex("meatPreperation"));
			
			String proccessing = cursor.getString(cursor.getColumnIndex("processing"));
			
			String rewrapping = cursor.getString(cursor.getColumnIndex("reWrapping"));
			String slaughterhouse = cursor.getString(cursor.getColumnIndex("slaughterHouse"));
			
			String purificationCentre = cursor.getString(cursor.getColumnIndex("purification_center"));
			String freshproductplant =  cursor.getString(cursor.getColumnIndex("fresh_products_plant"));
			String wholeSaleMarket =  cursor.getString(cursor.getColumnIndex("whole_sale_market"));
			String auctionHall =  cursor.getString(cursor.getColumnIndex("auction_hall"));
			String collectionCentre =  cursor.getString(cursor.getColumnIndex("collection_centre"));
			String unknown = cursor.getString(cursor.getColumnIndex("unknown"));
			
			// Each flag equal to "1" appends its label plus ", "; for example cuttingPlant and
			// coldStore set give "Cutting Plant, Cold Store, ".
			txt = (TextView)findViewById(R.id.PI_OPNTxt1);
			
			if(cuttingPlant.equals("1")){
				operation+="Cutting Plant, ";
			}else{operation+="";}
			if(coldStore.equals("1")){
				operation+="Cold Store, ";
			}else{operation+="";}
			if(packingCentre.equals("1")){
				operation+="Packing Center, ";
			}else{operation+="";}
			if(minceMeat.equals("1")){
				operation+="Mince Meat, ";
			}else{operation+="";}
			if(meatPreperation.equals("1")){
				operation+="Meat Preparation, ";
			}else{operation+="";}
			if(proccessing!=null && proccessing.equals("1")){
				operation+="Processing, ";
			}else{operation+="";}
			if(rewrapping.equals("1")){
				operation+="Re-Wrapping, ";
			}else{operation+="";}
			if(slaughterhouse.equals("1")){
				operation+="Slaughterhouse, ";
			}else{operation+="";}
			
			if(purificationCentre.equalsIgnoreCase("1")){
				operation+="Purification Centre, ";
			}else{operation+="";}
			
			if(freshproductplant.equalsIgnoreCase("1")){
				operation+="Fresh Products Plant, ";
			}else{operation+="";}
			
			if(wholeSaleMarket.equalsIgnoreCase("1")){
				operation+="Wholesale Market, ";
			}else{operation+="";}
			
			if(auctionHall.equalsIgnoreCase("1")){
				operation+="Auction Hall, ";
			}else{operation+="";}
			
			if(collectionCentre.equalsIgnoreCase("1")){
				operation+="Collection Centre, ";
			}else{operation+="";}
			
			// "Unknown" is added only when its flag is "1" and each operation flag named in this
			// condition is "0" (processing may also be null).
			if(unknown.equals("1") && coldStore.equals("0") &&
					packingCentre.equals("0") &&
				minceMeat.equals("0") &&
				meatPreperation.equals("0") &&
				(proccessing == null || proccessing.equals("0")) &&
				rewrapping.equals("0") &&
				slaughterhouse.equals("0")){
				operation+="Unknown, ";
			}else{operation+="";}
			
			int l = operation.length();
			
			
			
			// drop the trailing ", "
			if(l>2){
				operation = operation.substring(0, l-2);
			}
			
			
			txt.setText(operation);
			
			String isLogoPresent = cursor.getString(cursor.getColumnIndex("logoPresent"));
			
			String isfreedomFood = cursor.getString(cursor.getColumnIndex("freedomFood"));
			String isMsc = cursor.getString(cursor.getColumnIndex("msc"));
			String isHalal = cursor.getString(cursor.getColumnIndex("halal"));
			
			// Starts at 4 and moves up or down by one for each of the four logo columns that has a
			// value; it reaches 0 only when all four hold a value other than "1", and then the
			// whole section is hidden.
			int additionalInformationCount = 4;
			LinearLayout additionalLayout;
			
			// A null column leaves both the layout and the count untouched; the other three
			// columns also skip the literal text "null".
			if(isLogoPresent != null){
				additionalLayout = (LinearLayout)findViewById(R.id.PI_AditionalInformationTextBg);
				if(isLogoPresent.equalsIgnoreCase("1")){
					additionalLayout.setVisibility(View.VISIBLE);
					additionalInformationCount++;
					ImageView productInfoFoodStandardImg = (ImageView)findViewById(R.id.productInfoFoodStandardImg);
					productInfoFoodStandardImg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(RetrieveInfoActivity.this,AdditonalProvenanceInfoActivity.class);
							startActivity(myIntent);
						}
					});
				}else{
					additionalInformationCount--;
					additionalLayout.setVisibility(View.GONE);
				}
			}
			
			if(isfreedomFood != null && !isfreedomFood.equalsIgnoreCase("null")){
				additionalLayout = (LinearLayout)findViewById(R.id.PI_AditionalInformationTextFreedomFoodBg);
				if(isfreedomFood.equalsIgnoreCase("1")){
					additionalLayout.setVisibility(View.VISIBLE);
					additionalInformationCount++;
					ImageView productInfoFoodFreedomImg = (ImageView)findViewById(R.id.productInfoFoodFreedomImg);
					productInfoFoodFreedomImg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(RetrieveInfoActivity.this,FreedomFoodInformationActivity.class);
							startActivity(myIntent);
						}
					});
				}else{
					additionalInformationCount--;
					additionalLayout.setVisibility(View.GONE);
				}
			}
			if(isMsc != null && !isMsc.equalsIgnoreCase("null")){
				additionalLayout = (LinearLayout)findViewById(R.id.food_msc_layout);
				if(isMsc.equalsIgnoreCase("1")){
					additionalLayout.setVisibility(View.VISIBLE);
					additionalInformationCount++;
					ImageView logo = (ImageView)findViewById(R.id.logo_msc);
					logo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(RetrieveInfoActivity.this,AdditonalProvenanceInfoActivity.class);
							startActivity(myIntent);
						}
					});	
				}else{
					additionalInformationCount--;
					additionalLayout.setVisibility(View.GONE);
				}
			}
			if(isHalal != null && !isHalal.equalsIgnoreCase("null")){
				additionalLayout = (LinearLayout)findViewById(R.id.food_halal_layout);
				if(isHalal.equalsIgnoreCase("1")){
					additionalLayout.setVisibility(View.VISIBLE);
					additionalInformationCount++;
					ImageView logoHalal = (ImageView)findViewById(R.id.logo_halal);
					// Tapping the halal logo opens the same activity as the food-standard and MSC
					// logos.
					logoHalal.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(RetrieveInfoActivity.this,AdditonalProvenanceInfoActivity.class);
							startActivity(myIntent);
						}
					});	
				}else{
					additionalLayout.setVisibility(View.GONE);
					additionalInformationCount--;
				}
			}
			
			if(additionalInformationCount <= 0){
				LinearLayout additionalLayout1 = (LinearLayout)findViewById(R.id.PI_AditionalInformationBg);
				additionalLayout1.setVisibility(View.GONE);
			}
		}else{
			
			// finish() does not end onCreate, so the audit query, the database close and the
			// animation below still run for a missing product.
			setResult(RESULT_OK);
			finish();
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		audit_cursor = this.sqlAdp.getAuditCSV(productID);
		
		System.out.println("Audit Id: "+productID);
		
		// An audit row fills in the date and outcome; with no row, the audit summary, its table
		// and the explanation web view are hidden.
		if(audit_cursor != null && audit_cursor.getCount() > 0){
			System.out.println("Inside Cursot not null: "+productID);
			audit_cursor.moveToNext();
			
			value = audit_cursor.getString(audit_cursor.getColumnIndex("audit_date"));
			txt = (TextView)findViewById(R.id.PI_AuditDate);
			// An empty or null date shows as blank rather than the text "null".
			if(!TextUtils.isEmpty(value))
				txt.setText(""+value);
			else txt.setText("");
			
			value = audit_cursor.getString(audit_cursor.getColumnIndex("outcome"));
			// The text "Not Relevant" is shown as "Unaudited"; every outcome gets the blue
			// background.
			if(value.equalsIgnoreCase("Not Relevant"))
			{
				value = "Unaudited";
			}
			txt = (TextView)findViewById(R.id.PI_AnimalWelfareTxt);
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_blue));
			txt.setText(value);
			
			
		}else {
			System.out.println("Inside Audit Cursor null...");
			
			txt = (TextView)findViewById(R.id.PI_AuditSammary);
			txt.setVisibility(View.GONE);
			LinearLayout tbl=(LinearLayout)findViewById(R.id.PI_TL3);
			tbl.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
		
		if(audit_cursor != null){
			audit_cursor.close();
		}
		// All reads are done by this point, so the database can close before the user answers.
		this.sqlAdp.close();
		
		Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.PI_linearLayout);
		mainLayout.startAnimation(slideLeft);
		
	}
	
	/**
	 * super is not called. The screen closes only through saveData or onPostExecute.
	 * mIsBackPressed marks this path so the "search again" toast is skipped.
	 */
	@Override
	public void onBackPressed() {
		
		if(JSONParser.isConnected(this)){
			showProgressDialog(getString(R.string.please_wait));
			mIsBackPressed = true;
			new SendDataToServer().execute(productID,location,"back");
		}else{
			saveData(productID,"back");
		}
	}

	/**
	 * Maps an audit outcome, ignoring case, to a background colour: two satisfactory grades get
	 * greens, two improvement grades get red or orange, and anything else gets light gray.
	 */
	public void changeTxtBG(TextView txt, String value){
		
		if(value.equalsIgnoreCase("Generally Satisfactory"))
		{
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_darkgreen));
		}
		else if(value.equalsIgnoreCase("Good"))
		{
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_lightgreen));
		}
		else if(value.equalsIgnoreCase("Urgent Improvement Necessary"))
		{
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_darkred));
		}
		else if(value.equalsIgnoreCase("Improvement Necessary"))
		{
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_lightorange));
		}
		else{
			txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_light_gray));
		}
	
	}
	
	/**
	 * Translates a rating word, ignoring case, into its string resource; any other value,
	 * including an unmatched word, returns null.
	 */
	private String changeString(String value){
		String text = null;
		if(value.equalsIgnoreCase("Adequate")){
            		text = getString(R.string.text_adequate);
		}else if(value.equalsIgnoreCase("Good")){
			     text = getString(R.string.text_good);
		}else if(value.equalsIgnoreCase("poor")){
			    text = getString(R.string.text_poor);
		}else if(value.equalsIgnoreCase("Weak")){
			    text = getString(R.string.text_weak);
		}
		
		return text;
		
	}
	/**
	 * Maps the audit codes "1" to "4" to their text resources and returns null for any other code.
	 */
	private String changeStringForAuditText(String value){
		String text = null;
		if(value.equalsIgnoreCase("1")){
			    text = getString(R.string.text_audit_1);
		}else if(value.equalsIgnoreCase("2")){
			    text = getString(R.string.text_audit_2);
		}else if(value.equalsIgnoreCase("3")){
		            text = getString(R.string.text_audit_3);
		}else if(value.equalsIgnoreCase("4")){
			    text = getString(R.string.text_audit_4);
		}
		
		return text;
	}
	
	/**
	 * Builds the same fields that SendDataToServer puts in its query string, stores them as one
	 * JSON text row for later, and then closes the screen.
	 */
	public void saveData(String searchedcode,String result){
		
		Calendar c = Calendar.getInstance(); 
		// Month is shifted from zero-based, so the format is month/day/year with no padding.
		String date = ""+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DATE)+"/"+c.get(Calendar.YEAR);
		double currentTimeMS = c.getTimeInMillis();
		// Milliseconds since onCreate; dividing by 1000.00 gives seconds with a fraction, so 12500
		// ms is stored as 12.5.
		double timesrchrslt = currentTimeMS - startTime;
	
		 JSONObject jObj = new JSONObject();
		  try {
			jObj.put("time", currentTime);
			jObj.put("date",date);
		
			jObj.put("searchedcode",searchedcode);
			// Uses the device fix from getLocation, not the operator location read from the
			// database.
			jObj.put("location",mCurrenLocation);
			jObj.put("result", result);
			jObj.put("timesrchrslt", timesrchrslt/1000.00);
			
		} catch (JSONException e) {
			// A JSON error leaves out the remaining keys, but the partial object is still saved.
			e.printStackTrace();
		}
		
		WhereThisFormDB2 sqlAdp=new WhereThisFormDB2(this);
        sqlAdp.openToWrite();
        sqlAdp.insertSavedResult(jObj.toString());
        sqlAdp.close();
        // Ends the screen on every offline answer, including back, since onBackPressed does not
        // call super.
        finish();
		
	}
	
	/**
	 * Sends one answer as a GET request and closes the activity when the reply arrives; params are
	 * the product code, the location and the answer ("yes", "no" or "back").
	 */
	public class SendDataToServer extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			AppPreferences.getPreferenceInstance(RetrieveInfoActivity.this).getTimeStamp();
			String message = null;
			String searchedcode = params[0];
			// Only params[0] and params[2] are read; the location value sent to the server comes
			// from mCurrenLocation.
			String result = params[2];
			
			Calendar c = Calendar.getInstance(); 
			String date = ""+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DATE)+"/"+c.get(Calendar.YEAR);
			double currentTimeMS = c.getTimeInMillis();
			double timesrchrslt = currentTimeMS - startTime;
			
			// Only the searched code and the location pass through Uri.encode; time, date, result
			// and the seconds value are inserted as they are.
			String requestString = "http://wtf-server.example/WTF/createcsv.php?time="+currentTime+"&date="+date+"&searchedcode="+
			                       Uri.encode(searchedcode)+"&location="+Uri.encode(mCurrenLocation)+"&result="+result+"&timesrchrslt="+timesrchrslt/1000.00;
			
			JSONObject jsonObject = ResponseToServer.getJSONFromUrl(requestString);
			
			// A null response, or one without a "message" key, leaves message null, which
			// onPostExecute treats as failure.
			if(jsonObject != null){
				try {
					message = jsonObject.getString("message");
					System.out.print("message = "+message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// All three branches call finish(); the only difference is that a successful yes or no
			// answer also shows the "search again" toast.
			if(result != null && result.equalsIgnoreCase("success")){
				if(!mIsBackPressed){
					Toast.makeText(RetrieveInfoActivity.this, getString(R.string.search_again), Toast.LENGTH_LONG).show();
					finish();
				}else{
					finish();
				}
			}else{
				finish();
			}
		}

	}
	
	/**
	 * The callback can arrive after onCreate returns; a null location keeps the previous value.
	 */
	public void getLocation(){
		LocationResult locationResult = new LocationResult(){
		    @Override
		    public void gotLocation(Location location){
		    	 if(location != null){
		    		 mCurrenLocation = location.getLatitude()+","+location.getLongitude();
		    		}
		    }
		};
		CurrentLocation myLocation = new CurrentLocation();
		myLocation.getLocation(this, locationResult);
    }
	
	 /**
	  * Shows nothing for a null or empty message; otherwise the text goes to AlertDialogFragment
	  * under the "message" key.
	  */
	 private void showButtonDialog(String message){
		 
		 if( this != null && message != null && !message.equalsIgnoreCase("")){
			
			 AlertDialogFragment dialog = new AlertDialogFragment();
			 Bundle b = new Bundle();
			 b.putString("message",message);
			 dialog.setArguments(b);
			 dialog.show(getSupportFragmentManager(), AlertDialogFragment.class.getName());
		 }
		
	 }
	 
	 /**
	  * Parses a day/month/year string and reformats it, so "5/3/2014" becomes "05-Mar-14".
	  */
	 private String getFormattedDate(String oldDate){
		 if(!TextUtils.isEmpty(oldDate)){
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
		  
		try {
			Date date = new SimpleDateFormat("d/M/yyyy").parse(oldDate);
			return formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		 }
		// Empty input or a string that fails to parse returns an empty string instead of null.
		return "";
	 }
	 
	
}
