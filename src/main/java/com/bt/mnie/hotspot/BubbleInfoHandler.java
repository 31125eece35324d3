package com.bt.mnie.hotspot;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the bubble details of one hotspot: either a group,
 * &lt;bubbledata foncount="3" postcode="AB1 2CD"/&gt;, giving "foncount" (int, a decimal count is
 * truncated) and "postcode", or a single site, &lt;bubbledata ssid="..." sitename="..."/&gt;, giving
 * "ssid" and "sitename".
 */
public class BubbleInfoHandler extends DefaultHandler {
	private Bundle bundle = null;

	/**
	 * @return the details, or null when the document held no bubbledata element
	 */
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("bubbledata")) {
			bundle = new Bundle();
			String fonCount = attributes.getValue("foncount");
			if (fonCount != null) {
				bundle.putInt("foncount", (int) Float.parseFloat(fonCount));
				bundle.putString("postcode", attributes.getValue("postcode"));
			} else {
				bundle.putString("ssid", attributes.getValue("ssid"));
				bundle.putString("sitename", attributes.getValue("sitename"));
			}
		}
	}
}
