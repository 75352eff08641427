/*
 * Checks the main screen with the network cut before each test, so the start takes its offline
 * path. It covers what the start shows and the database it puts in place, the background that
 * moves to the next of six on each resume, the about and legal links and the information screens
 * they and others open, and the text, buttons, closing and width of the two dialog fragments.
 */
package com.data.wtfclientproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.data.wtfclientproject.data.AppPreferences;
import com.data.wtfclientproject.fragment.AlertDialogFragment;
import com.data.wtfclientproject.fragment.AlertWithTitleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTestSupport
{
	@Before
	public void offline()
	{
		// JUnit runs this after AppTestSupport's own @Before, so the preferences are already
		// cleared when the network is cut.
		goOffline();
	}

	@Test
	public void startShowsCodeFieldAndLinksAndCopiesTheDatabase()
	{
		MainActivity main = startMain();
		assertTrue(main.findViewById(R.id.enterCode).isShown());
		assertEquals("About", ((TextView) main.findViewById(R.id.wtfAbout)).getText().toString());
		assertEquals("Legal", ((TextView) main.findViewById(R.id.wtflegal)).getText().toString());
		SQLiteDatabase db = database();
		// The database the start puts in place reports user version 5 and both tables start empty,
		// so any row a test finds there was put in by that test.
		assertEquals(5, db.getVersion());
		assertEquals(0, db.query("OPERATORS_CSV", null, null, null, null, null, null).getCount());
		assertEquals(0, db.query("SAVED_RESULT", null, null, null, null, null, null).getCount());
	}

	@Test
	public void eachResumeFadesToTheNextBackgroundAndWrapsAfterSix()
	{
		// Starting from stored index 4, setup moves it to 5 and each later resume wraps on: 5,
		// then 0, then 1, shown as bg_main_6, bg_main_1 and bg_main_2, so six backgrounds are
		// numbered 0 to 5.
		AppPreferences.getPreferenceInstance(context).saveCurrentBg(4);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertBackground(controller.get(), 5, R.drawable.bg_main_6);
		// Layer 1 is the layer the fade ends on; keeping it lets the next check prove the new fade
		// starts from that same drawable object, not only an equal image.
		Drawable shown = ((TransitionDrawable) controller.get().findViewById(R.id.mainActivity).getBackground()).getDrawable(1);
		controller.pause().resume();
		assertBackground(controller.get(), 0, R.drawable.bg_main_1);
		TransitionDrawable fade = (TransitionDrawable) controller.get().findViewById(R.id.mainActivity).getBackground();
		// == compares identity on purpose: the previous background must be reused as the starting
		// layer of the next fade.
		assertTrue(fade.getDrawable(0) == shown);
		controller.pause().resume();
		assertBackground(controller.get(), 1, R.drawable.bg_main_2);
	}

	private void assertBackground(MainActivity main, int index, int drawable)
	{
		assertEquals(index, AppPreferences.getPreferenceInstance(context).getCurrentBg());
		TransitionDrawable fade = (TransitionDrawable) main.findViewById(R.id.mainActivity).getBackground();
		// Each getDrawable call returns a new object, so images are compared by constant state,
		// which drawables loaded from the same resource share.
		assertEquals(context.getDrawable(drawable).getConstantState(), fade.getDrawable(1).getConstantState());
	}

	@Test
	public void aboutLinkOpensAboutPageAndBackCloses()
	{
		openAndClose(R.id.wtfAbout, AboutUsActivity.class, R.id.aboutWebView, R.id.aboutBack, "about_us.html");
	}

	@Test
	public void legalLinkOpensLegalPageAndBackCloses()
	{
		openAndClose(R.id.wtflegal, LegalScreenActivity.class, R.id.legalWebView, R.id.legalBack, "legal.html");
	}

	private void openAndClose(int link, Class<? extends Activity> screen, int webView, int back, String page)
	{
		MainActivity main = startMain();
		// performClick runs the link's listener; Robolectric records the started intent instead of
		// opening the screen, so assertPageAndBack builds that screen itself.
		main.findViewById(link).performClick();
		assertPageAndBack(screen, shadowOf(main).getNextStartedActivity(), webView, back, page);
	}

	/** Starts the screen, checks the page it shows and that its back link closes it. */
	static void assertPageAndBack(Class<? extends Activity> screenClass, Intent intent, int webView, int back, String page)
	{
		// Checks that the intent names the expected class before building an activity from it.
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		// getLastLoadedUrl is the WebView shadow's record of the last loadUrl call; no page is
		// rendered.
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl());
		// Checked false first, so isFinishing being true after the click comes from the back
		// label.
		assertFalse(screen.isFinishing());
		screen.findViewById(back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void halalAndMscScreensOpenTheirPagesAndBackCloses()
	{
		// Both screens use the additionalInfoBack id for their back link, and each is started here
		// from a plain intent instead of through a click.
		assertPageAndBack(HalalActivity.class, new Intent(context, HalalActivity.class), R.id.additionalInfoWebView, R.id.additionalInfoBack, "addtional_info.html");
		assertPageAndBack(MscActivity.class, new Intent(context, MscActivity.class), R.id.freedomFoodInfoWebView, R.id.additionalInfoBack, "freedom_food.html");
	}

	@Test
	public void dialogsShowTheirTextAndCloseOnlyByTheirButtons()
	{
		MainActivity main = startMain();
		// A one-element array lets the lambdas add to the count, since a lambda can only capture
		// effectively final locals.
		int[] oks = { 0 };
		AlertWithTitleFragment titled = new AlertWithTitleFragment();
		titled.setOnClickOk(() -> oks[0]++);
		// Arguments go in as name and value pairs, e.g. "title", "Data update" becomes the title
		// argument.
		Dialog dialog = show(main, titled, "title", "Data update", "message", "New data?", "ok", "Update", "cancel", "Skip");
		assertEquals("Data update", text(dialog, R.id.title));
		assertEquals("New data?", text(dialog, R.id.message));
		assertEquals("Skip", text(dialog, R.id.cancel));
		// The back key leaves the dialog showing; Cancel then closes it without running the ok
		// callback, which the count of 0 shows.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, oks[0]);

		titled = new AlertWithTitleFragment();
		titled.setOnClickOk(() -> oks[0]++);
		dialog = show(main, titled, "message", "Again?", "ok", "Update", "cancel", "Skip");
		assertEquals("Update", text(dialog, R.id.ok));
		// Ok closes the dialog and runs the callback once, taking the count from 0 to 1.
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, oks[0]);

		dialog = show(main, new AlertDialogFragment(), "message", "Not found");
		// With no title argument the title view is GONE, not just empty.
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		assertEquals("Not found", text(dialog, R.id.message));
		// This dialog also stays open on the back key and closes on its ok button.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
	}

	private static Dialog show(MainActivity main, DialogFragment fragment, String... arguments)
	{
		Bundle bundle = new Bundle();
		// Arguments must come in pairs; an odd count throws at arguments[i + 1].
		for (int i = 0; i < arguments.length; i += 2)
		{
			bundle.putString(arguments[i], arguments[i + 1]);
		}
		fragment.setArguments(bundle);
		fragment.show(main.getSupportFragmentManager(), "shown");
		// dialog() idles the looper, which commits the show transaction so the dialog exists and
		// is laid out before its width is read; the width is in pixels, so 240 dp is scaled by
		// density, e.g. 360 px at density 1.5.
		assertNotNull(dialog(main, "shown"));
		// wide enough to read its message, not only as wide as its buttons
		assertTrue(fragment.getDialog().findViewById(R.id.message).getWidth() >= 240 * main.getResources().getDisplayMetrics().density);
		return fragment.getDialog();
	}

	static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
