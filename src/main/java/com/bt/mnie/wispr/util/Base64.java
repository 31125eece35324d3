package com.bt.mnie.wispr.util;

import java.io.IOException;

/**
 * Base64 decoding of downloaded tile images.
 */
public class Base64 {

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 * @throws IOException when the text is not valid Base64
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 data", e);
		}
	}
}
