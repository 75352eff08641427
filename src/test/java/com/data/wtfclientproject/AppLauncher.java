/*
 * Drives the app from a plain main method by handing this class to JUnitCore, which runs start
 * under the Robolectric runner. After the looper has been pumped, print walks the window's view
 * tree depth first, and a drawn copy of the window is written as a PNG under target.
 */
package com.data.wtfclientproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: MainActivity is created and resumed, its
 * background work is let finish, and what the screen and any open dialog show is printed.
 * Not a test (its name does not end in Test); run by `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
	public static void main(String[] args)
	{
		// JUnitCore runs start, the class's one test method; each failure's stack trace is printed
		// and the process exits with 1, or with 0 when start passed, so the calling build step
		// sees the outcome.
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sixty rounds of idling the looper with a 50 ms pause give background threads at least
		// three seconds of sleep in which to finish and post back to the main thread before
		// anything is read.
		for (int i = 0; i < 60; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View screen = main.getWindow().getDecorView();
		System.out.println("== Screen ==");
		print(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				System.out.println("== Dialog ==");
				print(dialog.getWindow().getDecorView());
			}
		}
		// Sized to the decor view's laid-out width and height; a window of zero width or height
		// would make createBitmap throw before any picture is written.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main_screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main_screen.png");
	}

	private static void print(View view)
	{
		// Invisible and gone views are skipped together with their whole subtrees, so only what
		// the screen can show is printed.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			// An empty text view prints its hint in brackets instead, e.g. an empty code field
			// shows as its hint wrapped in [ ]; a view with no hint prints [null].
			System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
