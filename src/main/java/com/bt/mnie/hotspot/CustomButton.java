/*
 * Button that loads the regular typeface from the assets and applies it in each of its three
 * constructors, so the font is set whether the button is built in code or inflated from a layout,
 * with or without a default style.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with the regular typeface loaded from assets, set in every constructor like
 * CustomButtonBold.
 */
public class CustomButton extends Button
{
	public CustomButton(Context context) {
		super(context);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"NewBT.ttf");
		this.setTypeface(tf);
	}

}
