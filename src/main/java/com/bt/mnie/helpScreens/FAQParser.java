package com.bt.mnie.helpScreens;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parser class for FAQ Content XML files
 * 
 */
public class FAQParser extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private static String FILENAME = "faq_content.xml";
	// FAQQuestion/FAQCategory that are currently parsed. They need to be members, because the
	// ‘characters’ method gets called from within the XML-handler in no
	// particular interval and so we can store the data somewhere temporarily.
	FAQQuestion currentQuestion;
	FAQCategory currentCategory;
	StringBuilder currentAnswer;

	Vector<FAQCategory> categories;
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void startElement(String namespaceURI, String localName,
			String name, Attributes atts) {
		/*
		 * When the start-tag of an XML-element appears, we create a new
		 * FAQCategory- or FAQQuestion-object and store it in the matching variable.
		 */
		if (localName.equals("category"))
			currentCategory = new FAQCategory(atts.getValue("name"));

		if (localName.equals("question")) {	
			currentQuestion = new FAQQuestion(atts.getValue("title"));
			currentAnswer = new StringBuilder();
		}
	}

	public void endElement(String namespaceURI, String localName, String name)
			throws SAXException {
		if (localName.equals("category"))
			if (currentCategory != null) {
				categories.add(currentCategory);
			}

		if (localName.equals("question"))
			if (currentQuestion != null) {
				currentQuestion.answer = currentAnswer.toString().replace("\t", "");
				currentCategory.questions.add(currentQuestion);
			}
	}

	/**
	 * Calls when XML characters are processed, appended to the answer of the current FAQQuestion.
	 */
	public void characters(char ch[], int start, int length) {
		if (currentQuestion != null) {
			currentAnswer.append(String.copyValueOf(ch, start, length));
		}
	}

	/**
	 * Performs actual parsing of the file and returns the parsed data
	 * @param c the Context of the call
	 * @return Vector<FAQCategory> of all the parsed data
	 */
	public Vector<FAQCategory> ParseFAQXml(Context c) {

		categories=new Vector<FAQCategory>();
		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Apply this handler as ContentHandler to the XML-Reader */
			xr.setContentHandler(this);

			try (InputStream s = c.getAssets().open(FILENAME)) {
				/* Parse the xml-data from the assets file. */
				xr.parse(new InputSource(s));
			}

		} catch (IOException e) {
			Log.e("FAQParse", e.toString());
		} catch (SAXException e) {
			Log.e("FAQParse", e.toString());
		} catch (ParserConfigurationException e) {
			Log.e("FAQParse", e.toString());
		}

		return categories;
	}
	
	/**
	 * @ingroup ScreensHelp
	 * Data object representing a category in the FAQs page.
	 * 
	 */
	public static class FAQCategory  {
		
		/**
		 * Title of the category
		 */
		public String categoryName;

		/**
		 * Vector of FAQQuestion objects each representing a question in this category
		 */
		public Vector<FAQQuestion> questions;
		
		/**
		 * Constructor
		 * @param in name of the category
		 */
		public FAQCategory(final String in) {
			categoryName = in;
			questions = new Vector<FAQQuestion>();

		}
		
	}
	
	
	/**
	 * @ingroup ScreensHelp
	 * Data object representing a question in the FAQs page.
	 * 
	 */
	public static class FAQQuestion  {
		/**
		 * Question that has been asked by a hotspot user
		 */
		public String question;
		/**
		 * Answer to the question
		 */
		public String answer;
		
		/**
		 * Constructor
		 * @param in Question Title
		 */
		public FAQQuestion(final String in) {
			question = in;
		}
		

	}

}
