package com.bt.sputnik.wispr.handler;

/**
 * Reads the response code and logoff URL of the WISPAccessGatewayParam block that answers a
 * login (AuthenticationReply). A code not present stays empty, the logoff URL null.
 */
public class WISPrResponseHandler extends WISPrInfoHandler {
	private String logoffURL = null;

	public String getLogoffURL() {
		return logoffURL;
	}

	@Override
	protected void element(String name, String value) {
		super.element(name, value);
		if (name.equals("LogoffURL")) {
			logoffURL = value;
		}
	}
}
