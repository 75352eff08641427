/*
 * Runs the app against the test server and checks each exchange: the update check at start, the
 * chunked download of operators and audits that Update starts, what a failed chunk or a lost
 * network leaves behind, answers saved offline being uploaded at the next start, and an answer
 * sent online or stored as JSON offline. The data method plays the server: checkupdate.php returns
 * a timestamp, operatoraudit.php answers by its linenum parameter, and chunk builds that body.
 * Tests then read the recorded requests, columns of the database and the stored timestamp.
 */
package com.data.wtfclientproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;

import com.data.wtfclientproject.data.AppPreferences;
import com.data.wtfclientproject.database.WhereThisFormDB;
import com.data.wtfclientproject.database.WhereThisFormDB2;
import com.data.wtfclientproject.fragment.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerExchangeTest extends AppTestSupport
{
	/**
	 * The fragment tag the app shows the update dialog under; it must match that tag exactly.
	 */
	private static final String UPDATE_DIALOG = "Show Update Location daialog";
	/**
	 * Rest of one operator row after its id, with fields separated by "||"; with the id prepended,
	 * the download stores location "Town" and "0" in bovine and halal, as the update test checks.
	 */
	private static final String OPERATOR = "||Op||Town||UK||1||null||0||0||0||0||0||0||0||0||0||0||1||0||0||0||0||null||0||0||0||0||0||0||0||0||1||0||0||null";
	/**
	 * Rest of one audit row after its id; its last field ends up in the outcome column as "Not
	 * Relevant".
	 */
	private static final String AUDIT = "||Op||1/2/2026||Good||Good||Good||Good||Not Relevant";

	/** The server's data in two chunks: AA001 and AA002 from line 0, AA003 from line 2, then -1. */
	private String data(String page, Map<String, String> query)
	{
		// The returned timestamp differs from the one the app starts with, so every start offers
		// the update until a test stores this value.
		if (page.equals("checkupdate.php"))
		{
			return "{\"timestamp\":\"1797000000\"}";
		}
		String line = query.get("linenum");
		return line.equals("0") ? chunk(2, "AA001", "AA002") : line.equals("2") ? chunk(3, "AA003") : chunk(-1);
	}

	private static String chunk(int next, String... ids)
	{
		JSONArray operators = new JSONArray();
		JSONArray audits = new JSONArray();
		for (String id : ids)
		{
			operators.put(new JSONArray().put(id + OPERATOR));
			audits.put(new JSONArray().put(id + AUDIT));
		}
		// Each value is a nested array, e.g. "line":[[2]], and each row is a one-element array
		// holding the whole "||" string.
		return "{\"line\":[[" + next + "]],\"operators\":" + operators + ",\"audits\":" + audits + ",\"timestamp\":[[1797000000]]}";
	}

	private List<String> pages()
	{
		List<String> pages = new ArrayList<>();
		// Appends the linenum to the page, e.g. "operatoraudit.php2", so one list shows which
		// pages were asked for and in what order.
		requests.forEach(request -> pages.add(request.get("page") + (request.containsKey("linenum") ? request.get("linenum") : "")));
		return pages;
	}

	private List<String> column(String table, String column)
	{
		List<String> values = new ArrayList<>();
		// Sorted by _id so the expected lists have a fixed order whatever the insert order.
		Cursor cursor = database().query(table, new String[] { column }, null, null, null, null, "_id");
		while (cursor.moveToNext())
		{
			values.add(cursor.getString(0));
		}
		return values;
	}

	private long storedTimestamp()
	{
		return AppPreferences.getPreferenceInstance(context).getTimeStamp();
	}

	private void click(MainActivity main, String dialog, int button)
	{
		dialog(main, dialog).getDialog().findViewById(button).performClick();
	}

	@Test
	public void changedServerTimestampOpensTheUpdateDialog() throws Exception
	{
		startServer(this::data);
		MainActivity main = startMain();
		await(() -> dialog(main, UPDATE_DIALOG) != null);
		// The first request is the start's update check, carrying the stored timestamp, which is
		// 1461675388 after the preferences are cleared.
		assertEquals("1461675388", requests.get(0).get("timestamp"));
		// The first dialog shown is the progress dialog, and by the time the update dialog is up
		// it has been hidden again.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.checking_for_update), MainScreenTest.text(progress, R.id.progress_text));
		assertFalse(progress.isShowing());
		DialogFragment update = dialog(main, UPDATE_DIALOG);
		assertEquals(main.getString(R.string.title_data_update), MainScreenTest.text(update.getDialog(), R.id.title));
		assertEquals("Update", MainScreenTest.text(update.getDialog(), R.id.ok));
		assertEquals("Skip", MainScreenTest.text(update.getDialog(), R.id.cancel));

		// With the server's timestamp stored, the next start's check finds nothing new: two
		// requests in all and no update dialog.
		AppPreferences.getPreferenceInstance(context).saveTimeStamp(1797000000);
		MainActivity again = startMain();
		await(() -> requests.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(dialog(again, UPDATE_DIALOG));
	}

	@Test
	public void updateDownloadsEveryChunkAndSavesTheTimestamp() throws Exception
	{
		startServer(this::data);
		MainActivity main = startMain();
		await(() -> dialog(main, UPDATE_DIALOG) != null);
		// OLD01 is in the table before Update, yet afterwards the _id column holds only the three
		// downloaded rows.
		insertOperator("OLD01");
		click(main, UPDATE_DIALOG, R.id.ok);
		// Update shows the progress dialog with the downloading text at once, before any chunk has
		// arrived.
		assertEquals(main.getString(R.string.downloading_new_data), MainScreenTest.text(ShadowDialog.getLatestDialog(), R.id.progress_text));
		// Waits for both the new timestamp and the hidden progress dialog, so the checks below see
		// a finished download.
		await(() -> storedTimestamp() == 1797000000L && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("checkupdate.php", "operatoraudit.php0", "operatoraudit.php2", "operatoraudit.php3"), pages());
		// The chunk requests also carry the old timestamp; request 1 is the first chunk.
		assertEquals("1461675388", requests.get(1).get("timestamp"));
		assertEquals(List.of("AA001", "AA002", "AA003"), column(WhereThisFormDB2.OPERATORS_CSV, "_id"));
		assertEquals(List.of("0", "0", "0"), column(WhereThisFormDB2.OPERATORS_CSV, "bovine"));
		assertEquals(List.of("0", "0", "0"), column(WhereThisFormDB2.OPERATORS_CSV, "halal"));
		assertEquals(List.of("Town", "Town", "Town"), column(WhereThisFormDB2.OPERATORS_CSV, "location"));
		assertEquals(List.of("AA001", "AA002", "AA003"), column(WhereThisFormDB2.AUDIT_CSV, "_id"));
		assertEquals(List.of("Not Relevant", "Not Relevant", "Not Relevant"), column(WhereThisFormDB2.AUDIT_CSV, "outcome"));

		MainActivity again = startMain();
		// Once the timestamps match, the next start adds one checkupdate.php request, five in all,
		// and opens no update dialog.
		await(() -> requests.size() == 5 && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(dialog(again, UPDATE_DIALOG));
	}

	@Test
	public void downloadCutShortKeepsItsRowsButNotTheNewTimestamp() throws Exception
	{
		// The chunk at linenum 2 gets an empty body, which the server sends as status 500, so the
		// download stops after three requests.
		startServer((page, query) -> "2".equals(query.get("linenum")) ? "" : data(page, query));
		MainActivity main = startMain();
		await(() -> dialog(main, UPDATE_DIALOG) != null);
		click(main, UPDATE_DIALOG, R.id.ok);
		await(() -> requests.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("checkupdate.php", "operatoraudit.php0", "operatoraudit.php2"), pages());
		// The old timestamp stays, so the next start offers the update again, while AA001 and
		// AA002 from the first chunk remain stored.
		assertEquals(1461675388L, storedTimestamp());
		assertEquals(List.of("AA001", "AA002"), column(WhereThisFormDB2.OPERATORS_CSV, "_id"));
	}

	@Test
	public void skipOnlyClosesAndUpdateOfflineShowsTheNetworkError() throws Exception
	{
		startServer(this::data);
		MainActivity main = startMain();
		await(() -> dialog(main, UPDATE_DIALOG) != null);
		Dialog update = dialog(main, UPDATE_DIALOG).getDialog();
		// Skip closes the dialog and nothing else: no error dialog and no download request follow.
		update.findViewById(R.id.cancel).performClick();
		assertFalse(update.isShowing());
		assertNull(dialog(main, AlertDialogFragment.class.getName()));

		MainActivity again = startMain();
		await(() -> dialog(again, UPDATE_DIALOG) != null);
		// Cutting the network after the dialog is up makes Update show the network error instead
		// of downloading, so the server sees only the two start checks.
		goOffline();
		click(again, UPDATE_DIALOG, R.id.ok);
		Dialog error = dialog(again, AlertDialogFragment.class.getName()).getDialog();
		assertEquals(again.getString(R.string.title_network_error), MainScreenTest.text(error, R.id.title));
		assertEquals(again.getString(R.string.message_not_able_to_connect), MainScreenTest.text(error, R.id.message));
		assertEquals(List.of("checkupdate.php", "checkupdate.php"), pages());
		assertEquals(1461675388L, storedTimestamp());
	}

	@Test
	public void answersSavedOfflineAreUploadedAndDeletedAtStart() throws Exception
	{
		// The database is put in place and opened directly so that saved answers exist before the
		// first start.
		WhereThisFormDB2 db = new WhereThisFormDB2(context);
		db.createDataBase();
		db.openDataBase();
		db.insertSavedResult("{\"searchedcode\":\"AB123\",\"location\":\"location not found\",\"result\":\"yes\"}");
		// This location holds "&" and "+", which must survive URL encoding for the server to
		// decode them back unchanged.
		db.insertSavedResult("{\"searchedcode\":\"UK001\",\"result\":\"back\",\"location\":\"Fish & Chips + Co\"}");
		db.close();
		boolean[] failing = { true };
		// While failing is true the upload page gets an empty body, sent as status 500; every
		// other page gets a timestamp body.
		startServer((page, query) -> failing[0] && page.equals("createcsvoff.php") ? "" : "{\"timestamp\":\"1461675388\"}");
		startMain();
		// The start makes two requests, the upload and the update check; with the upload failing,
		// both saved rows are kept.
		await(() -> requests.size() == 2);
		assertEquals(2, column(WhereThisFormDB2.SAVED_RESULT, "_id").size());

		failing[0] = false;
		startMain();
		await(() -> requests.size() == 4);
		assertEquals("createcsvoff.php", requests.get(2).get("page"));
		// The data parameter holds one JSON array of all saved answers in insert order, sent in a
		// single request.
		JSONArray sent = new JSONArray(requests.get(2).get("data"));
		assertEquals(2, sent.length());
		assertEquals("location not found", sent.getJSONObject(0).getString("location"));
		assertEquals("Fish & Chips + Co", sent.getJSONObject(1).getString("location"));
		assertEquals("checkupdate.php", requests.get(3).get("page"));
		// The rows are deleted once the upload has succeeded.
		assertTrue(column(WhereThisFormDB2.SAVED_RESULT, "_id").isEmpty());
	}

	@Test
	public void answerOnlineIsSentThenTheScreenCloses() throws Exception
	{
		startServer((page, query) -> "{\"message\":\"success\",\"timestamp\":\"1461675388\"}");
		MainActivity main = startMain();
		insertOperator("AB123");
		RetrieveInfoActivity screen = lookUp(main, "AB123");
		screen.findViewById(R.id.yesBought).performClick();
		// Polled because the send runs in the background and the screen finishes after it.
		await(screen::isFinishing);
		Map<String, String> sent = requests.get(requests.size() - 1);
		assertEquals("createcsv.php", sent.get("page"));
		// Keys are in the order they were recorded, page first, so this also checks the order of
		// the parameters in the URL.
		assertEquals(List.of("page", "time", "date", "searchedcode", "location", "result", "timesrchrslt"), new ArrayList<>(sent.keySet()));
		assertEquals("AB123", sent.get("searchedcode"));
		// No location permission is granted here, so the answer says "location not found".
		assertEquals("location not found", sent.get("location"));
		assertEquals("yes", sent.get("result"));
		// The date is numbers separated by slashes ending in a four-digit year; timesrchrslt must
		// parse as a non-negative number.
		assertTrue(sent.get("date").matches("\\d+/\\d+/\\d{4}"));
		assertTrue(Double.parseDouble(sent.get("timesrchrslt")) >= 0);
		// A successful yes answer shows the search-again toast; the back answer below shows none.
		assertEquals(main.getString(R.string.search_again), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		RetrieveInfoActivity back = lookUp(main, "AB123");
		// The back button also sends an answer, with result "back", before the screen finishes.
		back.findViewById(R.id.backBtn).performClick();
		await(back::isFinishing);
		assertEquals("back", requests.get(requests.size() - 1).get("result"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void answerOfflineIsStoredAsJsonThenTheScreenCloses() throws Exception
	{
		goOffline();
		MainActivity main = startMain();
		insertOperator("AB123");
		RetrieveInfoActivity screen = lookUp(main, "AB123");
		screen.findViewById(R.id.noWayWTF).performClick();
		// Offline the screen finishes at once, with no await, since nothing is sent.
		assertTrue(screen.isFinishing());
		JSONObject saved = new JSONObject(column(WhereThisFormDB2.SAVED_RESULT, "result_data").get(0));
		assertEquals("AB123", saved.getString("searchedcode"));
		assertEquals("no", saved.getString("result"));
		assertEquals("location not found", saved.getString("location"));
		// The stored JSON keeps the fields the online request sends, including time, date and
		// timesrchrslt.
		assertTrue(saved.has("time") && saved.has("date") && saved.has("timesrchrslt"));

		// WhereThisFormDB writes to the same SAVED_RESULT table; the name passed is not part of
		// the stored JSON, which becomes the second row unchanged.
		WhereThisFormDB byName = new WhereThisFormDB(context).openToWrite();
		byName.insertSavedResult("Acme Foods", "{\"result\":\"yes\"}");
		byName.close();
		assertEquals("{\"result\":\"yes\"}", column(WhereThisFormDB2.SAVED_RESULT, "result_data").get(1));
	}
}
