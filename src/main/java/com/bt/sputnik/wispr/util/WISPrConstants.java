package com.bt.sputnik.wispr.util;

/**
 * WISPr 1.0 message types and response codes, and the results of this app's own checks
 */
public class WISPrConstants {

	// message types
	public static final String WISPR_MESSAGE_TYPE_INITIAL = "100";
	public static final String WISPR_MESSAGE_TYPE_LOGOFF_NOTIFICATION = "130";

	// response codes
	public static final String WISPR_RESPONSE_CODE_NO_ERROR = "0";
	public static final String WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED = "50";
	public static final String WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED = "150";
	public static final String WISPR_RESPONSE_CODE_INTERNAL_ERROR = "255";

	// results of the app's own checks, distinct from any WISPr code
	public static final String ALREADY_CONNECTED = "ALREADY_CONNECTED";
	public static final String NO_CONNECTION = "NO_CONNECTION";
	public static final String CERTIFICATE_ERROR = "CERTIFICATE_ERROR";

	// host name that the hotspot login server's certificate must match
	public static final String CERTIFICATE_HOSTNAME = "www.hotspot.example";
}
