package com.bt.mnie.wispr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bt.mnie.hotspot.CustomText;

public class FontHelper{
	/** Custom Font Setter
	 * @param b : Button
	 * @param fontName : font file name
	 * @param c : Context
	 */
	public static void SetCustomFont(Button b,String fontName,Context c){
		// A new Typeface is loaded from the assets folder on every call, and fontName is a path
		// relative to that folder.
		Typeface tf = Typeface.createFromAsset(c.getAssets(),fontName);
		b.setTypeface(tf);
	}
	
	/** Custom Font Setter
	 * @param t : TextView
	 * @param fontName : font file name
	 * @param c : Context
	 */
	public static void SetCustomFont(TextView t,String fontName,Context c){
		Typeface tf = Typeface.createFromAsset(c.getAssets(),fontName);
		t.setTypeface(tf);
	}
	
	public static void SetAllFontsInActivity(Activity c,String fontName){
		// Only the direct children of the content root's first child are visited; deeper views
		// keep their font.
		ViewGroup v =(ViewGroup) ((ViewGroup)c.getWindow().getDecorView()).getChildAt(0);
		
		 int numChildren = v.getChildCount();
		 for (int i = 0; i < numChildren; i++) {
			 final View viewForChange = v.getChildAt(i);
			 // An exact class-name match, so subclasses of CustomText are not changed.
			 if (viewForChange.getClass().getName().equals(CustomText.class.getName()))
				 SetCustomFont((CustomText)viewForChange,fontName,c);
		 }		
	}
}
