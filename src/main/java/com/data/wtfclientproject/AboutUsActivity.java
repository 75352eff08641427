/*
 * Shows the about page from the app's assets in a web view and slides the background layout in
 * from the left as the screen is created. The back label calls onBackPressed, so a tap and the
 * device back key take the same path, which ends in finish().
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

public class AboutUsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		((WebView) findViewById(R.id.aboutWebView)).loadUrl("file:///android_asset/about_us.html");

		Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		LinearLayout rLayout = (LinearLayout) findViewById(R.id.aboutBg);
		rLayout.startAnimation(slideLeft);

		TextViewLight aboutBack = (TextViewLight) findViewById(R.id.aboutBack);
		aboutBack.setOnClickListener(new View.OnClickListener()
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
