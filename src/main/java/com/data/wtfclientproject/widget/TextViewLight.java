/*
 * Sets the light sans-serif face once the superclass constructor has applied the XML attributes,
 * overriding any typeface given there.
 */
package com.data.wtfclientproject.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's light sans-serif.
 */
public class TextViewLight extends TextView
{
	public TextViewLight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
