/*
 * Each test class extends this. Before every test the static preferences object is dropped, and
 * after it the local HTTP server, if one was started, is stopped. The helpers start MainActivity
 * and settle its looper, fake a lost network, wait on a condition while background tasks run, type
 * a code to open the product screen, and write operator rows straight into the app's database. The
 * server records each request in requests, which tests read to check what the app sent.
 */
package com.data.wtfclientproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.data.wtfclientproject.data.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app as a user starts it, and a server of the test's own on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport
{
	/**
	 * Every flag column of an OPERATORS_CSV row; insertOperator sets each of these to "0" before
	 * switching on the ones a test names.
	 */
	static final String[] FLAGS = { "poultry", "bovine", "ovine", "porcine", "red_meat", "fish", "diary_unknown", "diary_bovine",
			"diary_ovine", "diary_caprine", "eggs", "unknown_first", "cuttingPlant", "coldStore", "packingCenter", "minceMeat",
			"meatPreperation", "processing", "reWrapping", "slaughterHouse", "purification_center", "fresh_products_plant",
			"whole_sale_market", "auction_hall", "collection_centre", "unknown", "logoPresent", "freedomFood", "msc", "halal" };

	final Context context = RuntimeEnvironment.getApplication();
	/** Each request the server got: its page, then its query's parameters. */
	final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Before
	public void freshPreferences()
	{
		// Static fields outlive the fresh application Robolectric makes for each test, so the
		// cached instance is cleared to keep an object built in an earlier test from being reused.
		AppPreferences.instance = null;
	}

	@After
	public void stopServer()
	{
		if (server != null)
		{
			// stop(0) returns without waiting for exchanges still in progress, which frees the
			// port for the next test's server.
			server.stop(0);
		}
	}

	/** Answers each request with the body that answer gives for its page and parameters. */
	void startServer(BiFunction<String, Map<String, String>, String> answer) throws Exception
	{
		// Backlog 0 means the system default; creating the server fails if the port is already
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/WTF/", exchange -> {
			Map<String, String> request = new LinkedHashMap<>();
			// Strips the five-character "/WTF/" prefix, so a request for /WTF/checkupdate.php is
			// recorded with page "checkupdate.php".
			request.put("page", exchange.getRequestURI().getPath().substring(5));
			// Every request is expected to carry a query of name=value pairs: a request without a
			// query, or a pair without "=", would throw inside the handler.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
			{
				String[] parts = pair.split("=", 2);
				// Values are URL-decoded as UTF-8 and a repeated name keeps its last value; the
				// map keeps insertion order, with page first, which tests use to check the order
				// of the sent parameters.
				request.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
			requests.add(request);
			byte[] body = answer.apply(request.get("page"), request).getBytes(StandardCharsets.UTF_8);
			// An empty answer goes out as status 500 with no body (length -1), which lets a test
			// make a page fail by answering ""; any other answer goes out as 200 with its exact
			// byte length.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
	}

	void goOffline()
	{
		// A null active network is what JSONParser.isConnected reads as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	MainActivity startMain()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs whatever the activity posted to the main looper during setup before the test
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until done holds, while the app's background tasks go on. */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		// Up to 500 rounds of a 20 ms sleep, about ten seconds, after which the assert fails with
		// "timed out"; the sleep lets background threads progress and idle delivers what they
		// posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static DialogFragment dialog(FragmentActivity activity, String tag)
	{
		// Idles first so that a fragment whose show transaction has not yet run is found; returns
		// null when no fragment has the tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Types the code into the code field, presses Done and opens the product screen it asks for. */
	static RetrieveInfoActivity lookUp(MainActivity main, String typed)
	{
		EditText field = (EditText) main.findViewById(R.id.enterCode);
		field.setText(typed);
		// The Done action is the user's submit; Robolectric only records the intent MainActivity
		// starts for a result, so the helper builds that screen itself from the intent.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RetrieveInfoActivity.class, intent).setup().get();
	}

	/** Stores an operator with the given flags "1" (or "name=null"), every other flag "0". */
	void insertOperator(String id, String... flags)
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("operator_name", "Operator " + id);
		// The location is stored with spaces around it; the product screen test expects them
		// trimmed, showing "Exeter".
		values.put("location", " Exeter ");
		values.put("country", "UK");
		for (String flag : FLAGS)
		{
			values.put(flag, "0");
		}
		for (String flag : flags)
		{
			// A name ending in "=null" stores SQL NULL in that column, e.g. "processing=null" puts
			// NULL in processing; any other name stores "1", overriding the "0" set above.
			values.put(flag.replace("=null", ""), flag.endsWith("=null") ? null : "1");
		}
		database().insert("OPERATORS_CSV", null, values);
	}

	SQLiteDatabase database()
	{
		// OPEN_READWRITE does not create the file, so this fails unless the app has already put
		// its database in place, which is why tests start MainActivity before inserting rows.
		return SQLiteDatabase.openDatabase(context.getDatabasePath("WTF_DATABASE").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
}
