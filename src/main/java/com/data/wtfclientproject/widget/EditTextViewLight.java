/*
 * Applies the light sans-serif face after the superclass has read the XML attributes, so it
 * replaces any typeface those attributes set.
 */
package com.data.wtfclientproject.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the platform's light sans-serif.
 */
public class EditTextViewLight extends EditText
{
	public EditTextViewLight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
