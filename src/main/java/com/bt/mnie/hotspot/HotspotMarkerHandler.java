package com.bt.mnie.hotspot;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the hotspot markers of a marker document,
 * e.g. &lt;markers&gt;&lt;marker lat="51.5" lng="-0.12" uid="12" dataset="A0330" dynamicMarkerValue="3"/&gt;&lt;/markers&gt;.
 * Each marker element gives a bundle with the attributes it has: "lat" and "lng" (double),
 * "uid" and "dataset" (String), "dynamicMarkerValue" (int). Bundles of every parsed document add up.
 */
public class HotspotMarkerHandler extends DefaultHandler {
	private List<Bundle> bundles = new ArrayList<Bundle>();

	public List<Bundle> getBundles() {
		return bundles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("marker")) {
			Bundle b = new Bundle();
			String lat = attributes.getValue("lat");
			String lng = attributes.getValue("lng");
			String value = attributes.getValue("dynamicMarkerValue");
			if (lat != null) {
				b.putDouble("lat", Double.parseDouble(lat));
			}
			if (lng != null) {
				b.putDouble("lng", Double.parseDouble(lng));
			}
			if (value != null && value.length() > 0) {
				b.putInt("dynamicMarkerValue", Integer.parseInt(value));
			}
			b.putString("uid", attributes.getValue("uid"));
			b.putString("dataset", attributes.getValue("dataset"));
			bundles.add(b);
		}
	}
}
