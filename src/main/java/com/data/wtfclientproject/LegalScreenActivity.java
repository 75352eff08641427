/*
 * Loads the legal page bundled in the app's assets into the screen's web view and starts the
 * slide-in animation on its background layout. Tapping the back label is routed through
 * onBackPressed, the device back key's handler, so both close the screen the same way, with
 * finish() last.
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

public class LegalScreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_screen);
		((WebView) findViewById(R.id.legalWebView)).loadUrl("file:///android_asset/legal.html");

		Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		LinearLayout rLayout = (LinearLayout) findViewById(R.id.legalBg);
		rLayout.startAnimation(slideLeft);

		TextViewLight legalBack = (TextViewLight) findViewById(R.id.legalBack);
		legalBack.setOnClickListener(new View.OnClickListener()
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
