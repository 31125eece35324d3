/*
 * Sends form POSTs and GETs through Apache HttpClient and turns each reply into a
 * MessageResponseParser. Post and Get each build a fresh client from getNewHttpClient, attach a
 * new HttpRedirectHandler and the shared static cookie store, and run the request. They then map
 * the status through intToResponseCode and test it against validResponseCodeMask. A missing
 * response or a masked-out code yields an invalidated parser built from an empty string; otherwise
 * the redirect handler's message is used if it found one, else the body is parsed. Set the URL and
 * the mask before calling, since the default mask of 0 rejects every response.
 */
package com.bt.mnie.mx;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Handles the sending of HTTP GET & POST messages
 */
public class HttpRequestHelper {

  public static final String TAG = "com.bt.mnie.mx";
  private static final String HTTPS = "https://";
  private final String USER_AGENT;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
  private String url = "";
  /**
   * Bit mask of accepted HttpResponseCode values; for example 2|4|8 = 14 accepts 200, 301 and 302
   * but rejects 307 and every unmapped code, which maps to invalid (1).
   */
  private int validResponseCodeMask = 0;
  private boolean disableSSL;
  /**
   * Static, so one slot is shared by all instances; each request sets it to null before executing
   * so a failed call cannot see an older reply.
   */
  private static HttpResponse resp;
  private HttpResponseCode responseCode = HttpResponseCode.invalid;
  /**
   * Static store handed to every client, so cookies set by one request are sent on later requests
   * from any instance.
   */
  static CookieStore cookieStore = new BasicCookieStore();

  public HttpRequestHelper(String UserAgent) {
    // A null or empty agent falls back to "mx", so USER_AGENT is never null or empty.
    if (UserAgent == null || UserAgent.equals("")) {
      Log.d(TAG, "Caution a UserAgent value wasn't provided");
      UserAgent = "mx";
    }
    this.USER_AGENT = UserAgent;
    Log.d(TAG, "Using Agent " + UserAgent);
    this.disableSSL = false;
  }

  public int getValidResponseCodeMask() {
    return validResponseCodeMask;
  }

  public void setValidResponseCodeMask(int responseCodeBitMask) {
    this.validResponseCodeMask = responseCodeBitMask;
  }

  public HttpResponseCode getResponseCode() {
    return responseCode;
  }

  public boolean getDisableSSL() {
    return disableSSL;
  }

  public void setDisableSSL(boolean value) {
    disableSSL = value;
  }

  public static String UUIDString() {
    return UUID.randomUUID().toString();
  }

  public boolean IsUrlUsingHttps() {
    return url.toLowerCase(Locale.UK).indexOf(HTTPS) == 0;
  }

  public MessageResponseParser Post(String userGuid, List<NameValuePair> data) {
    // Delegates with no string to mask, so log lines are written unchanged.
    return Post(userGuid, null, data);
  }

  public MessageResponseParser Post(String userGuid, String obscureFromLogString, List<NameValuePair> data) {

    Log.d(TAG, "Performing Post");
    HttpEntity entity;
    HttpRedirectHandler redirect = new HttpRedirectHandler(userGuid);

    DefaultHttpClient httpClient = getNewHttpClient();

    // Apply the redirect handler
    httpClient.setRedirectHandler(redirect);

    //Create and apply the user agent
    HttpParams httpParams = httpClient.getParams();
    httpParams.setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);

    httpClient.setCookieStore(cookieStore);

    HttpPost httppost = new HttpPost(url);
    // Do not reuse the response of an earlier request
    resp = null;
    try {
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(data, HTTP.UTF_8);

      // LOG the request, but formEntity is an input stream where the read operation disconnects the stream
      BufferedReader in = new BufferedReader(new InputStreamReader(formEntity.getContent()));
      String logLine;
      while ((logLine = in.readLine()) != null) {
        //Obscure password
        if (obscureFromLogString != null) {
          // Pattern.quote makes the string match literally, so characters such as . or $ in it are
          // not read as regex; every occurrence in the line is replaced.
          logLine = logLine.replaceAll(Pattern.quote(obscureFromLogString), "**password**");
        }
        Log.d(TAG, logLine);
      }
      // END LOG
      httppost.setEntity(formEntity);
      // During execute the redirect handler attached above decides whether redirects are followed;
      // an IOException leaves resp null.
      resp = httpClient.execute(httppost);
    }
    catch (IOException e) {
      Log.d(TAG, "exception occurred during post");
      Log.d(TAG, "Post URL: " + this.url);
      Log.d(TAG, "User Agent: " + USER_AGENT);
      Log.d(TAG, e.getMessage());
      Log.d(TAG, e.getLocalizedMessage());
      Log.d(TAG, e.toString());
    }

    MessageResponseParser responseMessage;
    // Null here means execute threw before returning a response.
    if (resp == null) {
      Log.d(TAG, "no response code!");

      // Create a blank invalid message response
      responseMessage = new MessageResponseParser(userGuid, "");
      responseMessage.invalidateMessage();

    } else {

      responseCode = intToResponseCode(resp.getStatusLine().getStatusCode());
      Log.d(TAG, "HTTP status code " + responseCode.toString());

      // Example: a 302 maps to Code302 (8) and 14 & 8 = 8, so with mask 14 it is accepted; a 404
      // maps to invalid (1) and 14 & 1 = 0, so it is rejected.
      if ((this.validResponseCodeMask & responseCode.getValue()) == 0) {
        Log.d(TAG, "Response code was invalid for this request");

        // Create a blank invalid message response
        responseMessage = new MessageResponseParser(userGuid, "");
        responseMessage.invalidateMessage();
      } else {

        String xml;

        // When the handler stopped at a recognised redirect, it already read and consumed that
        // body, so its parsed result is used instead of reading the entity again.
        if (redirect.MessageFound()) {
          Log.d(TAG, "response message found in redirect");
          responseMessage = redirect.getResponseMessage();
        } else {
          Log.d(TAG, "Using the result from the request");
          entity = resp.getEntity();
          xml = HttpEntityToString(entity);
          responseMessage = new MessageResponseParser(userGuid, xml);
          responseMessage.parseResponseData();
        }
      }
    }

