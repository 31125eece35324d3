/*
 * Displays one FAQ entry whose question and answer arrive as HTML strings in the launching
 * intent's "question" and "answer" extras, and renders each into its own text view.
 */
package com.bt.mnie.helpScreens;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.bt.mnie.hotspot.CustomText;
import com.bt.mnie.hotspot.CustomTextBold;
import com.bt.mnie.mx.R;

/**
 * Question view for FAQ screens
 * 
 */
public class FAQAnswer extends Activity {

	public static final String VIEW = "com.bt.mnie.wispr.helpScreens.FAQs";

	/**
	 * Tag used for Local Logging
	 */
	private static final String TAG = FAQAnswer.class.getName();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate entered");

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_faqs_answer);

		// An empty extra skips its view, leaving whatever text the layout gives it.
		String questionValue = getIntent().getStringExtra("question");

		if (!(questionValue.equals(""))) {

			CustomTextBold question = (CustomTextBold) findViewById(R.id.faqAnswerQuestion);
			// Html.fromHtml turns the tags into spans, and SPANNABLE stores the text as a
			// Spannable so that formatting survives.
			question.setText(Html.fromHtml(questionValue),TextView.BufferType.SPANNABLE);
		}

		String answer = getIntent().getStringExtra("answer");
		if (!(answer.equals(""))){
			CustomText text= (CustomText)findViewById(R.id.faqAnswerText);
			text.setText(Html.fromHtml(answer), TextView.BufferType.SPANNABLE);
		}
	}

}
