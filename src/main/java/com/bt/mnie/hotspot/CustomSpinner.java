/*
 * A CheckedTextView whose three constructors each load a Typeface from a font file in the app's
 * assets and set it on the view.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CustomSpinner extends CheckedTextView
{
	public CustomSpinner(Context context) {
		super(context);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each constructor creates a new Typeface from the asset; none is kept and shared between
		// instances.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

}
