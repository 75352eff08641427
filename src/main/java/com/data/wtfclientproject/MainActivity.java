/*
 * Home screen that syncs a local database with a server and takes a product code to look up. On
 * creation it loads saved result rows into jArray; when online it uploads them first and then
 * compares the server timestamp with the stored one, or checks directly when nothing is saved. A
 * differing timestamp raises an update dialog, and confirming it starts a chain of DownloadData
 * tasks that page through operator and audit rows by the shared line counter, rewrite those
 * tables, and finally save the new timestamp. An entered code opens RetrieveInfoActivity. On each
 * resume the background cross-fades to the next of six drawables.
 */
package com.data.wtfclientproject;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.wtfclientproject.data.AppConstant;
import com.data.wtfclientproject.data.AppPreferences;
import com.data.wtfclientproject.database.WhereThisFormDB2;
import com.data.wtfclientproject.fragment.AlertDialogFragment;
import com.data.wtfclientproject.fragment.AlertWithTitleFragment;
import com.data.wtfclientproject.network.JSONParser;
import com.data.wtfclientproject.widget.EditTextViewLight;

import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MainActivity extends BaseActivity implements View.OnClickListener, AlertWithTitleFragment.OnClickOk
{
	EditTextViewLight		edt;
	String					productID;
	/**
	 * lastupdatedTime is read from preferences once in onCreate and sent with both server
	 * requests; newUpdatedTime holds the timestamp of the latest chunk that carried data.
	 */
	long					lastupdatedTime, newUpdatedTime;
	public JSONArray		jArray;
	WhereThisFormDB2		sqlAdp;
	/**
	 * Paging cursor sent as linenum: it starts at 0, each chunk replaces it with the server's
	 * value, and -1 ends the download chain.
	 */
	int						line	= 0;
	int						mRandomNum	= 0;
	/**
	 * Ensures the operator and audit tables are emptied only before the first chunk in this
	 * activity instance, so later chunks add to them.
	 */
	public boolean			mIsTablesDataDeleted;

	JSONArray				operators = null;
	JSONArray				audits = null;
	JSONArray				lineArray = null;
	
	private int resourceId[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sqlAdp = new WhereThisFormDB2(this);

		// createDataBase runs before openDataBase, so the saved-result query below has a database
		// to read.
		sqlAdp.createDataBase();
		sqlAdp.openDataBase();
		Cursor cursor = sqlAdp.getSavedResult();

		jArray = new JSONArray();
		lastupdatedTime = AppPreferences.getPreferenceInstance(MainActivity.this).getTimeStamp();

		while (cursor.moveToNext())
		{
			String data = cursor.getString(cursor.getColumnIndex("result_data"));

			JSONObject jObject;
			try
			{

				jObject = new JSONObject(data);
				// Each row is stored at its cursor position. A row whose result_data fails to
				// parse is logged and skipped, and JSONArray.put pads that index with null when a
				// later row is stored.
				jArray.put(cursor.getPosition(), jObject);
			}
			catch (JSONException e)
			{

				e.printStackTrace();
			}

		}
		cursor.close();

		// When offline, neither task runs and no dialog appears here.
		if (JSONParser.isConnected(MainActivity.this))
		{
			// This progress dialog is hidden by CheckDataUpdate.onPostExecute, or by
			// checkForUpdate when the connection has dropped.
			showProgressDialog(getString(R.string.checking_for_update));
			if (jArray.length() > 0)
			{
				// The upload goes first; its onPostExecute calls checkForUpdate, so the update
				// check follows it either way.
				new sendResultData().execute();
			}
			else
			{
				checkForUpdate();
			}
		}

		edt = (EditTextViewLight) findViewById(R.id.enterCode);
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Done action opens the lookup; returning false leaves the key event to
				// the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					productID = edt.getText().toString();
					productID = trimId(productID);
					Intent myIntent = new Intent(MainActivity.this, RetrieveInfoActivity.class);
					myIntent.putExtra("P_id", productID);
					// Request code 1 is matched in onActivityResult.
					startActivityForResult(myIntent, 1);
				}
				return false;
			}
		});

		findViewById(R.id.wtfAbout).setOnClickListener(this);
		findViewById(R.id.wtflegal).setOnClickListener(this);

		// Six backgrounds that changeBackground cycles through in this order.
		resourceId = new int[6];
		resourceId[0] = R.drawable.bg_main_1;
		resourceId[1] = R.drawable.bg_main_2;
		resourceId[2] = R.drawable.bg_main_3;
		resourceId[3] = R.drawable.bg_main_4;
		resourceId[4] = R.drawable.bg_main_5;
		resourceId[5] = R.drawable.bg_main_6;
		
	}

	/**
	 * For min 2 and max 5 the bound is 4, giving 2 through 5; max below min makes the bound zero
	 * or negative and nextInt throws IllegalArgumentException.
	 */
	public int randInt(int min, int max) 
	{
	    // Usually this can be a field rather than a method variable
	    Random rand = new Random();
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    
	    return randomNum;
	}
	
	private void checkForUpdate()
	{
		// Connectivity is tested again because this also runs after the upload task finishes.
		if (JSONParser.isConnected(MainActivity.this))
		{
			new CheckDataUpdate().execute();
		}
		else
		{
			hideProgressDialog();
			showDialog(getString(R.string.title_network_error), getString(R.string.message_not_able_to_connect));
		}
	}

	/**
	 * serverTimpStampLong stays 0 when the response is null or has no timestamp, and onPostExecute
	 * treats 0 as having nothing to report.
	 */
	private class CheckDataUpdate extends AsyncTask<String, Void, String>
	{
		long serverTimpStampLong;

		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl("http://wtf-server.example/WTF/checkupdate.php?timestamp=" + lastupdatedTime);

			if (json != null)
			{
				try
				{
					String serverTimpStamp = json.getString("timestamp");
					serverTimpStampLong = Long.parseLong(serverTimpStamp);
					System.out.println(serverTimpStamp);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return "Success";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			hideProgressDialog();

			// With 1000 stored and 1200 from the server the dialog appears; 1000 or a missing
			// value shows nothing.
			if (serverTimpStampLong != 0 && serverTimpStampLong != lastupdatedTime)
			{
				showUpdateDialog(getString(R.string.title_data_update), getString(R.string.message_data_update), getString(R.string.update), getString(R.string.skip));
			}
		}
	}

	private void sendRequest()
	{
		// Reached from onClickOk; the progress dialog shown here is hidden by the last
		// DownloadData in the chain.
		if (JSONParser.isConnected(MainActivity.this))
		{
			showProgressDialog(getString(R.string.downloading_new_data));
			new DownloadData().execute();
		}
		else
		{
			showDialog(getString(R.string.title_network_error), getString(R.string.message_not_able_to_connect));
		}
	}

	/**
	 * Each run fetches one chunk starting at line. The response carries line and timestamp as
	 * nested arrays with the value at [0][0], plus arrays of operator and audit rows.
	 */
	private class DownloadData extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			System.out.println("lastTime=: "+lastupdatedTime);
			System.out.println("lineNm=: "+line);
			
			System.out.println("Linenum=: "+line);
			System.out.println("TimeStamp=: "+lastupdatedTime);
			
			
			
			JSONObject json = jParser.getJSONFromUrl("http://wtf-server.example/WTF/operatoraudit.php?timestamp=" + lastupdatedTime + "&linenum=" + line);
			System.out.println("JSon =: "+json);
			if (json != null)
			{
				try
				{
					
					lineArray = json.getJSONArray("line");

					line = lineArray.getJSONArray(0).getInt(0);
					
					// A line of -1 means no more data, so the tables and newUpdatedTime are left
					// untouched.
					if( line != -1 )
					{
						operators = json.getJSONArray(AppConstant.TAG_OPERATORS);
						audits = json.getJSONArray(AppConstant.TAG_AUDIT);
						
						// The shared adapter is closed and replaced by a fresh writable one, and
						// the activity keeps using that new object afterwards.
						sqlAdp.close();
						sqlAdp = new WhereThisFormDB2(MainActivity.this);
						sqlAdp.openToWrite();
						
						if( !mIsTablesDataDeleted )
						{
							sqlAdp.deleteOperatorData();
							sqlAdp.deleteAuditData();
							mIsTablesDataDeleted = true;
						}
						
						for (int i = 0; i < operators.length(); i++)
						{
							
							String data = operators.getJSONArray(i).getString(0);

							// Forty slots are preset to "0" so that missing trailing fields insert
							// "0"; only the first 34 are passed to insertOperators.
							String[] fields = new String[40];
							for (int temp = 0; temp < 40; temp++)
							{
								fields[temp] = "0";
							}

							// nextToken("||") switches the delimiter set to the single character
							// '|', so a run of bars counts as one separator and empty fields drop
							// out: "12||Farm||||null" yields "12", "Farm", "null".
							StringTokenizer tok = new StringTokenizer(data);

							// Rows of zero or one character are skipped.
							if (data.length() > 1)
							{
								int j = 0;

								while (tok.hasMoreElements() && j < fields.length)
								{
									fields[j] = tok.nextToken("||");
									// The literal text null, in any case, is stored as "0".
									if( fields[j].equalsIgnoreCase("null"))
									{
										fields[j] = "0";
									}
									j++;
								}
								
								sqlAdp.insertOperators(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9], fields[10], fields[11], fields[12], fields[13], fields[14], fields[15], fields[16], fields[17], fields[18], fields[19], fields[20], fields[21], fields[22], fields[23], fields[24], fields[25], fields[26],
										fields[27], fields[28], fields[29], fields[30], fields[31], fields[32], fields[33]);
								System.out.println("Operators table updated..");
							}
						}
						
						for (int i = 0; i < audits.length(); i++)
						{
							// Unlike operator slots, audit slots are not prefilled: a row with
							// fewer than eight tokens passes null for the missing ones, and null
							// text is kept as is.
							String[] auditFields = new String[20];
							String data = audits.getJSONArray(i).getString(0);
							System.out.println("DATA IS: "+data);

							StringTokenizer tok = new StringTokenizer(data);

							if (data.length() > 1)
							{	
								int j = 0;

								while (tok.hasMoreElements() && j < auditFields.length)
								{
									auditFields[j] = tok.nextToken("||");
									j++;
								}
								sqlAdp.insertAudits(auditFields[0], auditFields[1], auditFields[2], auditFields[3], auditFields[4],
										auditFields[5], auditFields[6], auditFields[7]);
								System.out.println("Insertion Value: " + auditFields[0]+","+auditFields[1]+","+auditFields[7]);
							}
						}
						sqlAdp.close();

						// This is kept only in memory; it is saved after the chain ends.
						newUpdatedTime = json.getJSONArray("timestamp").getJSONArray(0).getLong(0);
					}
				
				}
				catch (JSONException e)
				{
					// A parse error closes the database, sets line to -1 and clears
					// newUpdatedTime, so the chain stops without saving a timestamp, although
					// "Success" is still returned.
					e.printStackTrace();
					sqlAdp.close();
					line = -1;
					newUpdatedTime = 0;
				}
				return "Success";
			}
			else
			{
				// A null response stops the chain, and because line is not -1 here, no timestamp
				// is saved.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Keep downloading the next chunk until the server reports line -1
			if( line != -1 && result != null )
			{
				new DownloadData().execute();
			}
			else
			{
				hideProgressDialog();
			}
			// The saved value comes from the last chunk that had data, because the final -1 chunk
			// does not read a timestamp; if the very first reply is -1, newUpdatedTime is still 0
			// and nothing is saved.
			if( line == -1 && newUpdatedTime != 0 )
			{
				AppPreferences.getPreferenceInstance(MainActivity.this).saveTimeStamp(newUpdatedTime);
			}
		}

	}

	public long getLastUpdatedTime()
	{
		return AppPreferences.getPreferenceInstance(this).getTimeStamp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{

		case 1:
			edt.setText("");
			// RESULT_OK from the lookup shows the error_text dialog; any other result only clears
			// the field.
			if (resultCode == RESULT_OK)
			{
				showDialog(getString(R.string.error_text));
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		edt.setText("");
		changeBackground();
	}

	/**
	 * Keeps only letters and digits and upper-cases them with the device's default locale, so "
	 * ab-12 c" becomes "AB12C".
	 */
	@SuppressLint("DefaultLocale")
	private String trimId(String id)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < id.length(); i++)
		{
			if (Character.isLetter(id.charAt(i)) || Character.isDigit(id.charAt(i)))
			{
				sb.append(id.charAt(i));
			}
		}
		return sb.toString().toUpperCase();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.wtfAbout:
			startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
			break;

		case R.id.wtflegal:
			startActivity(new Intent(MainActivity.this, LegalScreenActivity.class));
			break;
		}

	}

	private void changeBackground()
	{
		int bgIndex = AppPreferences.getPreferenceInstance(this).getCurrentBg();
		// The stored index advances and wraps, so a stored 5 gives 6, which is reset to 0.
		bgIndex++;
		if(bgIndex >= resourceId.length)
		{
			bgIndex = 0;
		}
		
		RelativeLayout mBackground = (RelativeLayout) findViewById(R.id.mainActivity);
		Drawable[] layers = new Drawable[2];

		Drawable current = mBackground.getBackground();

		// Layer 0 is the top layer of the previous transition, or the plain drawable when there
		// was no transition; a transition with only one layer leaves it null.
		if (current instanceof TransitionDrawable && ((TransitionDrawable) current).getNumberOfLayers() > 1)
		{
			TransitionDrawable transition = (TransitionDrawable) current;
			layers[0] = transition.getDrawable(transition.getNumberOfLayers() - 1);
		}

		if (layers[0] == null && !(current instanceof TransitionDrawable))
		{
			layers[0] = current;
		}
		layers[1] = getResources().getDrawable(resourceId[bgIndex]);

		TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
		transitionDrawable.setCrossFadeEnabled(true);
		mBackground.setBackgroundDrawable(transitionDrawable);
		// The cross-fade runs for 1000 ms.
		transitionDrawable.startTransition(1000);
		// The index is persisted so the cycle continues on the next resume and across launches.
		AppPreferences.getPreferenceInstance(this).saveCurrentBg(bgIndex);
	}
	
	private void showDialog(String message)
	{
		if (this != null)
		{
			AlertDialogFragment dialog = new AlertDialogFragment();

			Bundle b = new Bundle();

			b.putString("message", message);
			dialog.setArguments(b);
			dialog.show(getSupportFragmentManager(), AlertDialogFragment.class.getName());
		}
	}

	private void showDialog(String title, String message)
	{
		if (this != null)
		{
			AlertDialogFragment dialog = new AlertDialogFragment();
			Bundle b = new Bundle();
			b.putString("message", message);
			b.putString("title", title);
			dialog.setArguments(b);
			dialog.show(getSupportFragmentManager(), AlertDialogFragment.class.getName());
		}
	}

	private void showUpdateDialog(String title, String message, String ok, String cancel)
	{
		if (this != null)
		{
			AlertWithTitleFragment dialog = new AlertWithTitleFragment();
			// Registers this activity as the listener, so confirming the dialog calls onClickOk
			// and starts the download.
			dialog.setOnClickOk(this);
			Bundle b = new Bundle();
			b.putString("message", message);
			b.putString("title", title);
			b.putString("ok", ok);
			b.putString("cancel", cancel);

			dialog.setArguments(b);
			dialog.show(getSupportFragmentManager(), "Show Update Location daialog");
		}
	}

	@Override
	public void onClickOk()
	{
		sendRequest();
	}
	
	/**
	 * Sends every saved result as one URL-encoded JSON array in the query string; the upload
	 * counts as successful only when the reply contains a timestamp.
	 */
	private class sendResultData extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl("http://wtf-server.example/WTF/createcsvoff.php?data=" + Uri.encode(jArray.toString()));
			if (json != null)
			{
				try
				{
					String serverTimpStamp = json.getString("timestamp");
					System.out.println(serverTimpStamp);
					return "Success";
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Kept for the next connected start when the upload failed
			if (result != null)
			{
				// Saved rows are deleted only after a confirmed upload.
				sqlAdp.deleteSavedResult();
			}
			// The update check runs whether the upload succeeded or not.
			checkForUpdate();
		}
	}

}
