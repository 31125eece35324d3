/*
 * Drives WisprController logins against a local HTTP gateway that records each post and replies
 * with bodies from MessageResponseParserTest.wispr. For the first pending posts the gateway
 * replies AuthPending with a poll NextURL, and after that with a successful AuthenticationReply,
 * so a test controls polling by setting that counter. setUp points the login URL preference at the
 * gateway, and an HTTPS variant checks the preference that turns off certificate checks.
 */
package com.bt.mnie.mx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bt.mnie.test.AppTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WisprControllerTest extends AppTest {

    private Context app;
    private SharedPreferences prefs;
    private HttpServer gateway;
    /**
     * Base URL of the running gateway, including the port chosen when it started.
     */
    private String base;
    /** Each post as "path user-agent UserName"; the first pending posts are answered AuthPending. */
    private final List<String> posts = new ArrayList<String>();
    /**
     * Set on the test thread and read on the server's handler thread.
     */
    private volatile int pending;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database has to exist before HotspotData can look up an SSID's settings.
        DataBaseWrapper.getInstance(app).createDataBase();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A gateway that can keep a login pending, polled through the NextURL it gives.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", this::answer);
        gateway.start();
        // Port 0 at creation lets the system pick a free port, which is read back here.
        base = "http://127.0.0.1:" + gateway.getAddress().getPort();
        // Routes the controller's login post to this gateway.
        prefs.edit().putString("wisprLoginUrl", base + "/login").commit();
    }

    private void answer(HttpExchange ex) throws IOException {
        // Takes the UserName form field with a regex and URL-decodes it, so each record shows the
        // login name exactly as the controller built it.
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        posts.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("User-Agent") + " "
                + URLDecoder.decode(form.replaceAll(".*UserName=([^&]*).*", "$1"), "UTF-8"));
        // posts.size() already counts this post, so with pending 1 the first post gets the poll
        // reply and the second gets the final reply, whose LogoffURL the controller stores.
        byte[] body = (posts.size() <= pending
                ? MessageResponseParserTest.wispr("AuthenticationPollReply", 140, 201, "<Delay>0</Delay><NextURL>" + base + "/poll</NextURL>")
                : MessageResponseParserTest.wispr("AuthenticationReply", 120, 50, "<LogoffURL>" + base + "/off</LogoffURL>"))
                .getBytes(StandardCharsets.UTF_8);
        // The exact body length is declared, so the response has a fixed length.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test.
        gateway.stop(0);
    }

    /**
     * Each controller uses the network settings that WiFiPrioritisation reads for the SSID from
     * the database.
     */
    private WisprController controller(String ssid) {
        return new WisprController(app, new WiFiPrioritisation(app).HotspotData(ssid));
    }

    @Test
    public void loginPollsAPendingAnswerToTheFinalOne() {
        pending = 1;
        MessageResponseParser answer = controller("Hotspot-WISPr").Login("a@b", "pw");
        assertEquals(WisprResponse.LoginSuccess, answer.getMessageResponse());
        // The second post goes to /poll, the path taken from the NextURL, not back to /login.
        assertEquals("/poll", posts.get(1).split(" ")[0]);
        assertEquals(base + "/off", prefs.getString("wisprLogoutUrl", null));

        posts.clear();
        // With pending far above what is reached, the controller stops after five posts in all and
        // returns the last AuthPending reply.
        pending = 99;
        assertEquals(WisprResponse.AuthPending, controller("Hotspot-WISPr").Login("a@b", "pw").getMessageResponse());
        assertEquals(5, posts.size());
    }

    @Test
    public void loginPostsTheNetworksLoginNameWithItsUserAgent() {
        for (String ssid : new String[] {"Hotspot-WISPr", "Hotspot-Deco1", "Hotspot-Deco2", "Hotspot-Deco3", "Hotspot-GIS",
                "Hotspot-TM", "Hotspot-SFR", "Hotspot-SWC"}) {
            controller(ssid).Login("a@b", "pw");
        }
        String ua = "/login MobileXpressClient ";
        assertEquals(Arrays.asList(ua + "a@b", ua + "a!b@deco1.example", ua + "a^b@deco2.example", ua + "roam/a^b",
                "/login iPassConnect_MobileXpress gis/a@b@gis.example",
                "/login tmobile_wispr1_(MobileXpressClient_2,200,0,0-7,1,200,0) bt/mx/a@b@tm.example",
                ua + "a..b@sfr.example", ua + "a^b@swc.example"), posts);
    }

    @Test
    public void sslCheckOffAcceptsAnUntrustedGatewayCertificate() throws Exception {
        // Generates a fresh self-signed RSA key pair with the JDK keytool into a temporary PKCS12
        // file, loads it and deletes the file.
        File file = new File(System.getProperty("java.io.tmpdir"), "untrusted-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "gw",
                "-dname", "CN=untrusted", "-keystore", file.getPath(), "-storepass", "changeit").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keys.load(in, "changeit".toCharArray());
        }
        file.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave the defaults; the server presents
        // only the self-signed certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::answer);
        https.start();
        prefs.edit().putString("wisprLoginUrl", "https://127.0.0.1:" + https.getAddress().getPort() + "/login").commit();
        try {
            // With the check on, the handshake fails and the controller returns a message of
            // Unknown category, with no exception reaching the test.
            assertEquals(WisprCategory.Unknown, controller("Hotspot-WISPr").Login("a@b", "pw").getMessageCategory());
            // Turning on the preference named by this string resource lets the same login succeed
            // against the untrusted certificate.
            prefs.edit().putBoolean(app.getString(R.string.pref_disableSSLAuthCheck), true).commit();
            assertEquals(WisprResponse.LoginSuccess, controller("Hotspot-WISPr").Login("a@b", "pw").getMessageResponse());
        } finally {
            https.stop(0);
        }
    }
}
