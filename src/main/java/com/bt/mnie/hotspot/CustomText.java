/*
 * A TextView whose three constructors each hand the view, a font asset name and the context to
 * FontHelper.SetCustomFont.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bt.mnie.wispr.util.FontHelper;

public class CustomText extends TextView
{
	public CustomText(Context context) {
		super(context);
		FontHelper.SetCustomFont(this, "NewBT.ttf", context);
	}

	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called after super, so the font is set once any XML attributes have been applied.
		FontHelper.SetCustomFont(this, "NewBT.ttf", context);
	}

	public CustomText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontHelper.SetCustomFont(this, "NewBT.ttf", context);
	}

}
