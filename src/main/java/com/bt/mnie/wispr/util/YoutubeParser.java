package com.bt.mnie.wispr.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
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
 * SAX handler that builds one YoutubeVideo per media:group and ranks each by its keywords.
 */
public class YoutubeParser extends DefaultHandler{
	/** Vector to store the entries within the feed. */
	private Vector<YoutubeVideo> videos;
	/** Keep track of whether we are in an entry so we don't parse multiple vids. */
	private boolean inEntry, inTitle, inKeywords;
	/** The primary keyword */
	private final String PRIMARY_KEYWORD = "Android";
	/** Secondary keywods */
	private final String SECONDARY_KEYWORD = "Fon";
	/** Our current vid. */
	private YoutubeVideo currentVid;

	/** Inherited from DefaultHandler - workhorse method. */
	@Override
	public void startElement(String uri, String name, String qName, Attributes atri) {
		// A media:group opening while already inside one is ignored, keeping one video per group.
		if(qName.equals("media:group") && !inEntry){
			inEntry = true;
			currentVid = new YoutubeVideo();
		}
		else if(qName.equals("media:title") && inEntry){
			inTitle = true;
		}
		else if(qName.equals("media:keywords")){
			inKeywords = true;				
		}
		// take the first thumbnail with a height of 90px
		else if(qName.equals("media:thumbnail") && currentVid.thumbnailUrl == null){
			// Every thumbnail checked must carry a height attribute.
			if(atri.getValue("height").equals("90"))
				try {
					currentVid.thumbnailUrl = new URL(atri.getValue("url"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}			
		}else if(qName.equals("media:player") && currentVid.url == null)
			try {
				currentVid.url = new URL(atri.getValue("url"));
			} catch (MalformedURLException e) {
				e.printStackTrace();				
			}
	}

	/** Inherited from DefaultHandler. */
	@Override
	public void endElement(String uri, String name, String qName)
	throws SAXException {
		if(qName.equals("media:group")){
			// Every closed group is added, even one without title or url.
			videos.add(currentVid);
			currentVid = null;
			inEntry = false;
		}
		else if(qName.equals("media:keywords"))
			inKeywords = false;
		else if(qName.equals("media:title"))
			inTitle = false;
	}

	/** Inherited from DefaultHandler. */
	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		if(inTitle){
			// Text may arrive in several chunks; each is appended until </media:title>.
			currentVid.title += String.copyValueOf(ch, start, length);
		}
		else if(inKeywords){
			// Substring match, so "fonts" counts as "fon"; "Android, Fon" gives 1, and a later
			// chunk can overwrite an earlier priority.
			String keywords = String.copyValueOf(ch, start, length).toLowerCase(Locale.UK);
			if (keywords.contains(PRIMARY_KEYWORD.toLowerCase(Locale.UK))) {
				currentVid.priority = 1;
			}
			else if (keywords.contains(SECONDARY_KEYWORD.toLowerCase(Locale.UK))) {
				currentVid.priority = 2;
			}
		}
	}

	/** Create the vector and all the parsing infrastrucure and begin parsing! */
	public Vector<YoutubeVideo> createFeed(Context ctx, URL url){
		try {
			// Get the parsing infrastructure and make ourselves the event handler.
			videos = new Vector<YoutubeVideo>();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Namespace processing off with prefixes reported, so qName carries literal names like
			// "media:group" that the handlers compare.
			spf.setFeature("http://xml.org/sax/features/namespaces", false);
			spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			xr.parse(new InputSource(url.openStream()));
		} catch (IOException e) {
			Log.e("YoutubeParser", e.toString());
		} catch (SAXException e) {
			Log.e("YoutubeParser", e.toString());
		} catch (ParserConfigurationException e) {
			Log.e("YoutubeParser", e.toString());
		}
		return videos;
	}

	// Struct to save with all the details of a Youtube entry just using what we need
	public class YoutubeVideo{
		public String title = "";
		public URL thumbnailUrl;
		public URL url;
		/**
		 * 3 is the lowest rank; only keywords raise it to 1 or 2.
		 */
		public int priority = 3;
	}
}
