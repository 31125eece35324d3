/*
 * A Button whose three constructors each load a Typeface from a font file in the app's assets and
 * set it, whether the button is inflated from XML or built in code.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonBold extends Button
{
	public CustomButtonBold(Context context) {
		super(context);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBTBd.ttf");
		this.setTypeface(tf);
	}

	public CustomButtonBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBTBd.ttf");
		// Runs after super, so this typeface replaces any one set from the XML attributes.
		this.setTypeface(tf);
	}

	public CustomButtonBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBTBd.ttf");
		this.setTypeface(tf);
	}

}
