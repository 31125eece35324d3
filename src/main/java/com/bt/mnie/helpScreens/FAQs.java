package com.bt.mnie.helpScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bt.mnie.helpScreens.FAQParser.FAQCategory;
import com.bt.mnie.helpScreens.FAQParser.FAQQuestion;
import com.bt.mnie.hotspot.CustomButton;
import com.bt.mnie.hotspot.CustomTextBold;
import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.util.GenericUtils;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * FAQ screen
 * 
 */
public class FAQs extends Activity {

	public static final String VIEW = "com.bt.mnie.wispr.helpScreens.FAQs";

	/**
	 * Tag used for Local Logging
	 */
	private static final String TAG = FAQs.class.getName();
	
	/**
	 * Parsed input from XML
	 */
	private Vector<FAQCategory> categories;
	
	/**
	 * Onclick handler for any of the questions, passing the question and answer
	 */
	 private View.OnClickListener questionListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	 FAQAnswerPackage pack = (FAQAnswerPackage) v.getTag();
	            Intent i = new Intent();
	            i.putExtra("answer", pack.getAnswer());
	            i.putExtra("question", pack.getQuestion());
	        	i.setClass(FAQs.this, FAQAnswer.class);
	            startActivity(i);  
	        }
	    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate entered");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Set XML file to use */
		setContentView(R.layout.help_faqs);
		FAQParser parser = new FAQParser();
		categories = parser.ParseFAQXml(this);
		
		/* Now we start the magic */
		if (categories.size()!=0){ // We are in the process of adding views
			// See parent is correct
			LinearLayout bodyLayout =  (LinearLayout) findViewById(R.id.faqBodyLayout);
			// loop through categories
			for (FAQCategory c: categories) {
				// For each category, create a view
				RelativeLayout f = (RelativeLayout) getLayoutInflater().inflate(R.layout.help_faqs_category, null);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
																				RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins ( 0, 0, 0, GenericUtils.dpToPixels( 30 , this ) );
				f.setLayoutParams(p);
				
				CustomTextBold title = (CustomTextBold) f.findViewById(R.id.categoryTitle);
				title.setText(c.categoryName);
				
				for (int i=0; i < c.questions.size() ; i++) {
					FAQQuestion q = c.questions.get(i);
					/* Use reflection to retrieve id as we can't just generate them at runtime */
					int id;
					try {
						Field field = R.id.class.getDeclaredField("question"+ (i+1));   
						id = field.getInt(R.id.class);
					} catch (IllegalArgumentException e) {
						continue;
					} catch (SecurityException e) {
						continue;
					} catch (IllegalAccessException e) {
						continue;
					} catch (NoSuchFieldException e) {
						continue;
					}
					CustomButton button= (CustomButton) f.findViewById(id);
					button.setTag(new FAQAnswerPackage(q.question,q.answer));
					button.setOnClickListener(questionListener);
					button.setText(q.question);
					button.setVisibility(View.VISIBLE);
					if (c.questions.size() < i+2){
						if (i==0){
							button.setBackgroundResource(R.drawable.white_button_double_selector);
						} else {
							button.setBackgroundResource(R.drawable.white_button_bottom_selector);
						}
					}
				}
				bodyLayout.addView(f);
			}
		}
	}

	 /**
	  * Holder for a question and its answer, attached to each question button
	  */
    public class FAQAnswerPackage {
    	private String question;
		private String answer;
    	
		public String getAnswer() {
			return answer;
		}
	
		public String getQuestion() {
			return question;
		}

    	public FAQAnswerPackage(String q , String a) {
    		this.question = q;
    		this.answer = a;
    	}
    }

   
}
