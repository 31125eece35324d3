/*
 * A TextView whose three constructors each hand the view, the context and a font asset name, not
 * the one CustomText uses, to FontHelper.SetCustomFont.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bt.mnie.wispr.util.FontHelper;

public class CustomTextBold extends TextView
{
	public CustomTextBold(Context context) {
		super(context);
		FontHelper.SetCustomFont(this, "NewBTBd.ttf", context);
	}

	public CustomTextBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs once the superclass has read the XML attributes.
		FontHelper.SetCustomFont(this, "NewBTBd.ttf", context);
	}

	public CustomTextBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontHelper.SetCustomFont(this, "NewBTBd.ttf", context);
	}

}
