package com.bt.sputnik.wispr.handler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the message type, response code and login URL of a WISPAccessGatewayParam block (e.g. a
 * Redirect message, or a LogoffReply). Values not present stay empty, the login URL null.
 */
public class WISPrInfoHandler extends DefaultHandler {
	private String messageType = "";
	private String responseCode = "";
	private String loginURL = null;
	private StringBuilder text = new StringBuilder();

	public String getMesageType() {
		return messageType;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getLoginURL() {
		return loginURL;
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
		element(localName.length() > 0 ? localName : qName, text.toString().trim());
	}

	/**
	 * Keeps the value of an element that this handler reads.
	 */
	protected void element(String name, String value) {
		if (name.equals("MessageType")) {
			messageType = value;
		} else if (name.equals("ResponseCode")) {
			responseCode = value;
		} else if (name.equals("LoginURL")) {
			loginURL = value;
		}
	}
}