    return responseMessage;
  }

  public MessageResponseParser Get(String userGuid) {

    Log.d(TAG, "Performing Get");

    DefaultHttpClient httpClient = getNewHttpClient();
    HttpEntity entity;

    HttpRedirectHandler redirect = new HttpRedirectHandler(userGuid);

    httpClient.setCookieStore(cookieStore);

    httpClient.setRedirectHandler(redirect);

    //Apply the connection and socket timeouts
    HttpParams httpParameters = httpClient.getParams();
    // Only Get applies these connection and read timeouts; Post keeps the client defaults.
    int timeoutConnection = 5000; // 5 secs
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    int timeoutSocket = 10000; // 10 secs
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
    // Setting the same two timeouts again by key leaves the values set just above unchanged.
    httpParameters = httpClient.getParams();
    httpParameters.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
    httpParameters.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);

    HttpGet httpget = new HttpGet(url);
    // Do not reuse the response of an earlier request
    resp = null;
    try {
      resp = httpClient.execute(httpget);
    }
    catch (IOException e) {
      Log.d(TAG, "exception occurred during get");
      Log.d(TAG, "Requested URL: " + url);
      Log.d(TAG, "User Agent: " + USER_AGENT);
      Log.d(TAG, e.getMessage());
      Log.d(TAG, e.getLocalizedMessage());
      Log.d(TAG, e.toString());
    }

    MessageResponseParser responseMessage;
    if (resp == null) {
      Log.d(TAG, "no response code!");

      // Create a blank invalid message response
      responseMessage = new MessageResponseParser(userGuid, "");
      responseMessage.invalidateMessage();

    } else {

      responseCode = intToResponseCode(resp.getStatusLine().getStatusCode());
      Log.d(TAG, "HTTP status code " + responseCode.toString());

      if ((this.validResponseCodeMask & responseCode.getValue()) == 0) {
        Log.d(TAG, "Response code was invalid for this request");

        // Create a blank invalid message response
        responseMessage = new MessageResponseParser(userGuid, "");
        responseMessage.invalidateMessage();

      } else {

        String xml;

        if (redirect.MessageFound()) {
          Log.d(TAG, "response message found in redirect");
          responseMessage = redirect.getResponseMessage();
        } else {
          Log.d(TAG, "Using the result from the request");
          entity = resp.getEntity();
          xml = HttpRequestHelper.HttpEntityToString(entity);
          responseMessage = new MessageResponseParser(userGuid, xml);
          responseMessage.parseResponseData();
        }
      }
    }

    return responseMessage;
  }

  /**
   * Only 200, 301, 302 and 307 have their own values; any other code, such as 303 or 404, maps to
   * invalid.
   */
  public static HttpResponseCode intToResponseCode(int intCode) {
    HttpResponseCode codeEnum = HttpResponseCode.invalid;
    switch (intCode) {
      case 200:
        codeEnum = HttpResponseCode.Code200;
        break;
      case 301:
        codeEnum = HttpResponseCode.Code301;
        break;
      case 302:
        codeEnum = HttpResponseCode.Code302;
        break;
      case 307:
        codeEnum = HttpResponseCode.Code307;
        break;
    }
    return codeEnum;
  }

  /**
   * Simple method to transform a HttpEntity into a string
   */
  public static String HttpEntityToString(HttpEntity entity) {

    // A null entity gives an empty string, and res is set only after the whole body is written, so
    // a failure in writeTo returns "" while one in consumeContent still returns the text.
    String res = "";
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      if (entity != null) {
        entity.writeTo(baos);
      }

      // The no-argument toString decodes the bytes with the platform default charset.
      res = baos.toString();
      baos.close();
      if (entity != null) {
        // Releases the entity's underlying stream once its content has been copied.
        entity.consumeContent();
      }
    }
    catch (IOException e) {
      // ok, we will return either what we got, or blank
    }
    catch (IllegalStateException e) {
      Log.d(TAG, "Tried to reuse state, re-check the logic");
    }
    return res;
  }

  /**
   * Creates the HTTP client; when SSL checking is disabled, certificates and host names are not verified
   *
   * @return the created client
   */
  public DefaultHttpClient getNewHttpClient() {

    // When set, the client gets its own scheme registry: plain http on port 80, and https on 443
    // through an mxSSLSocketFactory built on an empty key store with ALLOW_ALL_HOSTNAME_VERIFIER
    // set.
    if (this.disableSSL) {
      try {
        Log.d(TAG, "*** CAUTION: USER HAS DISABLED SSL AUTHENTICATION CHECKING ***");
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty key store, which is then given to the socket
        // factory.
        trustStore.load(null, null);

        SSLSocketFactory sf = new mxSSLSocketFactory(trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

        return new DefaultHttpClient(ccm, params);
      }
      catch (Exception e) {
        Log.d(TAG, "Exception overriding the SSL certificates:");
        Log.d(TAG, e.toString());
        Log.d(TAG, "Using the default behaviour");
        return new DefaultHttpClient();
      }
    } else {
      return new DefaultHttpClient();
    }
  }
}
