package com.bt.sputnik.wispr.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests and the connectivity checks built on them
 */
public class HttpUtils {
	// page fetched to test the connection; a hotspot that wants a login answers with its WISPr XML
	private static final String TEST_URL = "http://status.example/";
	// the hotspot login host (port as in WISPrLogger's default logout URL)
	private static final String LOGIN_HOST_URL = "https://" + WISPrConstants.CERTIFICATE_HOSTNAME + ":8443/";
	private static final int TIMEOUT = 15000;

	/**
	 * GETs a page.
	 * @return the body
	 * @throws IOException on a network failure or an HTTP error status
	 */
	public static String getUrl(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs the data as an url-encoded form.
	 * @return the body
	 * @throws IOException on a network failure or an HTTP error status
	 */
	public static String getUrlByPost(String url, Map<String, String> data) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Fetches the test page without following redirects, so that the WISPr XML of a gateway that
	 * intercepts the request is kept whatever status it answers with.
	 * @return the body
	 * @throws IOException when the page can't be reached
	 */
	public static String testConnection() throws IOException {
		HttpURLConnection conn = open(TEST_URL);
		try {
			conn.setInstanceFollowRedirects(false);
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return in == null ? "" : read(in);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * @return true when a connection to the test page's host can be opened
	 */
	public static boolean haveConnection() {
		Socket socket = new Socket();
		try {
			URL test = new URL(TEST_URL);
			int port = test.getPort() == -1 ? test.getDefaultPort() : test.getPort();
			socket.connect(new InetSocketAddress(test.getHost(), port), TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return true when the hotspot login host presents the certificate of CERTIFICATE_HOSTNAME
	 */
	public static boolean haveLegitBTConnection() {
		return WISPrDomainCertificateVerifier.verifyCertificate(LOGIN_HOST_URL);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
