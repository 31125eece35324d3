package com.bt.sputnik.wispr.handler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the response code and logoff URL of the WISPAccessGatewayParam block that answers a
 * login (AuthenticationReply). A code not present stays empty, the logoff URL null.
 */
public class WISPrResponseHandler extends DefaultHandler {
	private String responseCode = "";
	private String logoffURL = null;
	private StringBuilder text = new StringBuilder();

	public String getResponseCode() {
		return responseCode;
	}

	public String getLogoffURL() {
		return logoffURL;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("ResponseCode")) {
			responseCode = value;
		} else if (name.equals("LogoffURL")) {
			logoffURL = value;
		}
	}
}
