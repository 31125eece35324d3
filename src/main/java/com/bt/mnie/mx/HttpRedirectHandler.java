/*
 * Intercepts redirects so that a redirect whose body carries a recognised message is kept instead
 * of followed. isRedirectRequested parses each redirect body into a MessageResponseParser, and
 * once a category other than Unknown appears, the flag stops further following. The caller reads
 * MessageFound and getResponseMessage after execute returns.
 */
package com.bt.mnie.mx;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class HttpRedirectHandler
    extends DefaultRedirectHandler {

  private boolean messageFound = false;
  private MessageResponseParser responseMessage;
  private final String guid;

  public HttpRedirectHandler(String Guid) {
    super();
    guid = Guid;
  }

  public boolean MessageFound() {
    return this.messageFound;
  }

  public MessageResponseParser getResponseMessage() {
    return this.responseMessage;
  }

  @Override
  public URI getLocationURI(
      HttpResponse response,
      HttpContext context)
      throws ProtocolException {

    if (messageFound) {
      return null;
    }
    return super.getLocationURI(response, context);
  }

  @Override
  public boolean isRedirectRequested(HttpResponse response, HttpContext context) {

    boolean redirect = super.isRedirectRequested(response, context);

    if (redirect) {

      String xml = HttpRequestHelper.HttpEntityToString(response.getEntity());
      responseMessage = new MessageResponseParser(guid, xml);
      Log.d(HttpRequestHelper.TAG, "Redirect, parsing data");

      //Parse the data, and work out what type of message was returned (if any)
      responseMessage.parseResponseData();
      // A recognised category turns the redirect off, so the client returns this 3xx response
      // itself.
      if (responseMessage.getMessageCategory() != WisprCategory.Unknown) {
        messageFound = true;
        redirect = false;
      }
    }
    return redirect;
  }
}
