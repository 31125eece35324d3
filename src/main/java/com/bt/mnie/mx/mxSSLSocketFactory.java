package com.bt.mnie.mx;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that accepts any server certificate; used only when the user has disabled
 * the SSL check. Both socket creation paths of the scheme registry come from a TLS context whose
 * trust manager trusts everything.
 */
public class mxSSLSocketFactory extends SSLSocketFactory {

  private final SSLContext sslContext = SSLContext.getInstance("TLS");

  public mxSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
      KeyManagementException, KeyStoreException, UnrecoverableKeyException {
    super(truststore);

    TrustManager trustAll = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) {
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    sslContext.init(null, new TrustManager[] { trustAll }, null);
  }

  /**
   * An unconnected SSL socket; the connection manager connects it and the handshake follows.
   */
  @Override
  public Socket createSocket() throws IOException {
    return sslContext.getSocketFactory().createSocket();
  }

  /**
   * Layers SSL over an already connected socket (e.g. through a proxy tunnel).
   */
  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }
}
