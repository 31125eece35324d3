package com.bt.sputnik.wispr.util;

/**
 * Helpers for WISPr pages
 */
public class WISPrUtil {
	private static final String START_TAG = "<WISPAccessGatewayParam";
	private static final String END_TAG = "</WISPAccessGatewayParam>";

	/**
	 * Extracts the WISPAccessGatewayParam block (both tags included) that a gateway puts in a
	 * page, usually inside an HTML comment.
	 * @return the block, or null when the page holds none
	 */
	public static String getWISPrXML(String page) {
		if (page == null) {
			return null;
		}
		int start = page.indexOf(START_TAG);
		if (start == -1) {
			return null;
		}
		int end = page.indexOf(END_TAG, start);
		if (end == -1) {
			return null;
		}
		return page.substring(start, end + END_TAG.length());
	}
}
