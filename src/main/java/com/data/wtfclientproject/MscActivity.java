/*
 * Shows a bundled HTML page in a WebView inside a container that slides in on creation, and closes
 * on the back label or the back key. It inflates the freedom_food_info layout and loads the
 * freedom_food.html asset.
 */
package com.data.wtfclientproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.data.wtfclientproject.widget.TextViewLight;

public class MscActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_food_info);
		((WebView) findViewById(R.id.freedomFoodInfoWebView)).loadUrl("file:///android_asset/freedom_food.html");

		// These ids come from freedom_food_info; if the layout lacks one, the cast view is null
		// and the next calls fail.
		TextViewLight additionalInfoBack = (TextViewLight) findViewById(R.id.additionalInfoBack);
		Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		LinearLayout rLayout = (LinearLayout) findViewById(R.id.additionalInfo);
		rLayout.startAnimation(slideLeft);
		// Tapping the label runs the same close path as the back key.
		additionalInfoBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
